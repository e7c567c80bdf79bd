// Stand-in for the floatingview library's FloatingViewManager: adds draggable bubbles over other
// apps through the WindowManager; dropping one on the trash at the bottom centre removes them all
// and calls FloatingViewListener.onFinishFloatingView.
package jp.co.recruit_lifestyle.android.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class FloatingViewManager {

    public static final int DISPLAY_MODE_SHOW_ALWAYS = 1;
    public static final int DISPLAY_MODE_HIDE_ALWAYS = 2;

    private static final int TRASH_MARGIN_DP = 32;
    private static final int TRASH_RADIUS_DP = 64;

    private final Context context;
    private final FloatingViewListener listener;
    private final WindowManager windowManager;
    private final List<View> floatingViews = new ArrayList<>();
    private final int touchSlop;
    private ImageView trashView;
    private int fixedTrashIcon;
    private int actionTrashIcon;

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        this.context = context;
        this.listener = listener;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFixedTrashIconImage(int resId) {
        fixedTrashIcon = resId;
    }

    public void setActionTrashIconImage(int resId) {
        actionTrashIcon = resId;
    }

    public void setDisplayMode(int displayMode) {
        int visibility = displayMode == DISPLAY_MODE_HIDE_ALWAYS ? View.GONE : View.VISIBLE;
        for (View view : floatingViews) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Shows the view at the left edge, half way down the screen; a tap still reaches its click
     * listener, a drag moves it.
     */
    public void addViewToWindow(View view, Options options) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = overlayParams(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = -options.overMargin;
        params.y = metrics.heightPixels / 2;
        view.setOnTouchListener(new DragListener(params, options.overMargin));
        windowManager.addView(view, params);
        floatingViews.add(view);
    }

    public void removeAllViewToWindow() {
        hideTrash();
        for (View view : floatingViews) {
            windowManager.removeViewImmediate(view);
        }
        floatingViews.clear();
    }

    private WindowManager.LayoutParams overlayParams(int flags) {
        // TYPE_APPLICATION_OVERLAY is used on every version, although it exists only from API 26;
        // the library picks an older overlay type on earlier versions.
        return new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                flags, PixelFormat.TRANSLUCENT);
    }

    private void showTrash() {
        if (trashView == null) {
            trashView = new ImageView(context);
            trashView.setImageResource(fixedTrashIcon);
            WindowManager.LayoutParams params = overlayParams(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.y = dp(TRASH_MARGIN_DP);
            windowManager.addView(trashView, params);
        }
    }

    private void hideTrash() {
        if (trashView != null) {
            windowManager.removeViewImmediate(trashView);
            trashView = null;
        }
    }

    private boolean isOverTrash(MotionEvent event) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float dx = event.getRawX() - metrics.widthPixels / 2f;
        float dy = event.getRawY() - (metrics.heightPixels - dp(TRASH_RADIUS_DP));
        return Math.hypot(dx, dy) < dp(TRASH_RADIUS_DP);
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    private final class DragListener implements View.OnTouchListener {

        private final WindowManager.LayoutParams params;
        private final int overMargin;
        private float downX;
        private float downY;
        private int startX;
        private int startY;
        private boolean dragging;

        DragListener(WindowManager.LayoutParams params, int overMargin) {
            this.params = params;
            this.overMargin = overMargin;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    if (!dragging && Math.hypot(dx, dy) < touchSlop) {
                        return true;
                    }
                    if (!dragging) {
                        dragging = true;
                        showTrash();
                    }
                    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                    params.x = clamp(startX + (int) dx, -overMargin, metrics.widthPixels - view.getWidth() + overMargin);
                    params.y = clamp(startY + (int) dy, 0, metrics.heightPixels - view.getHeight());
                    windowManager.updateViewLayout(view, params);
                    trashView.setImageResource(isOverTrash(event) ? actionTrashIcon : fixedTrashIcon);
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!dragging) {
                        view.performClick();
                    } else if (isOverTrash(event)) {
                        removeAllViewToWindow();
                        listener.onFinishFloatingView();
                    } else {
                        // The bubble stays where it was released, while the library by default
                        // moves it to the nearest screen edge.
                        hideTrash();
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    hideTrash();
                    return true;
                default:
                    return false;
            }
        }

        private int clamp(int value, int min, int max) {
            return Math.max(min, Math.min(value, Math.max(min, max)));
        }
    }

    public static class Options {

        /** How far the bubble may go past the left and right screen edges, in pixels. */
        public int overMargin;
        /** The bubble is placed at its edge position at once, so there is no first move to animate. */
        public boolean animateInitialMove = true;
    }
}
