/*
 * Simulates a finger tap on one item of a RecyclerView. It first measures and lays out the list at
 * a fixed size so the layout manager places its children. It then finds the item's view and sends
 * a down and an up event at that view's centre through the list, so the list's item touch
 * listeners receive the tap.
 */
package cn.brasazo.customer.forum;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/** A finger tap on a RecyclerView's item, as its item touch listeners see it. */
final class Tap {

    private Tap() {
    }

    static void on(RecyclerView list, int position) {
        // Children exist only after a layout pass; an item below the 1280-pixel limit gets no view
        // and fails with the AssertionError.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        View child = list.getLayoutManager().findViewByPosition(position);
        if (child == null) {
            throw new AssertionError("no item at " + position);
        }
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
