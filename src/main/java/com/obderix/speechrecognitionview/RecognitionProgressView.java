/*
 * Draws a row of rounded bars, one per colour, and animates them from the recogniser's callbacks.
 * toState records the state and its start time, and onRmsChanged sets a target level between 0 and
 * 1. onDraw derives every position from the time since the state began and from the eased level.
 * While playing, each frame schedules the next, so the animation runs until stop. Callbacks change
 * the state even when the view is not playing, but the bars are then drawn still. Each callback is
 * forwarded to the outside listener after the view has updated itself.
 */
package com.obderix.speechrecognitionview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of coloured bars that shows what a SpeechRecognizer is doing: the bars bounce gently
 * while it waits, grow with the voice level while the user speaks, and circle while the
 * recogniser works on the speech. It listens to the recogniser itself and passes every callback
 * on to the listener given to setRecognitionListener.
 */
public class RecognitionProgressView extends View implements RecognitionListener {

    /**
     * STATE_IDLE covers both waiting for speech and the still row after stop; isPlaying tells them
     * apart.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_SPEAKING = 1;
    private static final int STATE_THINKING = 2;

    // Range of the recogniser's RMS values mapped onto the bar heights.
    private static final float RMS_MIN = -2f;
    private static final float RMS_MAX = 10f;
    /**
     * One bounce cycle lasts 1 s, and one full circle in the thinking state lasts 1.2 s.
     */
    private static final long BOUNCE_PERIOD = 1000;
    private static final long ROTATION_PERIOD = 1200;
    // Share of the distance to the latest voice level covered on each frame.
    private static final float LEVEL_EASING = 0.3f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Pixels per dp, read once. Every InDp setter multiplies by it, so 24 dp at density 2 becomes
     * 48 px.
     */
    private final float density;

    private RecognitionListener recognitionListener;
    private int[] colors = {Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY};
    private float[] barMaxHeights;
    private float circleRadius;
    private float spacing;
    private float idleAmplitude;
    private float rotationRadius;

    private boolean isPlaying;
    private int state = STATE_IDLE;
    /**
     * uptimeMillis at the last state change. The phases of the bounce, the swing and the rotation
     * are all measured from here.
     */
    private long startTime;
    /**
     * level is what gets drawn, and it moves toward targetLevel on each frame; targetLevel is the
     * latest clamped RMS value.
     */
    private float level;
    private float targetLevel;

    public RecognitionProgressView(Context context) {
        this(context, null);
    }

    public RecognitionProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecognitionProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        barMaxHeights = new float[]{24 * density, 24 * density, 24 * density, 24 * density, 24 * density};
        circleRadius = 4 * density;
        spacing = 6 * density;
        idleAmplitude = 3 * density;
        rotationRadius = 16 * density;
    }

    /**
     * Registers this view as the recogniser's listener; use setRecognitionListener to hear its
     * callbacks.
     */
    public void setSpeechRecognizer(SpeechRecognizer speechRecognizer) {
        // This replaces any listener the recogniser had, so outside code must register through
        // setRecognitionListener instead.
        speechRecognizer.setRecognitionListener(this);
    }

    public void setRecognitionListener(RecognitionListener recognitionListener) {
        this.recognitionListener = recognitionListener;
    }

    /**
     * One bar per colour; setBarMaxHeightsInDp gives each bar its height, so both arrays should
     * have the same length (bars past the shorter one are not drawn).
     */
    public void setColors(int[] colors) {
        // Cloned, so later changes to the caller's array do not reach the drawing.
        this.colors = colors.clone();
        // requestLayout is needed because the row width depends on the bar count; invalidate
        // redraws with the new colours.
        requestLayout();
        invalidate();
    }

    public void setBarMaxHeightsInDp(int[] heights) {
        barMaxHeights = new float[heights.length];
        for (int i = 0; i < heights.length; i++) {
            barMaxHeights[i] = heights[i] * density;
        }
        requestLayout();
        invalidate();
    }

    public void setCircleRadiusInDp(int radius) {
        circleRadius = radius * density;
        requestLayout();
        invalidate();
    }

    public void setSpacingInDp(int spacing) {
        this.spacing = spacing * density;
        requestLayout();
        invalidate();
    }

    public void setIdleStateAmplitudeInDp(int amplitude) {
        idleAmplitude = amplitude * density;
        requestLayout();
        invalidate();
    }

    public void setRotationRadiusInDp(int radius) {
        rotationRadius = radius * density;
        requestLayout();
        invalidate();
    }

    /**
     * Starts animating, beginning with the waiting bounce.
     */
    public void play() {
        isPlaying = true;
        toState(STATE_IDLE);
    }

    /**
     * Stops animating; the bars rest as a still row of dots.
     */
    public void stop() {
        isPlaying = false;
        toState(STATE_IDLE);
    }

    private void toState(int newState) {
        state = newState;
        startTime = SystemClock.uptimeMillis();
        // Every state except speaking zeroes both levels. Entering speaking keeps whatever level
        // onRmsChanged has already set.
        if (newState != STATE_SPEAKING) {
            level = 0;
            targetLevel = 0;
        }
        invalidate();
    }

    private int barCount() {
        return Math.min(colors.length, barMaxHeights.length);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = barCount();
        float diameter = 2 * circleRadius;
        // Example at density 1 with the defaults: five bars of diameter 8 and spacing 6 give 5*8 +
        // 4*6 = 64 px of width. The height is the larger of 8 + 2*3 = 14 and the 24 px bars, so
        // 24.
        float rowWidth = count * diameter + Math.max(0, count - 1) * spacing;
        float rowHeight = diameter + 2 * idleAmplitude;
        for (int i = 0; i < count; i++) {
            rowHeight = Math.max(rowHeight, barMaxHeights[i]);
        }
        // The thinking circle needs 2*(16 + 4) = 40 px both ways, so the defaults measure 64 by 40
        // before padding.
        float circle = 2 * (rotationRadius + circleRadius);
        int width = (int) Math.ceil(Math.max(rowWidth, circle)) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(Math.max(rowHeight, circle)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = barCount();
        // Centre of the content area, inside the padding.
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        long elapsed = SystemClock.uptimeMillis() - startTime;

        if (isPlaying && state == STATE_THINKING) {
            // turn grows by 2π every ROTATION_PERIOD. Adding 2πi/count spreads the bars evenly
            // around the circle, 72° apart for five bars.
            double turn = 2 * Math.PI * elapsed / ROTATION_PERIOD;
            for (int i = 0; i < count; i++) {
                double angle = turn + 2 * Math.PI * i / count;
                paint.setColor(colors[i]);
                canvas.drawCircle(cx + (float) (rotationRadius * Math.cos(angle)),
                        cy + (float) (rotationRadius * Math.sin(angle)), circleRadius, paint);
            }
        } else {
            // Each frame covers 30% of the gap to the target: going from 0 toward 1, the level
            // reads 0.3, 0.51 and 0.657 on the first three frames.
            level += (targetLevel - level) * LEVEL_EASING;
            float diameter = 2 * circleRadius;
            // left puts the row's centre on cx, using the same width formula as onMeasure.
            float left = cx - (count * diameter + Math.max(0, count - 1) * spacing) / 2f;
            for (int i = 0; i < count; i++) {
                // The phase shift of πi/count staggers the bars across half a cycle, so the bounce
                // travels along the row as a wave.
                double wave = 2 * Math.PI * elapsed / BOUNCE_PERIOD + Math.PI * i / count;
                float height = diameter;
                float offset = 0;
                if (isPlaying && state == STATE_SPEAKING) {
                    // swing stays between 0.6 and 1. With the default sizes at density 1 and full
                    // level, a bar is 8 + 16*swing, so 17.6 to 24 px tall.
                    float swing = 0.6f + 0.4f * (float) Math.abs(Math.sin(wave));
                    height += Math.max(0, barMaxHeights[i] - diameter) * level * swing;
                } else if (isPlaying) {
                    offset = idleAmplitude * (float) Math.sin(wave);
                }
                float x = left + i * (diameter + spacing);
                rect.set(x, cy + offset - height / 2, x + diameter, cy + offset + height / 2);
                paint.setColor(colors[i]);
                // The corner radius equals half the width, so a bar at minimum height draws as a
                // circle.
                canvas.drawRoundRect(rect, circleRadius, circleRadius, paint);
            }
        }

        if (isPlaying) {
            // Only a playing view asks for the next frame; after stop the last drawing stays still
            // and no further frames follow.
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        toState(STATE_IDLE);
        if (recognitionListener != null) {
            recognitionListener.onReadyForSpeech(params);
        }
    }

    @Override
    public void onBeginningOfSpeech() {
        toState(STATE_SPEAKING);
        if (recognitionListener != null) {
            recognitionListener.onBeginningOfSpeech();
        }
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        // Maps -2..10 onto 0..1. An RMS of 4 gives (4 + 2) / 12 = 0.5; -5 gives -0.25, clamped to
        // 0; 12 gives about 1.17, clamped to 1.
        float normalised = (rmsdB - RMS_MIN) / (RMS_MAX - RMS_MIN);
        targetLevel = Math.max(0f, Math.min(1f, normalised));
        // Only the target is set here; level moves toward it in onDraw, frame by frame.
        invalidate();
        if (recognitionListener != null) {
            recognitionListener.onRmsChanged(rmsdB);
        }
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        if (recognitionListener != null) {
            recognitionListener.onBufferReceived(buffer);
        }
    }

    @Override
    public void onEndOfSpeech() {
        // End of speech switches to the rotating dots while the recogniser processes what it
        // heard.
        toState(STATE_THINKING);
        if (recognitionListener != null) {
            recognitionListener.onEndOfSpeech();
        }
    }

    @Override
    public void onError(int error) {
        // Errors and results both return to the waiting bounce. isPlaying is left unchanged, so
        // ending the animation is up to the caller through stop.
        toState(STATE_IDLE);
        if (recognitionListener != null) {
            recognitionListener.onError(error);
        }
    }

    @Override
    public void onResults(Bundle results) {
        toState(STATE_IDLE);
        if (recognitionListener != null) {
            recognitionListener.onResults(results);
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        // Partial results, events, segments and language detection pass straight through without
        // changing the animation.
        if (recognitionListener != null) {
            recognitionListener.onPartialResults(partialResults);
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        if (recognitionListener != null) {
            recognitionListener.onEvent(eventType, params);
        }
    }

    @Override
    public void onSegmentResults(Bundle segmentResults) {
        if (recognitionListener != null) {
            recognitionListener.onSegmentResults(segmentResults);
        }
    }

    @Override
    public void onEndOfSegmentedSession() {
        toState(STATE_IDLE);
        if (recognitionListener != null) {
            recognitionListener.onEndOfSegmentedSession();
        }
    }

    @Override
    public void onLanguageDetection(Bundle results) {
        if (recognitionListener != null) {
            recognitionListener.onLanguageDetection(results);
        }
    }
}
