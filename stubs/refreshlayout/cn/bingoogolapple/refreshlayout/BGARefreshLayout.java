/*
 * Stand-in for cn.bingoogolapple's bga-refreshlayout (not served): a layout around one content
 * child. A downward drag while the content is at its top asks the delegate to refresh; when a list
 * child scrolls to its last item the delegate is asked to load more. endRefreshing and
 * endLoadingMore clear the flags, as in the library.
 */
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

public class BGARefreshLayout extends LinearLayout {

    public interface BGARefreshLayoutDelegate {
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }

    private BGARefreshLayoutDelegate mDelegate;
    private BGARefreshViewHolder mRefreshViewHolder;
    private boolean mIsShowLoadingMoreView = true;
    private boolean mPullDownRefreshEnable = true;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private float mDownY = -1;
    private final int mTouchSlop;

    public BGARefreshLayout(Context context) {
        this(context, null);
    }

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    public void setRefreshViewHolder(BGARefreshViewHolder refreshViewHolder) {
        // The holder is only kept and nothing draws a header or footer, while the library adds the
        // holder's refresh header and load-more footer views to the layout.
        mRefreshViewHolder = refreshViewHolder;
    }

    public void setIsShowLoadingMoreView(boolean isShowLoadingMoreView) {
        mIsShowLoadingMoreView = isShowLoadingMoreView;
    }

    public void setPullDownRefreshEnable(boolean pullDownRefreshEnable) {
        mPullDownRefreshEnable = pullDownRefreshEnable;
    }

    public boolean isLoadingMore() {
        return mLoadingMore;
    }

    public void endRefreshing() {
        mRefreshing = false;
    }

    public void endLoadingMore() {
        mLoadingMore = false;
    }

    /**
     * 进入刷新状态并通知代理（下拉松手时调用）
     */
    public void beginRefreshing() {
        if (!mRefreshing && !mLoadingMore && mDelegate != null) {
            mRefreshing = true;
            mDelegate.onBGARefreshLayoutBeginRefreshing(this);
        }
    }

    /**
     * 进入加载更多状态并通知代理（列表滑到底部时调用）
     */
    public void beginLoadingMore() {
        // 与库相同：先问代理，代理返回 true 才进入加载更多状态（代理里 isLoadingMore() 仍为 false）
        if (mIsShowLoadingMoreView && !mRefreshing && !mLoadingMore && mDelegate != null
                && mDelegate.onBGARefreshLayoutBeginLoadingMore(this)) {
            mLoadingMore = true;
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof AbsListView) {
            ((AbsListView) child).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    if (total > 0 && first + visible >= total && view.getChildCount() > 0
                            && view.getChildAt(view.getChildCount() - 1).getBottom() <= view.getHeight()
                            && view.canScrollVertically(-1)) {
                        beginLoadingMore();
                    }
                }
            });
        } else if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        beginLoadingMore();
                    }
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPullDownRefreshEnable && mDownY >= 0 && ev.getY() - mDownY > mTouchSlop && !contentCanScrollUp()) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && mDownY >= 0) {
            // Any pull longer than the touch slop starts a refresh on release; the library waits
            // until its header has been pulled fully into view.
            if (mPullDownRefreshEnable && ev.getY() - mDownY > mTouchSlop) {
                beginRefreshing();
            }
            mDownY = -1;
        }
        return true;
    }

    private boolean contentCanScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }
}
