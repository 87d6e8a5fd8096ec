/*
 * Adapts a list of items to rows of one layout for Android list views. getView obtains a
 * ViewHolder, which inflates the layout for a new row or is recovered from a recycled row's tag.
 * It then calls the subclass's setViewData only for a position inside the list, and returns the
 * holder's root view. getCount treats a null list as empty.
 */
package org.brasazo.ones.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.brasazo.customer.utils.ImageUtils;

import java.util.List;

import org.brasazo.ones.base.utils.GlideUtils;

public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

    private Context context;
    private List<T> list;
    public GlideUtils mGlideUtils;

    private int layoutResId;

    public BaseAdapter(Context context, List<T> list, int layoutResId) {
        this.context = context;
        this.list = list;
        this.layoutResId = layoutResId;
        mGlideUtils=GlideUtils.getInstance();
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the row's place rather than the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.getHolder(convertView, context, layoutResId);
        if (position >= 0 && position < list.size()) {
            setViewData(holder, position);
        }
        return holder.getMyView();
    }

    public String getImgUrl(String url) {
        return ImageUtils.getImgUrl(url);
    }

    public abstract void setViewData(ViewHolder holder, int position);

}
