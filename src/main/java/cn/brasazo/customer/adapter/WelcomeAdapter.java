/*
 * Pages through a fixed list of prebuilt ImageViews. The view for a position is added to the
 * container when the pager instantiates it and removed when the page is destroyed. Each view is
 * its own page key, which is why isViewFromObject compares by identity.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 引导页的图片页
 */
public class WelcomeAdapter extends PagerAdapter {

    private Context mContext;
    private List<ImageView> mViews;

    public WelcomeAdapter(Context context, List<ImageView> views) {
        this.mContext = context;
        this.mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so destroyItem must have removed this view before its
        // position is instantiated again.
        container.addView(mViews.get(position));
        return mViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
