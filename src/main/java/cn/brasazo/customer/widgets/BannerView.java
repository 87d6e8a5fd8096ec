/*
 * Shows Banner images in a ViewPager with a row of indicator dots and timed auto-advance. setData
 * is the entry point: it replaces the list, rebuilds every page through BannerAdapter, rebuilds
 * the dots and restarts mScrollTask. A main-looper Handler reposts that task every SCROLL_DELAY
 * ms. onPageSelected keeps the dots matched to the page, and onMeasure derives the height from the
 * width and the ratio.
 */
package cn.brasazo.customer.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.brasazo.customer.bean.Banner;
import cn.brasazo.customer.utils.ImageUtils;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.List;

import org.brasazo.ones.base.utils.GlideUtils;

/**
 * 轮播图：图片翻页、指示点、自动轮播，点击回调当前图片。
 */
public class BannerView extends FrameLayout implements ViewPager.OnPageChangeListener {

    /** 详情页的图片轮播（整图显示） */
    public static final int PAGE_TYPE_IMAGE = 102;

    /**
     * Auto-advance interval in milliseconds.
     */
    private static final long SCROLL_DELAY = 4000;

    private ViewPager mViewPager;
    private LinearLayout mDotLayout;
    private List<Banner> mBanners = new ArrayList<>();
    private OnItemClickedListener mListener;
    private int mPageType;
    /**
     * Width-to-height ratio used by onMeasure; the default is 2:1.
     */
    private int mWidthRatio = 2;
    private int mHeightRatio = 1;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Advances one page and wraps from the last to the first with a smooth scroll, so three
     * banners go 0, 1, 2, 0. It reposts itself only while there is more than one banner.
     */
    private Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            if (mBanners.size() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mBanners.size(), true);
                mHandler.postDelayed(this, SCROLL_DELAY);
            }
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mDotLayout = new LinearLayout(context);
        mDotLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dotParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotParams.bottomMargin = dp(8);
        addView(mDotLayout, dotParams);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setAdapter(new BannerAdapter());
    }

    public void setData(List<Banner> banners) {
        // Cancelling first stops repeated setData calls from leaving two loops running.
        mHandler.removeCallbacks(mScrollTask);
        mBanners.clear();
        if (banners != null) {
            mBanners.addAll(banners);
        }
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page instead of
        // reusing old views.
        mViewPager.getAdapter().notifyDataSetChanged();
        mViewPager.setCurrentItem(0, false);
        mDotLayout.removeAllViews();
        // Dots are built only for two or more banners. A single banner gets no dots and no
        // auto-advance.
        for (int i = 0; i < mBanners.size() && mBanners.size() > 1; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(i == 0 ? R.drawable.select_shape : R.drawable.unselect_shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            mDotLayout.addView(dot, params);
        }
        if (mBanners.size() > 1) {
            mHandler.postDelayed(mScrollTask, SCROLL_DELAY);
        }
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.mListener = listener;
    }

    /**
     * 102：整图显示（科目图片）；其他：裁剪铺满（首页轮播）
     */
    public void setPageType(int pageType) {
        this.mPageType = pageType;
    }

    /**
     * 宽高比，如 9:5
     */
    public void setWidthPHeight(int width, int height) {
        // Zero or negative values are ignored, which also keeps onMeasure from dividing by zero.
        if (width > 0 && height > 0) {
            this.mWidthRatio = width;
            this.mHeightRatio = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The incoming height spec is ignored. A width of 1080 px gives 600 at 9:5 and 540 at the
        // default 2:1, and integer division truncates.
        int height = width * mHeightRatio / mWidthRatio;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops auto-advance on detach; only setData posts the task again.
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Dot i matches page i. With one banner there are no dots, so the loop does nothing.
        for (int i = 0; i < mDotLayout.getChildCount(); i++) {
            ((ImageView) mDotLayout.getChildAt(i)).setImageResource(i == position ? R.drawable.select_shape : R.drawable.unselect_shape);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 2.75, 8 dp gives 22 and 3 dp gives 8.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mBanners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final Banner banner = mBanners.get(position);
            ImageView imageView = new ImageView(getContext());
            // The page type is read when a page is created, so a later setPageType affects only
            // pages built afterwards.
            imageView.setScaleType(mPageType == PAGE_TYPE_IMAGE ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // position and banner are captured when the page is created; setData
                        // rebuilds the pages so they match the current list.
                        mListener.onItemClicked(position, banner);
                    }
                }
            });
            // Relative image paths get the server host through ImageUtils, and image_default is
            // passed to GlideUtils as the placeholder.
            GlideUtils.getInstance().loadImage(ImageUtils.getImgUrl(banner.getImgUrl()), getContext(), imageView, R.drawable.image_default);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged destroy and recreate all of
            // them.
            return POSITION_NONE;
        }
    }

    public interface OnItemClickedListener {
        void onItemClicked(int position, Banner banner);
    }
}
