/*
 * Keeps one shared holder for a single BGARefreshLayout. init stores the layout and gives it the
 * normal refresh header style; stop then ends both refreshing and loading more on that same
 * layout. A later init replaces the stored layout, so stop acts on whichever layout was registered
 * last.
 */
package cn.brasazo.customer.utils;

import android.content.Context;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.brasazo.ones.base.utils.GlideUtils;

/**
 * 可以进行刷新的组件
 */
public class RefreshLayoutUtils {

    private BGARefreshLayout bgaRefreshLayout;

    private static RefreshLayoutUtils instance;

    public static RefreshLayoutUtils getInstance() {
        // Creation is guarded by the GlideUtils class monitor, so concurrent first calls still
        // produce one instance.
        synchronized (GlideUtils.class) {
            if (instance == null) {
                instance = new RefreshLayoutUtils();
            }
        }
        return instance;
    }


    public void init(Context context, BGARefreshLayout refreshLayout, boolean isShowLoadingMoreView) {
        this.bgaRefreshLayout = refreshLayout;
        // 为BGARefreshLayout 设置刷新样式
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, isShowLoadingMoreView);
        bgaRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        bgaRefreshLayout.setIsShowLoadingMoreView(isShowLoadingMoreView);
    }

    public void setIsShowLoadingMoreView(boolean isShowLoadingMoreView) {
        if(bgaRefreshLayout != null)
            bgaRefreshLayout.setIsShowLoadingMoreView(isShowLoadingMoreView);
    }

    // 停止刷新或者加载
    public void stop() {
        // There is no null check here, unlike setIsShowLoadingMoreView, so calling stop before
        // init throws NullPointerException.
        bgaRefreshLayout.endRefreshing();
        bgaRefreshLayout.endLoadingMore();
    }

}
