/*
 * Wraps one inflated row layout and stores itself as the row view's tag, so getHolder can hand
 * back the same holder when a row is recycled; subviews are looked up through findView.
 */
package org.brasazo.ones.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zhy.autolayout.utils.AutoUtils;

public class ViewHolder {

    private View myView;

    public ViewHolder(Context mContext, int layoutResId) {
        myView = LayoutInflater.from(mContext).inflate(layoutResId, null);
        AutoUtils.auto(myView);
        myView.setTag(this);
    }

    public View getMyView() {
        return myView;
    }

    public static ViewHolder getHolder(View v, Context context, int layoutResId) {
        return v == null ? new ViewHolder(context, layoutResId) : (ViewHolder) v.getTag();
    }

    public <T extends View> T findView(int id) {
        return myView.findViewById(id);
    }

    /**
     * A string label of its own, separate from the view tag used for recycling.
     */
    private String tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }


}
