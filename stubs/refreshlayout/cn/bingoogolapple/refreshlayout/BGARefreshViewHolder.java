/*
 * Stand-in for cn.bingoogolapple's bga-refreshlayout (not served): the header style holder.
 * It only records whether loading more is enabled; the stand-in layout draws no header.
 */
package cn.bingoogolapple.refreshlayout;

import android.content.Context;

public class BGARefreshViewHolder {

    protected final Context mContext;
    protected final boolean mIsLoadingMoreEnabled;

    public BGARefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        mContext = context;
        mIsLoadingMoreEnabled = isLoadingMoreEnabled;
    }
}
