/*
 * Collects finger strokes on a drawing surface, sends them to a handwriting recognition endpoint
 * each time a finger lifts, and shows up to seven returned candidates in the result slots. The
 * inner PaintView records each touch sample into the outer view's parallel lists of x, y, time
 * offset and stroke index. On ACTION_UP it advances strokeIndex and calls requestApi, which turns
 * those lists into the request ink. A candidate tap, or the back, space or clear button, passes
 * the choice to the OnHandWriteListener where one applies and then calls refreshView, which
 * empties the lists and resets the base time.
 */
package com.obderix.chinesetranslate.handwrite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.obderix.chinesetranslate.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandWriteView extends RelativeLayout {

    /**
     * Static, so setLanguageCode on any instance changes the recognition language for every
     * HandWriteView; it is read each time requestApi builds the request URL.
     */
    public static String LANGUAGE_CODE = "en";

    /**
     * Codes passed to OnHandWriteListener.onButtonClicked for the back, close and space buttons.
     */
    public static final int BUTTON_BACK = 1;
    public static final int BUTTON_CLOSE = 2;
    public static final int BUTTON_SPACE = 3;

    PaintView paintView;
    @BindView(R.id.drawing_layout)
    LinearLayout layoutDrawing;
    @BindView(R.id.handwriting_layout)
    LinearLayout layoutHandWriting;
    @BindView(R.id.btn_result_a)
    TextView result1;
    @BindView(R.id.btn_result_b)
    TextView result2;
    @BindView(R.id.btn_result_c)
    TextView result3;
    @BindView(R.id.btn_result_d)
    TextView result4;
    @BindView(R.id.btn_result_e)
    TextView result5;
    @BindView(R.id.btn_result_f)
    TextView result6;
    @BindView(R.id.btn_result_g)
    TextView result7;
    @BindView(R.id.view1)
    View view1;
    @BindView(R.id.view2)
    View view2;
    @BindView(R.id.view3)
    View view3;
    @BindView(R.id.view4)
    View view4;
    @BindView(R.id.view5)
    View view5;
    @BindView(R.id.view6)
    View view6;
    @BindView(R.id.view7)
    View view7;
    @BindView(R.id.btn_back)
    ImageButton btnBack;
    @BindView(R.id.btn_clear)
    ImageButton btnClear;
    @BindView(R.id.btn_space)
    ImageButton btnSpance;
    @BindView(R.id.btn_close)
    ImageButton btnClose;

    /* paint view */
    private Paint paint;

    /**
     * Width and height in pixels of PaintView, set in onSizeChanged and sent as the writing guide;
     * both stay 0 until the view has been laid out.
     */
    int x;
    int y;
    /**
     * Uptime in milliseconds of the first touch since the last reset; 0 means no base has been
     * taken yet.
     */
    Long time = 0L;
    /**
     * Parallel per-sample lists: index i in each describes the same touch sample, and arrayPoint
     * holds the stroke number that sample belongs to.
     */
    ArrayList<Float> arrayX;
    ArrayList<Float> arrayY;
    ArrayList<Integer> arrayTime;
    ArrayList<Integer> arrayPoint;
    int strokeIndex = 0; // index of the current stroke

    private OnHandWriteListener onHandWriteListener;

    /**
     * Each constructor ends in initView, so the bound views, the sample lists and PaintView exist
     * before any touch arrives.
     */
    public HandWriteView(Context context) {
        super(context);
        initView(context);
    }

    public HandWriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HandWriteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HandWriteView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.handwriteview, this, true);

        ButterKnife.bind(this);

        /* init for paint view */
        arrayX = new ArrayList<>();
        arrayY = new ArrayList<>();
        arrayTime = new ArrayList<>();
        arrayPoint = new ArrayList<>();
        strokeIndex = 0;
        paintView = new PaintView(context);
        // Match-parent sizing makes PaintView span the drawing layout, so the writing guide sent
        // in x and y is the drawing layout's size.
        layoutDrawing.addView(paintView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        initPaint();
    }

    public void setLanguageCode(String code){
        LANGUAGE_CODE = code;
    }

    /**
     * Builds the single Paint that PaintView uses for every stroke: gray, round joins and caps, 4
     * pixels wide.
     */
    private void initPaint(){
        paint = new Paint();
        paint.setDither(true);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4);
    }

    /**
     * Builds the ink array by hand from the three parallel lists, which stay equal in length
     * because every touch sample appends to all of them together. arrayPoint holds each sample's
     * stroke index, so every stroke since the last reset goes as its own [[x...],[y...],[time...]].
     */
    private void requestApi(){
        // ink as [[[x...],[y...],[time...]], ...], one entry a stroke
        StringBuilder ink = new StringBuilder();
        ink.append("[");
        // Example: two strokes with arrayPoint [0,0,0,1,1] and strokeIndex 2 give
        // [[[x0,x1,x2],[y0,y1,y2],[t0,t1,t2]],[[x3,x4],[y3,y4],[t3,t4]]].
        for (int stroke = 0; stroke < strokeIndex; stroke++) {
            // A stroke number with no samples is skipped, since its empty lists would otherwise
            // lose their opening bracket to the comma removal below.
            if (!arrayPoint.contains(stroke)) {
                continue;
            }
            ink.append("[");
            ink.append("[");
            for (int i = 0; i < arrayX.size(); i++) {
                if (arrayPoint.get(i) == stroke) ink.append(arrayX.get(i)).append(",");
            }
            // Removes the comma after the last value; the stroke has at least one sample here, so
            // a value always precedes that comma.
            ink.deleteCharAt(ink.length() - 1);
            ink.append("],");
            ink.append("[");
            for (int i = 0; i < arrayY.size(); i++) {
                if (arrayPoint.get(i) == stroke) ink.append(arrayY.get(i)).append(",");
            }
            ink.deleteCharAt(ink.length() - 1);
            ink.append("],");
            ink.append("[");
            for (int i = 0; i < arrayTime.size(); i++) {
                if (arrayPoint.get(i) == stroke) ink.append(arrayTime.get(i)).append(",");
            }
            ink.deleteCharAt(ink.length() - 1);
            ink.append("]");
            ink.append("],");
        }
        // Drops the trailing comma. With no stroke this removes the opening bracket instead,
        // the JSON parse below fails and no request is sent.
        ink.deleteCharAt(ink.length() - 1);
        ink.append("]");

        // The writing guide takes the pixel size that onSizeChanged stored in this.x and this.y.
        String postRequest = "{\"options\":\"enable_pre_space\",\"requests\":[{\"max_num_results\":7,\"writing_guide\":{\"writing_area_width\":"
                + this.x +",\"writing_area_height\":" + this.y + "},\"ink\":" + ink.toString()+"}]}";

        try {
            JSONObject jsonObject = new JSONObject(postRequest);

            // The itc parameter selects the recognizer from LANGUAGE_CODE; for example "en" gives
            // en-t-i0-handwrit.
            String url = "https://inputtools.google.com/request?itc=" + LANGUAGE_CODE+"-t-i0-handwrit&app=translate";

            // The request runs asynchronously, and the listener callbacks fill the result slots
            // when the reply arrives.
            AndroidNetworking.post(url)
                    .addJSONObjectBody(jsonObject) // posting json
                    .addHeaders("Content-type","application/json")
                    .setTag("test")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONArray(new JSONArrayRequestListener() {
                        @Override
                        public void onResponse(JSONArray response) {
                            JSONArray jsonArray = response;
                            try {
                                // Candidates sit at response[1][0][1]. A reply without that path
                                // (an error status) leaves the shown candidates as they were.
                                jsonArray = response.getJSONArray(1).getJSONArray(0).getJSONArray(1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                            // Each slot has its own try, so when the reply holds fewer than seven
                            // candidates, the index past the end throws and that slot keeps its
                            // previous text and visibility.
                            try {
                                showResponse(result1, view1, jsonArray.getString(0));
                            } catch (Exception ignored) {
                            }
                            try {
                                showResponse(result2, view2, jsonArray.getString(1));
                            } catch (Exception ignored) {
                            }
                            try {
                                showResponse(result3, view3, jsonArray.getString(2));
                            } catch (Exception ignored) {
                            }
                            try {
                                showResponse(result4, view4, jsonArray.getString(3));
                            } catch (Exception ignored) {
                            }
                            try {
                                showResponse(result5, view5, jsonArray.getString(4));
                            } catch (Exception ignored) {
                            }
                            try {
                                showResponse(result6, view6, jsonArray.getString(5));
                            } catch (Exception ignored) {
                            }
                            try {
                                showResponse(result7, view7, jsonArray.getString(6));
                            } catch (Exception ignored) {
                            }
                        }
                        @Override
                        public void onError(ANError error) {
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills one candidate slot and reveals it together with its paired view; a null slot is
     * skipped.
     */
    private void showResponse(TextView resultView, View view, String text) {
        if(resultView!=null) {
            resultView.setText(text);
            resultView.setVisibility(VISIBLE);
            if(view!=null)
                view.setVisibility(VISIBLE);
        }
    }

    /**
     * Hands the slot's text to the listener, then clears the ink and candidates so the next
     * character starts a new request; the other six slot handlers work the same way.
     */
    @OnClick(R.id.btn_result_a)
    protected void result1Click() {
        if(onHandWriteListener != null){
            onHandWriteListener.onClickResults(result1.getText().toString());
        }
        refreshView();
    }

    @OnClick(R.id.btn_result_b)
    protected void result2Click() {
        if(onHandWriteListener != null){
            onHandWriteListener.onClickResults(result2.getText().toString());
        }
        refreshView();
    }

    @OnClick(R.id.btn_result_c)
    protected void result3Click() {
        if(onHandWriteListener != null){
            onHandWriteListener.onClickResults(result3.getText().toString());
        }
        refreshView();
    }

    @OnClick(R.id.btn_result_d)
    protected void result4Click() {
        if(onHandWriteListener != null){
            onHandWriteListener.onClickResults(result4.getText().toString());
        }
        refreshView();
    }

    @OnClick(R.id.btn_result_e)
    protected void result5Click() {
        if(onHandWriteListener != null){
            onHandWriteListener.onClickResults(result5.getText().toString());
        }
        refreshView();
    }

    @OnClick(R.id.btn_result_f)
    protected void result6Click() {
        if(onHandWriteListener != null){
            onHandWriteListener.onClickResults(result6.getText().toString());
        }
        refreshView();
    }

    @OnClick(R.id.btn_result_g)
    protected void result7Click() {
        if(onHandWriteListener != null){
            onHandWriteListener.onClickResults(result7.getText().toString());
        }
        refreshView();
    }

    /**
     * Back reports BUTTON_BACK and, like space, also wipes the current ink.
     */
    @OnClick(R.id.btn_back)
    protected void onBackClick() {
        if(onHandWriteListener != null){
            onHandWriteListener.onButtonClicked(BUTTON_BACK);
        }
        refreshView();
    }

    /**
     * Close only reports BUTTON_CLOSE, so the ink and candidates are kept.
     */
    @OnClick(R.id.btn_close)
    protected void onCloseClick() {
        if(onHandWriteListener != null){
            onHandWriteListener.onButtonClicked(BUTTON_CLOSE);
        }
    }

    /**
     * Clear resets the drawing and candidates without notifying the listener.
     */
    @OnClick(R.id.btn_clear)
    protected void onClearClick() {
        refreshView();
    }

    @OnClick(R.id.btn_space)
    protected void onSpaceClick() {
        if(onHandWriteListener != null){
            onHandWriteListener.onButtonClicked(BUTTON_SPACE);
        }
        refreshView();
    }

    private void refreshView(){
        result1.setText("");
        result2.setVisibility(GONE);
        result3.setVisibility(GONE);
        result4.setVisibility(GONE);
        result5.setVisibility(GONE);
        result6.setVisibility(GONE);
        result7.setVisibility(GONE);
        view1.setVisibility(GONE);
        view2.setVisibility(GONE);
        view3.setVisibility(GONE);
        view4.setVisibility(GONE);
        view5.setVisibility(GONE);
        view6.setVisibility(GONE);
        view7.setVisibility(GONE);
        // Clears the drawn strokes first; the sample lists are then replaced with new ones rather
        // than emptied.
        paintView.onDestroyPaint();
        // Setting time to 0 makes the next ACTION_DOWN take a new base, and strokeIndex 0 restarts
        // stroke numbering, so the next request holds only new ink.
        time = 0L;
        arrayX = new ArrayList<>();
        arrayY = new ArrayList<>();
        arrayPoint = new ArrayList<>();
        arrayTime = new ArrayList<>();
        strokeIndex = 0;
    }

    /**
     * Drawing surface placed in layoutDrawing; as an inner class it writes straight into the outer
     * view's sample lists, x, y and time, and draws with the outer paint.
     */
    class PaintView extends View {

        private Canvas canvas;
        private Bitmap bitmap;
        private Path path;

        /**
         * Path and paint holders, one added per ACTION_MOVE; onDraw paints only the most recent
         * one.
         */
        private ArrayList<MyPaint> myPaints = new ArrayList<>();

        public PaintView(Context context) {
            super(context);
            path = new Path();
            setBackgroundColor(Color.WHITE);
        }

        /**
         * Empties the holders and the path, then invalidate redraws the surface blank.
         */
        public void onDestroyPaint(){
            myPaints.clear();
            path.reset();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if(myPaints.size() > 0)
                canvas.drawPath(myPaints.get(myPaints.size() - 1).getPath(), myPaints.get(myPaints.size() - 1).getPaint());
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            x = w;
            y = h;
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            MyPaint myPaint = new MyPaint();

            canvas.drawPath(path, paint);

            if (event.getAction() == MotionEvent.ACTION_DOWN){

                // moveTo starts a new subpath at the finger, and the zero-length lineTo gives that
                // subpath a point before any MOVE arrives.
                path.moveTo(event.getX(), event.getY());
                path.lineTo(event.getX(), event.getY());
                // The base time is set only at the first touch after a reset, so later strokes get
                // offsets measured from it, in uptime milliseconds like the touch events.
                if(time == 0){
                    time = SystemClock.uptimeMillis();
                }
                arrayX.add(event.getX());
                arrayY.add(event.getY());
                // Stored as an offset from the base time; a sample 350 ms after the first touch
                // stores 350.
                arrayTime.add((int) (SystemClock.uptimeMillis() - time));
                arrayPoint.add(strokeIndex);
            }else if (event.getAction() == MotionEvent.ACTION_MOVE){

                path.lineTo(event.getX(), event.getY());
                arrayX.add(event.getX());
                arrayY.add(event.getY());
                arrayTime.add((int) (SystemClock.uptimeMillis() - time));
                arrayPoint.add(strokeIndex);

                myPaint.setPath(path);
                myPaint.setPaint(paint);
                myPaints.add(myPaint);
            }else if (event.getAction() == MotionEvent.ACTION_UP){
                // Incremented before requestApi so that the loop there, which runs up to
                // strokeIndex - 1, includes the stroke just finished.
                strokeIndex += 1;
                requestApi();
            }
            invalidate();
            // Returning true claims the gesture, so MOVE and UP events keep arriving after DOWN.
            return true;
        }
    }

    /**
     * Without a listener, candidate and button choices are not reported, though the resets in the
     * click handlers still happen.
     */
    public void setOnHandWriteListener(OnHandWriteListener onHandWriteListener) {
        this.onHandWriteListener = onHandWriteListener;
    }
}
