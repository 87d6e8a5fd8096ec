/*
 * Shows one forum's posts as a paged list with pull-down refresh and load-more, and opens a tapped
 * post in InvitationActivity. newInstance stores the forum id and type. initView builds the list
 * and fetches page 0, and every later fetch goes through getNetDataList with the current index.
 * onRequestFinished replaces the rows for page 0 or appends them for later pages, then settles the
 * layout's refresh, load-more and footer state. A PostRefreshEvent posted on EventBus reloads from
 * page 0; the fragment is registered for events from onCreate until onDestroy.
 */
package cn.brasazo.customer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.adapter.CommnuityFragmentAdaoter;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.bean.ForumModel;
import cn.brasazo.customer.event.PostRefreshEvent;
import cn.brasazo.customer.ui.InvitationActivity;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.utils.RefreshLayoutUtils;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.brasazo.ones.base.dataBean.BaseObject;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.fragment.BaseFragment;
import org.brasazo.ones.base.utils.ToastUtils;

public class CommnuityFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, AdapterView.OnItemClickListener, CommnuityFragmentAdaoter.OnItemClickedListener {
    private BGARefreshLayout mallRefreshLayout;

    public static final int NOT_FINISH = 0;
    public static final int FINISH = 1;


    private ListView mListView;

    private CommnuityFragmentAdaoter adapter;
    /**
     * Shared with the adapter; both click handlers read it by position, so it must keep the same
     * order as the shown rows.
     */
    private List<ForumModel> listCommu;
    private int index = 0;//当前页数
    private int pageSize = 10;//每页的数据数量
    private int type;
    /**
     * Taken from the last successful reply's hasNextPage. It starts true so the first load-more is
     * allowed, and a failed reply leaves it unchanged.
     */
    private boolean isLoadMore = true;//判断是否可以加载更多
    private long forumId;

    /**
     * The forum id and type are written straight into the new fragment's fields rather than passed
     * as arguments.
     */
    public static CommnuityFragment newInstance(long forumId, int type) {

        CommnuityFragment mallFragment = new CommnuityFragment();
        mallFragment.forumId = forumId;
        mallFragment.type = type;
        return mallFragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_community_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; onfreshDataList only receives events between
        // the two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        super.initView();
        initViews();
        getNetDataList();

    }

    private void initViews() {
        mallRefreshLayout = (BGARefreshLayout) findViewById(R.id.mallRefreshLayout);
        mListView = (ListView) findViewById(R.id.listview);
        //初始化下拉刷新
        RefreshLayoutUtils.getInstance()
                .init(getBaseActivity(), mallRefreshLayout, true);
        //init data
        listCommu = new ArrayList<>();
        adapter = new CommnuityFragmentAdaoter(getBaseActivity(), listCommu, R.layout.item_cumm_layout);
        adapter.setOnItemClickedListener(this);
        mListView.setAdapter(adapter);
        mallRefreshLayout.setDelegate(this);
        mListView.setOnItemClickListener(this);
    }

    /**
     * Builds the paged request from the shared index, pageSize and forumId. Callers set index
     * first: 0 for a reload, or one higher for load-more.
     */
    private void getNetDataList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("rootKey", ForumModel.class.getSimpleName());
        map.put("token", AppContext.getInstance().getToken());
        map.put("index", String.valueOf(index));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("forumId", String.valueOf(forumId));
        // Only the NOT_FINISH type sends a request. For any other type nothing is fetched, so the
        // list stays empty and a pull-down refresh is ended at once.
        if (type == NOT_FINISH) {
            addHttpPostRequest(HttpUrlUtils.SIGN_OF_CUMM_NOT_INT, HttpUrlUtils.SIGN_OF_CUMM_NOT_URL, map, this);
        } else {
            mallRefreshLayout.endRefreshing();
        }

    }

    @Override
    public void onRequestFinished(int requestCode, ResponseResult response) {
        super.onRequestFinished(requestCode, response);
        if (response == null) return;
        switch (requestCode) {

            case HttpUrlUtils.SIGN_OF_CUMM_NOT_INT:
                if (response.code == 0) {
                    // A reply without pageInfo counts as having no further page, which hides the
                    // load-more footer below.
                    if (response.pageInfo != null && response.pageInfo.hasNextPage) {
                        isLoadMore = true;
                    } else {
                        isLoadMore = false;
                    }
                    List<ForumModel> objects = response.objectList;
                    // Page 0 means a first load or a refresh, so the old rows are dropped before
                    // the new ones are added; later pages are appended.
                    if (index == 0) {
                        listCommu.clear();
                    }
                    listCommu.addAll(objects);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToastLong("" + response.msg);
                    // A failed next page is asked for again on the next load-more.
                    if (index > 0) {
                        index--;
                    }
                }
                // Both end calls run after success and after failure, so whichever spinner started
                // this request stops.
                mallRefreshLayout.endRefreshing();
                mallRefreshLayout.endLoadingMore();
                mallRefreshLayout.setIsShowLoadingMoreView(isLoadMore);
                break;


        }
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        index = 0;
        getNetDataList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Example: after page 0 loads with hasNextPage true, a load-more raises index to 1 and
        // requests page 1. If that reply has hasNextPage false, the footer is hidden, and later
        // load-mores send nothing and return false.
        if (isLoadMore) {
            index++;
            getNetDataList();
        }

        return isLoadMore;
    }

    /**
     * Opens the tapped post, passing its id as the parent id along with this fragment's forum id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ForumModel model = listCommu.get(position);
        Intent intent = new Intent(getBaseActivity(), InvitationActivity.class);
        intent.putExtra(BasePamas.PARENID, model.getIdStr());
        intent.putExtra(BasePamas.FORUMID, forumId);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        //反注册EventBus
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onfreshDataList(PostRefreshEvent event) {
        index = 0;
        getNetDataList();
    }

    @Override
    public void onItemClicked(int position, BaseObject object) {
        ForumModel model = listCommu.get(position);
        Intent intent = new Intent(getBaseActivity(), InvitationActivity.class);
        intent.putExtra(BasePamas.PARENID, model.getIdStr());
        intent.putExtra(BasePamas.FORUMID, forumId);
        startActivity(intent);
    }
}
