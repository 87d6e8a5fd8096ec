/*
 * Watches the touch stream through a FrameLayout for horizontal flings without taking it from
 * children. While a child handles the gesture, events reach the GestureDetector through
 * onInterceptTouchEvent; when no child handles it, they arrive through onTouchEvent. The
 * detector's onFling works out the direction and calls the listener.
 */
package cn.brasazo.customer.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 检测左右滑动的布局：横向快速滑动时回调监听（手指从左向右滑，翻向左边的上一页，为 onLeftSwipe；
 * 从右向左滑为 onRightSwipe），
 * 其余触摸照常交给子 View。
 */
public class DetectTouchGestureLayout extends FrameLayout {

    private onSwipeGestureListener mSwipeGestureListener;
    private GestureDetector mGestureDetector;
    private int mMinDistance;

    public DetectTouchGestureLayout(Context context) {
        this(context, null);
    }

    public DetectTouchGestureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A fling must travel at least twice the system touch slop horizontally; a slop of 24 px
        // needs 48 px.
        mMinDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the detector missed the down event. Without a listener the
                // fling is left unhandled.
                if (e1 == null || mSwipeGestureListener == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // The move must also be more horizontal than vertical. dx -120 with dy 30 gives
                // onRightSwipe, while dx 40, or dx 60 with dy 90, gives nothing.
                if (Math.abs(dx) < mMinDistance || Math.abs(dx) < Math.abs(dy)) {
                    return false;
                }
                if (dx > 0) {
                    mSwipeGestureListener.onLeftSwipe();
                } else {
                    mSwipeGestureListener.onRightSwipe();
                }
                return true;
            }
        });
    }

    public void setSwipeGestureListener(onSwipeGestureListener listener) {
        mSwipeGestureListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 只观察手势，不拦截，子 View 仍然收到触摸
        mGestureDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 没有子 View 消费时，后续事件直接到这里；按下事件已在 onInterceptTouchEvent 中收到
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            mGestureDetector.onTouchEvent(event);
        }
        // Claiming the event keeps the rest of the gesture coming here when no child took the down
        // event.
        return true;
    }

    public interface onSwipeGestureListener {
        void onLeftSwipe();

        void onRightSwipe();
    }
}
