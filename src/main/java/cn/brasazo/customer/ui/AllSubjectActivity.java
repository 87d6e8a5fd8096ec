/*
 * Shows a paged list of course types with pull-to-refresh and load-more, and opens
 * SubjectInfoActivity for a tapped item. getCourseType posts a request for the page in index.
 * onRequestFinished replaces the list for page 0 and appends for later pages, then shows the
 * load-more view only when pageInfo reports a next page. Refresh resets index to 0, load-more
 * raises it, and a failed load-more steps it back.
 */
package cn.brasazo.customer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.adapter.SubjectAdapter;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.CourseType;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.utils.RefreshLayoutUtils;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.brasazo.ones.base.activity.ActionBarActivity;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.utils.ToastUtils;

public class AllSubjectActivity extends ActionBarActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, AdapterView.OnItemClickListener {
    private BGARefreshLayout mallRefreshLayout;
    private ListView mListView;
    private List<CourseType> courseList;
    private SubjectAdapter adapter;
    /**
     * Zero-based page number, read when a request is built and again when its response arrives.
     */
    private int index = 0;
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_all_subject);
        setActionBarTitle(getResources().getString(R.string.allcourse));
        initViews();
        getCourseType();
    }

    private void initViews() {
        mallRefreshLayout = (BGARefreshLayout) findViewById(R.id.mallRefreshLayout);
        mListView = (ListView) findViewById(R.id.all_listview);
        RefreshLayoutUtils.getInstance().init(this, mallRefreshLayout, true);
        // The adapter gets this same list, so changing it and calling notifyDataSetChanged updates
        // the view.
        courseList = new ArrayList<>();
        adapter = new SubjectAdapter(this, courseList, R.layout.item_all_subject);
        mListView.setAdapter(adapter);
        // Load-more stays hidden until a response reports that a next page exists.
        mallRefreshLayout.setIsShowLoadingMoreView(false);
        mallRefreshLayout.setDelegate(this);
        mListView.setOnItemClickListener(this);
    }

    private void getCourseType() {
        HashMap<String, String> params = new HashMap<>();
        params.put("rootKey", CourseType.class.getSimpleName());
        params.put("token", AppContext.getInstance().getToken());
        params.put("name", "");// 如果需要搜索的话就传关键字
        // For example, the third page sends index "2" and pageSize "10".
        params.put("index", String.valueOf(index));
        params.put("pageSize", String.valueOf(pageSize));
        addHttpPostRequest(HttpUrlUtils.GET_COURSE_TYPE_INT, HttpUrlUtils.GET_COURSE_TYPE, params, this);
    }


    @Override
    public void onRequestFinished(int requestId, ResponseResult result) {
        super.onRequestFinished(requestId, result);
        // A null result returns before any refresh or load-more indicator is stopped.
        if (result == null) {
            return;
        }
        if (requestId == HttpUrlUtils.GET_COURSE_TYPE_INT) {
            if (result.code == 0) {
                if (result.pageInfo != null && result.pageInfo.hasNextPage) {
                    mallRefreshLayout.setIsShowLoadingMoreView(true);
                } else {
                    mallRefreshLayout.setIsShowLoadingMoreView(false);
                }
                List list = result.objectList;
                // index is read when the response arrives. After a refresh sets it to 0, two
                // loaded pages (20 items) are cleared and replaced by the new first 10.
                if (index == 0) {
                    courseList.clear();
                }
                if (list != null) {
                    courseList.addAll(list);
                }
                adapter.notifyDataSetChanged();
            } else {
                ToastUtils.showToastLong(result.msg + "");
                // 加载更多失败时退回页码，下次仍请求这一页
                if (index > 0) {
                    index--;
                }
            }
            // The indicators stop on success and failure alike, whichever gesture started the
            // request.
            RefreshLayoutUtils.getInstance().stop();
            mallRefreshLayout.endRefreshing();
            mallRefreshLayout.endLoadingMore();
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        index = 0;
        getCourseType();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The page is advanced only if no load-more is already running. Returning true puts the
        // layout into its loading state, which keeps a repeated trigger from skipping a page.
        if (!refreshLayout.isLoadingMore()) {
            index++;
            getCourseType();
            return true;
        }
        return false;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The click position indexes courseList directly, since no header views are added here.
        CourseType courseType = courseList.get(i);
        Intent intent = new Intent(this, SubjectInfoActivity.class);
        intent.putExtra("courseTypeId", courseType.getIdStr());
        startActivity(intent);
    }
}
