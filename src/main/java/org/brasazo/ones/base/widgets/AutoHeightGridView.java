/*
 * A grid that replaces the parent's height limit with an AT_MOST limit of Integer.MAX_VALUE >> 2,
 * so it measures every row at full height. This suits a grid placed inside a scrolling parent.
 */
package org.brasazo.ones.base.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class AutoHeightGridView extends GridView {
    public AutoHeightGridView(Context context) {
        super(context);
    }

    public AutoHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoHeightGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 以最大可用高度测量，使全部内容展开显示
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        // The width spec passes through unchanged. The shifted value stays within the size bits of
        // a MeasureSpec.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
