/*
 * Shows the logged-in user's items, fetched by token one page at a time, with pull-to-refresh and
 * load-more, and opens MostEvaluateActivity for a tapped row. initViews builds the list and
 * requests page 0. onRequestFinished replaces the rows for page 0 and appends for later pages. The
 * paging paths share index: refresh resets it, load-more raises it, and a failed reply lowers it
 * again.
 */
package cn.brasazo.customer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.adapter.MyCurriculumAdapter;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.bean.MineEvaluateModel;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.utils.RefreshLayoutUtils;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.brasazo.ones.base.activity.ActionBarActivity;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.utils.ToastUtils;

public class MyCurriculumActivity extends ActionBarActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, AdapterView.OnItemClickListener {
    private BGARefreshLayout mallRefreshLayout;
    private ListView listView;
    /**
     * Zero-based page number and page length, sent as index and pageSize.
     */
    private int index=0,pageSize=10;
    private ArrayList<MineEvaluateModel>evaluateList;
    private MyCurriculumAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.refresh_listview_layout);
        setActionBarTitle(getResources().getString(R.string.my_curriculum));
        initViews();
    }

    private void initViews() {
        mallRefreshLayout = (BGARefreshLayout) findViewById(R.id.mBGARefreshLayout);
        listView = (ListView) findViewById(R.id.listview);
        RefreshLayoutUtils.getInstance().init(this, mallRefreshLayout, true);
        evaluateList = new ArrayList<>();
        adapter=new MyCurriculumAdapter(this,evaluateList,R.layout.item_my_curriculum_layout);
        // The load-more footer stays hidden until a reply reports hasNextPage.
        mallRefreshLayout.setIsShowLoadingMoreView(false);
        mallRefreshLayout.setDelegate(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The first request is made only after the adapter is set, because its reply fills
        // evaluateList and notifies that adapter.
        getEvaluateList();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Refresh always restarts at page 0, which onRequestFinished treats as a replace.
        index=0;
        getEvaluateList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Returning true puts the layout into its loading state, so a second trigger cannot skip
        // a page while a load-more request is still running.
        if (!bgaRefreshLayout.isLoadingMore()) {
            index++;
            getEvaluateList();
            return true;
        }
        return false;
    }


    private void getEvaluateList() {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("rootKey", MineEvaluateModel.class.getSimpleName());
        requestParams.put("token", AppContext.getInstance().getToken());
        requestParams.put("index", String.valueOf(index));
        requestParams.put("pageSize", String.valueOf(pageSize));
        // Request code GET_MY_CONSULT_INT must match the check in onRequestFinished.
        addHttpPostRequest(HttpUrlUtils.GET_MY_CONSULT_INT, HttpUrlUtils.GET_MY_CONSULT_URL, requestParams, this);
    }


    @Override
    public void onRequestFinished(int requestCode, ResponseResult result) {
        super.onRequestFinished(requestCode, result);
        // A null result returns before the layouts are stopped, leaving any indicator as it is.
        if (result == null) return;
        if (requestCode == HttpUrlUtils.GET_MY_CONSULT_INT) {
            if (result.code == 0) {
                if (result.pageInfo != null && result.pageInfo.hasNextPage) {
                    mallRefreshLayout.setIsShowLoadingMoreView(true);
                } else {
                    mallRefreshLayout.setIsShowLoadingMoreView(false);
                }
                List<MineEvaluateModel> lists = result.objectList;
                // Page 0 replaces the rows and later pages append. For example, 10 items at index
                // 0 followed by 10 at index 1 give 20 rows.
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
            // Runs after both success and failure, so neither indicator stays up.
            RefreshLayoutUtils.getInstance().stop();
            mallRefreshLayout.endRefreshing();
            mallRefreshLayout.endLoadingMore();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row through the adapter, and a null item opens nothing.
        MineEvaluateModel mineEvaluateModel= (MineEvaluateModel) adapter.getItem(position);
        if (mineEvaluateModel!=null){
            Intent intent = new Intent(this,MostEvaluateActivity.class);
            intent.putExtra("courseTypeId",mineEvaluateModel.getCourseTypeId());
            intent.putExtra("type",2);
            intent.putExtra("check",true);
            // MostEvaluateActivity reads the EVALUATE extra in onCreate and uses it for its title
            // and its list requests.
            intent.putExtra(BasePamas.EVALUATE,mineEvaluateModel);
            startActivity(intent);
        }

    }
}
