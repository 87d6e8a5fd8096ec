/*
 * Loads and pages the evaluations for one course type, held as a long in the fragment arguments.
 * The field index is the zero-based page number shared by the first load, pull-to-refresh,
 * load-more, the event reload and the response handler: 0 means the response replaces the list,
 * anything higher means it is appended. The load-more view is shown only while the last successful
 * response reports another page. The fragment is registered on the default EventBus from onCreate
 * until onDestroy. Tapping the bottom bar opens the submit screen for the same course type.
 */
package cn.brasazo.customer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.adapter.SubEvaluateAdapter;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.CourseType;
import cn.brasazo.customer.bean.EvaluateModel;
import cn.brasazo.customer.event.RefreshEvaluateEvent;
import cn.brasazo.customer.ui.SubmitEvaluateActivity;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.utils.RefreshLayoutUtils;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.fragment.BaseFragment;
import org.brasazo.ones.base.utils.ToastUtils;

/**
 * Shows the paged evaluation list for one course type. The list reloads on pull-to-refresh, loads
 * the next page on load-more, and reloads when a RefreshEvaluateEvent is posted.
 */
public class SubEvaluateFragment extends BaseFragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate , AdapterView.OnItemClickListener {

    /**
     * This is the very list handed to the adapter, so it is only changed in place and then
     * followed by notifyDataSetChanged; assigning a new list would leave the adapter showing the
     * old one.
     */
    private ArrayList<EvaluateModel> evaluateList;
    private SubEvaluateAdapter adapter;

    /**
     * courseTypeId is kept in the arguments, so an instance the system recreates reads it back in
     * onCreate. Every list request and the submit screen opened in onClick use it.
     */
    public static SubEvaluateFragment newInstance(long courseTypeId) {
        SubEvaluateFragment evaluateFragment = new SubEvaluateFragment();
        Bundle args = new Bundle();
        args.putLong("courseTypeId", courseTypeId);
        evaluateFragment.setArguments(args);
        return evaluateFragment;
    }
    /**
     * Sent as the "index" request parameter. Each request asks for pageSize items, so page 2
     * covers items 20 to 29.
     */
    private int index = 0;
    private int pageSize = 10;

    private long courseTypeId;

    private CourseType courseType;

    private RelativeLayout mBottomLayout;

    private BGARefreshLayout mallRefreshLayout;

    private ListView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sub_evaluate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null for an instance not built through newInstance, and this line
        // would then throw.
        courseTypeId = getArguments().getLong("courseTypeId");
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        super.initView();
        mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_evaluate_layout);
        mBottomLayout.setOnClickListener(this);
        mallRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listview);
        RefreshLayoutUtils.getInstance().init(getBaseActivity(), mallRefreshLayout, true);
        evaluateList = new ArrayList<>();
        adapter = new SubEvaluateAdapter(getBaseActivity(), evaluateList, R.layout.item_evaluate);
        listView.setAdapter(adapter);
        // Load-more stays hidden until a response reports hasNextPage.
        mallRefreshLayout.setIsShowLoadingMoreView(false);
        mallRefreshLayout.setDelegate(this);
        // First load with index still 0, so the response fills an empty list.
        getEvaluateList();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Resetting before the request makes the response handler clear the list rather than
        // append to it.
        index = 0;
        getEvaluateList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        if (!refreshLayout.isLoadingMore()) {// 仅在非加载更多状态下才允许加载更多
            index++;
            getEvaluateList();
            return true;// 发出了请求，布局保持加载状态直到应答结束它
        }
        return false;
    }

    /**
     * This request is tagged CONSULT_LIST_CODE_INT, and onRequestFinished only handles responses carrying that tag.
     */
    private void getEvaluateList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("rootKey", EvaluateModel.class.getSimpleName());
        params.put("token", AppContext.getInstance().getToken());
        params.put("courseTypeId", String.valueOf(courseTypeId));
        params.put("parentId", "");
        params.put("index", String.valueOf(index));
        params.put("pageSize", String.valueOf(pageSize));
        addHttpPostRequest(HttpUrlUtils.CONSULT_LIST_CODE_INT, HttpUrlUtils.CONSULT_LIST_URL, params, this);
    }

    @Override
    public void onRequestFinished(int instruct, ResponseResult data) {
        super.onRequestFinished(instruct, data);
        if (data == null) {
            return;
        }
        if (instruct == HttpUrlUtils.CONSULT_LIST_CODE_INT) {
            if (data.code == 0) {
                // A missing pageInfo counts as the last page.
                if (data.pageInfo != null && data.pageInfo.hasNextPage) {
                    mallRefreshLayout.setIsShowLoadingMoreView(true);
                }else {
                    mallRefreshLayout.setIsShowLoadingMoreView(false);
                }
                List dataList = data.objectList;
                // Example: with 25 items shown, a refresh sends index 0 and the 10 returned items
                // replace all 25; a load-more at index 3 appends them instead.
                if (index == 0) {
                    evaluateList.clear();
                }
                // On code 0 objectList must be non-null, because ArrayList.addAll throws on null.
                evaluateList.addAll(dataList);
                adapter.notifyDataSetChanged();
            } else {
                ToastUtils.showToastLong("" + data.msg);
                // A failed next page is asked for again on the next load-more.
                if (index > 0) {
                    index--;
                }
            }
            // Both indicators are ended on success and on failure alike, so whichever gesture
            // started the request stops spinning.
            RefreshLayoutUtils.getInstance().stop();
            mallRefreshLayout.endRefreshing();
            mallRefreshLayout.endLoadingMore();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBottomLayout) {
            Intent intent = new Intent(getBaseActivity(), SubmitEvaluateActivity.class);
            Bundle bundle = new Bundle();
            // courseTypeId goes as a String extra, not as the long kept in the arguments, so the
            // receiving screen must read it with getString.
            bundle.putString("courseTypeId", String.valueOf(courseTypeId));
            bundle.putString("parentId", "");
            bundle.putInt("type", 1);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Subscribe
    public void onRefreshEvaluate(RefreshEvaluateEvent event) {
        // Any evaluation or reply reloads the list, so its reply counts follow.
        index = 0;
        getEvaluateList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onDestroy() {
        // Unregistering here ends event reloads once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
