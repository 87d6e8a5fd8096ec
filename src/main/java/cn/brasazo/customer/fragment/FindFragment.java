/*
 * Shows the forum list as a paged grid that grows through load-more only, since pull-down refresh
 * is turned off. initView builds the grid and fetches page 0, and each fetch goes through
 * getDataList with the current index. onRequestFinished replaces the rows for page 0 or appends
 * later pages, then sets the load-more footer from hasNextPage and stops the layout. Tapping a
 * forum opens CommunityInfoActivity with its id and name; tapping the search bar opens
 * SearchInvatationActivity.
 */
package cn.brasazo.customer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.adapter.FIndAdapter;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.bean.CommunityModel;
import cn.brasazo.customer.ui.CommunityInfoActivity;
import cn.brasazo.customer.ui.SearchInvatationActivity;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.utils.RefreshLayoutUtils;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.fragment.BaseFragment;
import org.brasazo.ones.base.utils.ToastUtils;

public class FindFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private GridView mGridview;
    private TextView mTitleTextView;
    private BGARefreshLayout mBGARefreshLayout;
    private RelativeLayout mLayoutView;
    private FIndAdapter mfindAdapter;
    /**
     * Shared with the grid adapter; on a tap, rows are read back through the adapter by position.
     */
    private List<CommunityModel> listModel;
    /**
     * Holds the playback position returned for request 111; it is 0 when the result carries none.
     */
    private int mPosition;
    private Button btnNext;
    private View view;
    private int index = 0;//当前页数
    private int pageSize = 10;//每页的数据数量

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find;
    }

    @Override
    protected void initView() {
        super.initView();
        mTitleTextView = (TextView) findViewById(R.id.find_title);
        mLayoutView = ((RelativeLayout) findViewById(R.id.layout_search));
        mLayoutView.setOnClickListener(this);
        mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshlayout);
        mGridview = (GridView) findViewById(R.id.gridview);
        //refresh layout
        RefreshLayoutUtils.getInstance()
                .init(getBaseActivity(), mBGARefreshLayout, true);
        mBGARefreshLayout.setDelegate(this);
        // With pull-down disabled, new pages arrive only through load-more.
        mBGARefreshLayout.setPullDownRefreshEnable(false);
        //init data
        listModel = new ArrayList<>();
        mfindAdapter = new FIndAdapter(getBaseActivity(), listModel, R.layout.item_find_fragment);
        mGridview.setAdapter(mfindAdapter);
        mGridview.setOnItemClickListener(this);
        getDataList();
    }
    /**
     * Requests one page of forums at the shared index, using pageSize 10. The reply is handled by
     * onRequestFinished under GET_FORUM_LIST_INT.
     */
    private void getDataList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("rootKey", CommunityModel.class.getSimpleName());
        map.put("token", AppContext.getInstance().getToken());
        map.put("name", "");
        map.put("index", String.valueOf(index));
        map.put("pageSize", String.valueOf(pageSize));
        addHttpPostRequest(HttpUrlUtils.GET_FORUM_LIST_INT,
                HttpUrlUtils.GET_FORUM_LIST_URL, map, this);
    }

    @Override
    public void onRequestFinished(int requestCode, ResponseResult response) {
        super.onRequestFinished(requestCode, response);
        if (response == null) return;
        switch (requestCode) {
            case HttpUrlUtils.GET_FORUM_LIST_INT:
                if (response.code == 0) {
                    // The footer is shown only when the reply says a next page exists. A reply
                    // without pageInfo hides it, and a failed reply leaves it as it was.
                    if (response.pageInfo != null && response.pageInfo.hasNextPage) {
                        mBGARefreshLayout.setIsShowLoadingMoreView(true);
                    } else {
                        mBGARefreshLayout.setIsShowLoadingMoreView(false);
                    }
                    List<CommunityModel> objects = response.objectList;
                    // Page 0 replaces the rows; later pages are appended to them.
                    if (index == 0) {
                        listModel.clear();
                    }
                    listModel.addAll(objects);
                    mfindAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToastLong("" + response.msg);
                    // A failed next page is asked for again on the next load-more.
                    if (index > 0) {
                        index--;
                    }
                }
                // These run after both success and failure, so any non-null reply ends the loading
                // state that started it.
                RefreshLayoutUtils.getInstance().stop();
                mBGARefreshLayout.endRefreshing();
                mBGARefreshLayout.endLoadingMore();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving mPosition as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 111:
                mPosition = data.getIntExtra("currentPosition", 0);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The detail screen receives the forum id as a long under FORUMID and the name under
        // FORUMIDNAME.
        CommunityModel model = (CommunityModel) mfindAdapter.getItem(position);
        Intent intent = new Intent(getBaseActivity(), CommunityInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong(BasePamas.FORUMID, model.getIdStr());
        bundle.putString(BasePamas.FORUMIDNAME, model.getName());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Resets to the first page so the reply replaces the whole grid.
        index = 0;
        getDataList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // This skips a second request while one is already loading. Returning true keeps the
        // layout loading until onRequestFinished ends it; the footer is shown or hidden there too.
        if (!refreshLayout.isLoadingMore()) {
            // Example: after page 0 has loaded, the first load-more sends index 1 and the second
            // sends index 2. If the index 2 request fails, index drops back to 1.
            index++;
            getDataList();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == mLayoutView) {
            Intent intent = new Intent(getBaseActivity(), SearchInvatationActivity.class);
            startActivity(intent);
        }
    }
}
