/*
 * Shows the user's favorited forum posts in a pull-to-refresh list and opens a post when its row
 * is tapped. getData sends one request with no paging fields. onRequestFinished appends the
 * returned posts to the list shared with the adapter. Refresh clears that list before asking
 * again, and load-more is refused, so the whole set comes in one answer.
 */
package cn.brasazo.customer.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.adapter.MyCollectPostAdapter;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.bean.ForumModel;
import cn.brasazo.customer.ui.InvitationActivity;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.utils.RefreshLayoutUtils;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.fragment.BaseFragment;
import org.brasazo.ones.base.utils.ToastUtils;

public class MyCollectPostFragment extends BaseFragment{

    /**
     * Posts in display order; the tap handler looks up the tapped row by its position in this
     * list.
     */
    private List<ForumModel> list;
    private MyCollectPostAdapter adapter;
    private BGARefreshLayout mBGARefreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.refresh_listview_layout;
    }

    @Override
    protected void initView() {
        super.initView();
        initViews();
    }

    private void initViews() {
        mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.mBGARefreshLayout);
        ListView listView = (ListView) findViewById(R.id.listview);
        RefreshLayoutUtils.getInstance().init(getActivity(), mBGARefreshLayout, true);
        // The footer starts hidden; each answer shows or hides it from its page info.
        mBGARefreshLayout.setIsShowLoadingMoreView(false);
        list = new ArrayList<>();
        adapter = new MyCollectPostAdapter(getActivity(),list,R.layout.item_collect_post_layout);
        listView.setAdapter(adapter);
        // The first fetch goes out as soon as the list and the adapter are set up.
        getData();
        mBGARefreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                // The list is emptied before the refetch because responses only append. Without
                // this, a refresh would duplicate every post. The adapter is told at once, so the
                // list never shows rows it no longer holds.
                list.clear();
                adapter.notifyDataSetChanged();
                getData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // Returning false tells the layout that no load has started, so a load-more
                // gesture does nothing here.
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped post's idStr and forumId go to InvitationActivity under the BasePamas
                // keys.
                ForumModel forumModel = list.get(position);
                Intent intent = new Intent(getBaseActivity(), InvitationActivity.class);
                intent.putExtra(BasePamas.PARENID, forumModel.getIdStr());
                intent.putExtra(BasePamas.FORUMID, forumModel.getForumId());
                startActivity(intent);
            }
        });
    }



    private void getData() {
        // A TreeMap keeps the parameters sorted by key, so rootKey comes before token whatever
        // order they are put in.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("token", AppContext.getInstance().getToken());
        params.put("rootKey", ForumModel.class.getSimpleName());
        mRequestTask.addHttpPostRequest(HttpUrlUtils.GET_COLLECT_POST_INT, HttpUrlUtils.GET_COLLECT_POST_URL, params, this);
    }

    @Override
    public void onRequestFinished(int requestCode, ResponseResult responseResult) {
        super.onRequestFinished(requestCode, responseResult);
        if (responseResult == null) return;
        switch (requestCode) {
            case HttpUrlUtils.GET_COLLECT_POST_INT:
                if (responseResult.code == 0) {
                    // The footer shows only when pageInfo is present and reports a next page.
                    if (responseResult.pageInfo != null && responseResult.pageInfo.hasNextPage) {
                        mBGARefreshLayout.setIsShowLoadingMoreView(true);
                    } else {
                        mBGARefreshLayout.setIsShowLoadingMoreView(false);
                    }
                    List<ForumModel> data = responseResult.objectList;
                    // The new posts are appended after the ones already held.
                    list.addAll(data);
                    adapter.notifyDataSetChanged();
                }else {
                    ToastUtils.showToastLong("" + responseResult.msg);
                }
                // Both endings run on success and on failure, so the header and the footer always
                // stop.
                mBGARefreshLayout.endRefreshing();
                mBGARefreshLayout.endLoadingMore();
                break;
            default:
                break;
        }
    }

}
