/*
 * Lists the user's favorited courses or course types in a paged pull-to-refresh list. The type
 * argument, read in initViews, chooses which request getCollectList sends and which branch of
 * onRequestFinished fills the shared courseList. Refresh resets the page index to 0 and load-more
 * advances it. A page-0 answer replaces the list, while later pages append to it. When the adapter
 * reports a favorite change, setFavorite sends the toggle request, and a success reloads from page
 * 0.
 */
package cn.brasazo.customer.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.adapter.MyCollectCourseAdapter;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.ContentCourse;
import cn.brasazo.customer.bean.CourseInfo;
import cn.brasazo.customer.bean.CourseType;
import cn.brasazo.customer.bean.CoursefavInfo;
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

@SuppressLint("ValidFragment")
public class MyCollectCourseFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate,
        MyCollectCourseAdapter.OnFavoriteChangedListener {
    private BGARefreshLayout mBGARefreshLayout;
    /**
     * Typed as BaseObject so it can hold either CourseType rows or ContentCourse rows; type
     * decides which kind fills it.
     */
    private List<BaseObject> courseList;
    private MyCollectCourseAdapter adapter;
    private ListView listView;
    /**
     * Zero-based page index. Refresh and a successful favorite toggle both reset it to 0.
     */
    private int index = 0;
    private int pageSize = 10;
    private int type;

    /**
     * No-argument form, used when the framework creates the fragment itself.
     */
    public MyCollectCourseFragment() {
    }

    /**
     * type 0 lists course types and type 1 lists courses. Any other value makes getCollectList
     * send no request. It is kept in the arguments, so an instance the system recreates has it too.
     */
    public MyCollectCourseFragment(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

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
        // type has to be read before the adapter is built, because the adapter receives it as its
        // row mode.
        type = getArguments().getInt("type");
        mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.mBGARefreshLayout);
        listView = (ListView) findViewById(R.id.listview);
        RefreshLayoutUtils.getInstance().init(getActivity(), mBGARefreshLayout, true);
        courseList = new ArrayList<>();
        // The load-more footer stays hidden until an answer reports that a next page exists.
        mBGARefreshLayout.setIsShowLoadingMoreView(false);
        mBGARefreshLayout.setDelegate(this);
        adapter = new MyCollectCourseAdapter(getActivity(), courseList, R.layout.item_collect_course_layout,type);
        adapter.setOnFavoriteChangedListener(this);
        listView.setAdapter(adapter);
        // Page 0 is requested once the list and the adapter exist.
        getCollectList();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // With index at 0, the answer clears the list before adding rows.
        index = 0;
        getCollectList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // The page index only advances when no load is already running, so a repeated trigger does
        // not skip a page. Returning true keeps the layout loading until the answer ends it.
        if (!bgaRefreshLayout.isLoadingMore()) {
            index++;
            getCollectList();
            return true;
        }
        return false;
    }


    private void getCollectList() {
        HashMap<String, String> params = new HashMap<>();
        // For example, on the second load-more after a refresh the map holds index "2" and
        // pageSize "10".
        params.put("token", AppContext.getInstance().getToken());
        params.put("index", String.valueOf(index));
        params.put("pageSize", String.valueOf(pageSize));
        // Each request code must match its case in onRequestFinished: GET_COURSETYPE_FAV_INT for
        // course types, GET_COURSET_FAV_INT for courses.
        if (type==0) {
            params.put("rootKey", CourseType.class.getSimpleName());
            addHttpPostRequest(HttpUrlUtils.GET_COURSETYPE_FAV_INT, HttpUrlUtils.GET_COURSETYPE_FAV_URL, params, this);
        }else if (type==1){
            params.put("rootKey", CoursefavInfo.class.getSimpleName());
            addHttpPostRequest(HttpUrlUtils.GET_COURSET_FAV_INT, HttpUrlUtils.GET_COURSE_FAV_URL, params, this);
        }
    }

    /**
     * One request, COURSE_FAVORITE_INT, serves both favoriting and unfavoriting. Its result is handled in
     * onRequestFinished.
     */
    private void setFavorite(CourseInfo courseInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AppContext.getInstance().getToken());
        // Only the token and the course id are sent.
        params.put("courseId", String.valueOf(courseInfo.getIdStr()));
        mRequestTask.addHttpPostRequest(HttpUrlUtils.COURSE_FAVORITE_INT, HttpUrlUtils.COURSE_FAVORITE_URL, params, this);
    }

    @Override
    public void onRequestFinished(int requestCode, ResponseResult responseResult) {
        super.onRequestFinished(requestCode, responseResult);
        if (responseResult == null) return;
        switch (requestCode) {
            case HttpUrlUtils.COURSE_FAVORITE_INT://收藏， 取消收藏
                if (responseResult.code == 0) {
                    // A toggle can add or remove rows, so the whole list is fetched again from
                    // page 0 rather than patched in place.
                    index = 0;
                    getCollectList();
                } else {
                    ToastUtils.showToastLong("" + responseResult.msg);
                }
                break;
            case HttpUrlUtils.GET_COURSET_FAV_INT://课程收藏列表
                if (responseResult.code == 0) {
                    // The footer shows only when pageInfo is present and reports a next page. A
                    // missing pageInfo hides it.
                    if (responseResult.pageInfo != null && responseResult.pageInfo.hasNextPage) {
                        mBGARefreshLayout.setIsShowLoadingMoreView(true);
                    } else {
                        mBGARefreshLayout.setIsShowLoadingMoreView(false);
                    }
                    List<CoursefavInfo> data = responseResult.objectList;
                    // Only page 0 clears the list; later pages add to what is already there.
                    if (index==0)courseList.clear();
                    if (data != null) {
                        for (int i = 0; i < data.size(); i++) {
                            CoursefavInfo parentInfo = data.get(i);
                            // Each favorite group is flattened into one row per course. Only a
                            // group's first row has showName true, and every row carries the
                            // group's idStr and name. A group with three courses gives rows with
                            // showName true, false, false.
                            List<CourseInfo> courseInfos = parentInfo.getCourses();
                            for (int j = 0; j < courseInfos.size(); j++) {
                                ContentCourse courseInfo = new ContentCourse();
                                courseInfo.showName = j == 0;
                                courseInfo.idStr = parentInfo.getIdStr();
                                courseInfo.name = parentInfo.getName();
                                courseInfo.courseInfo = courseInfos.get(j);
                                courseList.add(courseInfo);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToastLong("" + responseResult.msg);
                    // A failed next page is asked for again on the next load-more.
                    if (index > 0) index--;
                }
                // The refresh and load-more endings run after success and failure alike, so
                // neither the header nor the footer is left spinning.
                RefreshLayoutUtils.getInstance().stop();
                mBGARefreshLayout.endRefreshing();
                mBGARefreshLayout.endLoadingMore();
                break;
            case HttpUrlUtils.GET_COURSETYPE_FAV_INT://课程类型收藏列表
                if (responseResult.code == 0) {
                    if (responseResult.pageInfo != null && responseResult.pageInfo.hasNextPage) {
                        mBGARefreshLayout.setIsShowLoadingMoreView(true);
                    } else {
                        mBGARefreshLayout.setIsShowLoadingMoreView(false);
                    }
                    List<CourseType> data = responseResult.objectList;
                    if (index==0)courseList.clear();
                    // Course types are added one row each, in the order they arrive.
                    if (data != null) courseList.addAll(data);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToastLong("" + responseResult.msg);
                    // If page 2 fails, index drops back to 1, so the next load-more asks for page
                    // 2 again. A failed page 0 leaves index at 0.
                    if (index > 0) index--;
                }
                RefreshLayoutUtils.getInstance().stop();
                mBGARefreshLayout.endRefreshing();
                mBGARefreshLayout.endLoadingMore();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFavoriteChanged(int groupPos, CourseInfo info) {
        // groupPos is not used; only the course goes to setFavorite.
        setFavorite(info);
    }
}
