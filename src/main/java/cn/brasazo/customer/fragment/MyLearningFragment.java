/*
 * Shows a paged, pull-to-refresh list of the user's learning items, either course categories (type
 * 0) or courses (type 1). initViews reads type, binds courseList to the adapter, makes this
 * fragment the refresh delegate and fetches page 0. The delegate methods set index and call
 * getLearningList, and onRequestFinished fills the list. A favorite toggle reported by the adapter
 * through onFavoriteChanged sends a favorite request, and a successful answer reloads the list
 * from page 0.
 */
package cn.brasazo.customer.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.adapter.LearningCourseForTypeAdapter;
import cn.brasazo.customer.adapter.MyLearningAdapter;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.CourseInfo;
import cn.brasazo.customer.bean.CourseType;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.utils.RefreshLayoutUtils;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.brasazo.ones.base.dataBean.BaseObject;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.fragment.BaseFragment;
import org.brasazo.ones.base.utils.ToastUtils;

/**
 * 我的学习
 */
public class MyLearningFragment extends BaseFragment implements
        BGARefreshLayout.BGARefreshLayoutDelegate, LearningCourseForTypeAdapter.OnFavoriteChangedListener {

    private BGARefreshLayout mBGARefreshLayout;
    /**
     * Shared with the adapter and changed in place; replies add to or clear it, then notify the
     * adapter.
     */
    private List<BaseObject> courseList;
    private MyLearningAdapter adapter;
    /**
     * Zero-based page number; 0 makes the next reply clear the list first.
     */
    private int index = 0;
    /**
     * Ten rows per page.
     */
    private int pageSize = 10;

    private int type;//0：课程分类   1：课程

    /**
     * Public no-argument form lets the framework recreate the fragment and restore its arguments.
     */
    public MyLearningFragment() {
    }

    /**
     * type is kept in the arguments, so an instance the system recreates has it too.
     */
    @SuppressLint("ValidFragment")
    public MyLearningFragment(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }


    @Override
    protected void initView() {
        super.initView();
        initViews();
    }

    private void initViews() {
        // Without arguments (the no-argument constructor) type stays 0.
        if (getArguments() != null) type = getArguments().getInt("type");
        mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.mBGARefreshLayout);
        ListView mListView = (ListView) findViewById(R.id.listview);

        RefreshLayoutUtils.getInstance().init(getActivity(), mBGARefreshLayout, true);
        courseList = new ArrayList<>();
        // type is also given to the adapter, so rows are drawn for categories or courses to match
        // the request.
        adapter = new MyLearningAdapter(getActivity(), courseList, R.layout.item_learning_course_layout, type);
        // Makes the adapter report favorite toggles to onFavoriteChanged.
        adapter.setListener(this);
        mListView.setAdapter(adapter);

        mBGARefreshLayout.setDelegate(this);
        getLearningList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.refresh_listview_layout;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-down restarts at page 0, so the reply clears the list.
        index = 0;
        getLearningList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Skips the request while the layout already reports loading more, so index advances once
        // per load. Returning true keeps the layout loading until the answer ends it.
        if (!refreshLayout.isLoadingMore()) {
            // Example: with pages 0 and 1 shown, index becomes 2 and that reply is appended.
            index++;
            getLearningList();
            return true;
        }
        return false;
    }

    /**
     * 学科信息
     */
    private void getLearningList() {
        // Type 0 requests course categories under code GET_LEARNING_COURSE_TYPE_INT and type 1
        // courses under code GET_LEARNING_COURSE_INT; any other type sends no request.
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("token", AppContext.getInstance().getToken());
        parmas.put("index", String.valueOf(index));
        parmas.put("pageSize", String.valueOf(pageSize));
        // Both request kinds send the class's simple name, "CourseType", as rootKey.
        parmas.put("rootKey", CourseType.class.getSimpleName());//CourseType

        if (type == 0) {
            addHttpPostRequest(HttpUrlUtils.GET_LEARNING_COURSE_TYPE_INT, HttpUrlUtils.GET_LEARNING_COURSE_TYPE_URL, parmas, this);
        } else if (type == 1) {
            addHttpPostRequest(HttpUrlUtils.GET_LEARNING_COURSE_INT, HttpUrlUtils.GET_LEARNING_COURSE_URL, parmas, this);
        }
    }

    /**
     * 收藏
     */
    private void setFavorite(CourseInfo courseInfo) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", AppContext.getInstance().getToken());
        // Only the course's id is sent with the token.
        params.put("courseId", String.valueOf(courseInfo.getIdStr()));
        mRequestTask.addHttpPostRequest(HttpUrlUtils.COURSE_FAVORITE_INT, HttpUrlUtils.COURSE_FAVORITE_URL, params, this);
    }

    @Override
    public void onRequestFinished(int requestCode, ResponseResult responseResult) {
        super.onRequestFinished(requestCode, responseResult);
        if (responseResult == null) return;
        switch (requestCode) {
            // Category and course replies are handled the same way; only the request code differs.
            case HttpUrlUtils.GET_LEARNING_COURSE_TYPE_INT:
                if (responseResult.code == 0) {
                    // The load-more footer is shown only while the server reports a next page.
                    if (responseResult.pageInfo != null && responseResult.pageInfo.hasNextPage) {
                        mBGARefreshLayout.setIsShowLoadingMoreView(true);
                    } else {
                        mBGARefreshLayout.setIsShowLoadingMoreView(false);
                    }
                    List tempCourses = responseResult.objectList;
                    // Page 0 replaces the list; later pages are appended.
                    if (index == 0) courseList.clear();
                    courseList.addAll(tempCourses);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToastLong(responseResult.msg + "");
                    // A failed next page is asked for again on the next load-more.
                    if (index > 0) index--;
                }

                RefreshLayoutUtils.getInstance().stop();
                mBGARefreshLayout.endRefreshing();
                // Both indicators end after every list reply, successful or not.
                mBGARefreshLayout.endLoadingMore();
                break;
            case HttpUrlUtils.GET_LEARNING_COURSE_INT:
                if (responseResult.code == 0) {
                    if (responseResult.pageInfo != null && responseResult.pageInfo.hasNextPage) {
                        mBGARefreshLayout.setIsShowLoadingMoreView(true);
                    } else {
                        mBGARefreshLayout.setIsShowLoadingMoreView(false);
                    }
                    List tempCourses = responseResult.objectList;
                    if (index == 0) courseList.clear();
                    courseList.addAll(tempCourses);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToastLong(responseResult.msg + "");
                    // Same rollback as for categories, so the failed page is requested again.
                    if (index > 0) index--;
                }

                RefreshLayoutUtils.getInstance().stop();
                mBGARefreshLayout.endRefreshing();
                mBGARefreshLayout.endLoadingMore();
                break;
            case HttpUrlUtils.COURSE_FAVORITE_INT:
                // On success the list is reloaded from page 0, so its reply replaces every row
                // with fresh data; on failure the list is left as it was.
                if (responseResult.code == 0) {
                    index = 0;
                    getLearningList();
                } else {
                    ToastUtils.showToastLong(responseResult.msg + "");
                }
                break;
        }
    }

    @Override
    public void onFavoriteChanged(int position, CourseInfo courseInfo) {
        // Forwards only the course to setFavorite; the change shows once the reload that follows a
        // successful answer arrives.
        setFavorite(courseInfo);
    }
}
