/*
 * Builds a vertical list of text rows inside a focusable popup that appears under an anchor view.
 * getInstance creates the popup and its row container, setItems fills the container and wires each
 * row's click to the listener, and show opens it below the anchor. A tapped row reports its index
 * and label, then dismisses the popup.
 */
package cn.brasazo.customer.widgets;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 搜索类型下拉框：在锚点下方列出几项，点一项后通知监听并自行关闭。
 */
public class DropDownPopWindow extends PopupWindow {

    private Activity activity;
    private LinearLayout layoutItems;
    private IRListener listener;

    public static DropDownPopWindow getInstance(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Sized to wrap its rows; focusable true lets the popup take key events such as Back.
        DropDownPopWindow pop = new DropDownPopWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop.activity = activity;
        pop.layoutItems = layout;
        pop.setOutsideTouchable(true);
        // With outside touch enabled and a non-null background, tapping outside dismisses the
        // popup.
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return pop;
    }

    private DropDownPopWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    public void setItems(final String[] items) {
        // Rows are cleared first, so calling setItems again replaces the list; a null array leaves
        // it empty.
        layoutItems.removeAllViews();
        if (items == null) {
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            TextView tv = new TextView(activity);
            tv.setText(items[i]);
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setTextSize(15);
            tv.setGravity(Gravity.CENTER);
            // Padding is given in dp; at density 2.0 this is 40 px left and right and 20 px top
            // and bottom.
            tv.setPadding((int) (20 * density), (int) (10 * density), (int) (20 * density), (int) (10 * density));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClicked(index, items[index]);
                    }
                    // Dismisses even when no listener is set.
                    dismiss();
                }
            });
            layoutItems.addView(tv);
        }
    }

    public void setListener(IRListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        // Skips showing for an activity that is finishing, so no popup is attached to a closing
        // window.
        if (activity.isFinishing()) {
            return;
        }
        showAsDropDown(anchor);
    }

    public interface IRListener {
        void onItemClicked(int index, String label);
    }
}
