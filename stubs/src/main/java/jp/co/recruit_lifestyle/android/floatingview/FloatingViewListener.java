// Stand-in for the floatingview library's FloatingViewListener: told when a bubble is dropped on the trash.
package jp.co.recruit_lifestyle.android.floatingview;

public interface FloatingViewListener {

    void onFinishFloatingView();
}
