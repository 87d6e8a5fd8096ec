/*
 * Lists the replies under one evaluation, received in the EVALUATE extra, page by page with
 * pull-to-refresh and load-more, and opens the reply editor. onCreate registers with EventBus,
 * builds the views and requests page 0. onRequestFinished replaces the list for page 0 and appends
 * for later pages. The refresh, load-more, event and failure paths all share index: refresh and
 * the event reset it, load-more raises it, and a failed reply lowers it again. A
 * RefreshEvaluateEvent reloads from the first page, and onDestroy unregisters so events stop
 * reaching this activity.
 */
package cn.brasazo.customer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.adapter.MostEvaluateAdapter;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.bean.EvaluateModel;
import cn.brasazo.customer.bean.UserInfo;
import cn.brasazo.customer.event.RefreshEvaluateEvent;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.utils.RefreshLayoutUtils;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.brasazo.ones.base.activity.ActionBarActivity;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.utils.ToastUtils;

public class MostEvaluateActivity extends ActionBarActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, AdapterView.OnItemClickListener {
    private List<EvaluateModel> evaluateList;
    private BGARefreshLayout mallRefreshLayout;
    /**
     * Zero-based page number and page length, sent as index and pageSize with every list request.
     */
    private int index = 0, pageSize = 10;
    private MostEvaluateAdapter adapter;
    private ListView mListView;
    private EvaluateModel evaluateModel;    //评论对象
    private RelativeLayout mBottomLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_most_evaluate);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The extra is required: initViews, getEvaluateList and onClick dereference
            // evaluateModel without a null check.
            evaluateModel = bundle.getParcelable(BasePamas.EVALUATE);
        }
        if (evaluateModel != null) {
            // Provisional title. initViews sets it again from the same creator, using 写评论 when the
            // name is empty.
            setActionBarTitle(String.format("%s 的评论", evaluateModel.getCreateUser().getName()));
        }
        // Paired with the unregister call in onDestroy. Between the two, each RefreshEvaluateEvent
        // reaches onRefreshEvaluate.
        EventBus.getDefault().register(this);
        initViews();
        getEvaluateList();
    }


    private void initViews() {
        mallRefreshLayout = (BGARefreshLayout) findViewById(R.id.mallRefreshLayout);
        mListView = (ListView) findViewById(R.id.all_listview);
        RefreshLayoutUtils.getInstance().init(this, mallRefreshLayout, true);
        evaluateList = new ArrayList<>();
        adapter = new MostEvaluateAdapter(this, evaluateList, R.layout.item_all_evaluate);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        // The load-more footer stays hidden until a reply reports hasNextPage.
        mallRefreshLayout.setIsShowLoadingMoreView(false);
        mallRefreshLayout.setDelegate(this);
        mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_evaluate_layout);
        // Clicks on the bottom bar go to onClick below, which opens the reply editor for this
        // evaluation.
        mBottomLayout.setOnClickListener(this);
        EvaluateModel.CreateUserBean createUserBean = evaluateModel.getCreateUser();
        UserInfo userInfo = AppContext.getInstance().getUserInfo();
        if (createUserBean != null) {
            setActionBarTitle(!TextUtils.isEmpty(createUserBean.getName()) ? String.format("%s的评论", createUserBean.getName()) : "写评论");
            // The reply bar is shown only when this comparison matches the logged-in user to the
            // evaluation's creator. With no user logged in it stays hidden.
            if (userInfo != null && userInfo.getIdStr() == createUserBean.getIdStr()) {
                mBottomLayout.setVisibility(View.VISIBLE);
            } else {
                mBottomLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取评论数据
     */
    private void getEvaluateList() {
        HashMap<String, String> requestParams = new HashMap<>();
        // The course type and id of the evaluation are sent as courseTypeId and parentId, and
        // index and pageSize select the page.
        requestParams.put("rootKey", EvaluateModel.class.getSimpleName());
        requestParams.put("token", AppContext.getInstance().getToken());
        requestParams.put("courseTypeId", String.valueOf(evaluateModel.getCourseTypeId()));
        requestParams.put("parentId", String.valueOf(evaluateModel.getIdStr()));
        requestParams.put("index", String.valueOf(index));
        requestParams.put("pageSize", String.valueOf(pageSize));
        addHttpPostRequest(HttpUrlUtils.CONSULT_LIST_CODE_INT, HttpUrlUtils.CONSULT_LIST_URL, requestParams, this);
    }


    @Override
    public void onRequestFinished(int requestCode, ResponseResult result) {
        super.onRequestFinished(requestCode, result);
        // A null result returns before the layouts are stopped, so any refresh or loading
        // indicator is left as it is.
        if (result == null) return;
        if (requestCode == HttpUrlUtils.CONSULT_LIST_CODE_INT) {
            if (result.code == 0) {
                // Only hasNextPage decides whether the load-more footer is offered for the next
                // page.
                if (result.pageInfo != null && result.pageInfo.hasNextPage) {
                    mallRefreshLayout.setIsShowLoadingMoreView(true);
                } else {
                    mallRefreshLayout.setIsShowLoadingMoreView(false);
                }
                List<EvaluateModel> lists = result.objectList;
                // Page 0 replaces the rows and later pages append. For example, a refresh that
                // returns 10 items shows 10 rows, and a load-more at index 1 that returns 10 more
                // shows 20.
                if (index == 0) {
                    this.evaluateList.clear();
                }
                if (lists != null) {
                    this.evaluateList.addAll(lists);
                }
                adapter.notifyDataSetChanged();
            } else {
                ToastUtils.showToastLong("" + result.msg);
                // 加载更多失败时退回页码，下次仍请求这一页
                if (index > 0) {
                    index--;
                }
            }
            // Runs after both success and failure, so neither the refresh nor the load-more
            // indicator stays up.
            RefreshLayoutUtils.getInstance().stop();
            mallRefreshLayout.endRefreshing();
            mallRefreshLayout.endLoadingMore();
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Refresh always restarts at page 0, which onRequestFinished treats as a replace rather
        // than an append.
        index = 0;
        getEvaluateList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning true puts the layout into its loading state, so a second trigger cannot skip
        // a page while a load-more request is still running.
        if (!refreshLayout.isLoadingMore()) {
            index++;
            getEvaluateList();
            return true;
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        // Opens the editor with type 2 for a reply to this evaluation. onEvaluateData sends type 1
        // for a tapped list item.
        if (v == mBottomLayout) {
            Intent intent = new Intent(this, SubmitEvaluateActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("courseTypeId", String.valueOf(evaluateModel.getCourseTypeId()));
            bundle.putString("parentId", String.valueOf(evaluateModel.getIdStr()));
            bundle.putString("userName", String.valueOf(evaluateModel.getCreateUser().getName()));
            bundle.putInt("type", 2);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EvaluateModel bean = evaluateList.get(position);
        onEvaluateData(bean);
    }

    /**
     * 评论修改
     */
    private void onEvaluateData(EvaluateModel bean) {
        // Does nothing when the item has no creator or no user is logged in.
        EvaluateModel.CreateUserBean createUser = bean.getCreateUser();
        UserInfo userInfo = AppContext.getInstance().getUserInfo();
        if (createUser == null || userInfo == null) {
            return;
        }
        // Only items whose creator id matches the logged-in user open the editor; the others show
        // a toast.
        if (userInfo.getIdStr() == createUser.getIdStr()) {
            Intent intent = new Intent(this, SubmitEvaluateActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("courseTypeId", String.valueOf(bean.getCourseTypeId()));
            bundle.putString("parentId", String.valueOf(bean.getIdStr()));
            bundle.putString("userName", bean.getCreateUser().getName());
            bundle.putInt("type", 1);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            ToastUtils.showToastLong("您只能回复自己的评论");
        }
    }


    @Override
    protected void onDestroy() {
        // Unregisters before the base class tears down, so no event is delivered during or after
        // destruction.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Subscribe
    public void onRefreshEvaluate(RefreshEvaluateEvent event) {
        // A reply of either type reloads the thread from the first page.
        index = 0;
        getEvaluateList();
    }
}
