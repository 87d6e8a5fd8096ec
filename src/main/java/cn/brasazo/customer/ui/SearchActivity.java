/*
 * Search screen with two modes: the label picked from a dropdown decides whether the keyword
 * queries subjects or courses. Results from each mode fill their own list and adapter, and the
 * matching adapter is set on a single ListView when its response arrives. Tapping the favourite
 * control on a course sends a request, and a successful reply re-runs the whole search to refresh
 * the list. Tapping a subject opens SubjectInfoActivity with that subject's id.
 */
package cn.brasazo.customer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.adapter.CourseAdapter;
import cn.brasazo.customer.adapter.SubjectAdapter;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.CourseInfo;
import cn.brasazo.customer.bean.CourseType;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.utils.RefreshLayoutUtils;
import cn.brasazo.customer.widgets.DropDownPopWindow;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.brasazo.ones.base.activity.NoActionBarActivity;
import org.brasazo.ones.base.adapter.BaseAdapter;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.utils.ToastUtils;
import org.brasazo.ones.base.widgets.EmptyView;

/**
 * @描述：搜索
 */
public class SearchActivity extends NoActionBarActivity implements TextView.OnEditorActionListener, AdapterView.OnItemClickListener, CourseAdapter.OnFavClickListener {
    private ImageView ivBack;
    private TextView tvSearchType;
    private ImageView ivSearch;
    private ListView lvSearch;
    private EditText etSearch;

    /**
     * Dropdown that writes the chosen label into tvSearchType. search() reads the mode back from
     * that text.
     */
    private DropDownPopWindow searchTypePop;
    private CourseAdapter mCourseAdapter;
    /**
     * The activity owns these lists and the adapters read them. They are cleared and refilled in
     * place, never replaced.
     */
    private List<CourseInfo> mCourseList;
    private SubjectAdapter mSubjectAdapter;
    private List<CourseType> mSubjectList;

    private EmptyView mEmptyView;

    private String searchType;

    /**
     * search() resets this to 0, and a response with index 0 clears its list first. Nothing here
     * raises it, so each response replaces the earlier results.
     */
    private int index = 0;
    /**
     * Each request asks for at most 10 rows.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_search);
        initViews();
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvSearchType =  (TextView) findViewById(R.id.tv_search_type);
        ivSearch = (ImageView) findViewById(R.id.iv_search);
        BGARefreshLayout mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.mBGARefreshLayout);
        lvSearch = (ListView) findViewById(R.id.lv_search);
        etSearch = (EditText) findViewById(R.id.et_search);

        mEmptyView = (EmptyView)findViewById(R.id.mEmptyView);
        // The ListView shows mEmptyView whenever the adapter is empty.
        lvSearch.setEmptyView(mEmptyView);
        mEmptyView.setVisibility(View.VISIBLE);

        ivBack.setOnClickListener(this);
        tvSearchType.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        etSearch.setOnEditorActionListener(this);
        lvSearch.setOnItemClickListener(this);

        //初始化下拉刷新
        RefreshLayoutUtils.getInstance().init(this, mBGARefreshLayout, true);
        mSubjectList = new ArrayList<>();
        mSubjectAdapter = new SubjectAdapter(this, mSubjectList, R.layout.item_all_subject);
        mCourseList = new ArrayList<>();
        mCourseAdapter = new CourseAdapter(this, mCourseList, this, R.layout.item_courses);

        // These labels must equal the strings compared in search(), or no request is sent.
        String[] items = {"科目","课程"};
        searchTypePop = DropDownPopWindow.getInstance(this);
        searchTypePop.setItems(items);
        searchTypePop.setListener(new DropDownPopWindow.IRListener() {
            @Override
            public void onItemClicked(int index, String label) {
                if (tvSearchType != null && !TextUtils.isEmpty(label)) {
                    tvSearchType.setText(label);
                }
            }
        });
    }

    private void search() {
        // A label that is neither of the two mode strings sends no request.
        searchType = tvSearchType.getText().toString();
        final String keyword = etSearch.getText().toString();
        // The keyword is not trimmed, so a keyword made only of spaces still searches.
        if(TextUtils.isEmpty(keyword)) {
            ToastUtils.showToastLong("请输入搜索关键字");
            return;
        }
        index = 0;
        if("科目".equals(searchType)) {
            searchSubject(keyword);
        }else if("课程".equals(searchType)){
            searchCourse(keyword);
        }
    }

    private void searchSubject(final String keyword) {
        HashMap<String,String> params = new HashMap<>();
        params.put("rootKey", CourseType.class.getSimpleName());
        params.put("name",keyword);
        params.put("index",String.valueOf(index));
        params.put("pageSize",String.valueOf(pageSize));

        // The subject search sends no token. The course search below does.
        addHttpPostRequest(HttpUrlUtils.GET_COURSE_TYPE_INT,HttpUrlUtils.GET_COURSE_TYPE,params,this);
    }

    private void searchCourse(final String keyword) {
        HashMap<String,String> params = new HashMap<>();
        params.put("rootKey", CourseInfo.class.getSimpleName());
        params.put("token", AppContext.getInstance().getToken());
        params.put("name", keyword);
        params.put("index",String.valueOf(index));
        params.put("pageSize",String.valueOf(pageSize));

        addHttpPostRequest(HttpUrlUtils.COURSE_LIST_CODE_INT,HttpUrlUtils.COURSE_LIST_URL,params,this);
    }

    @Override
    public void onRequestFinished(int requestId, ResponseResult result) {
        super.onRequestFinished(requestId, result);
        if (result == null) {
            return;
        }
        switch (requestId) {
            case HttpUrlUtils.GET_COURSE_TYPE_INT:
                if(index == 0) {
                    mSubjectList.clear();
                }
                // When type is false, the server message is shown, and the list was already
                // cleared above, so the empty view appears.
                if(result.type) {
                    if(result.objectList!=null) {
                        mSubjectList.addAll(result.objectList);
                    }
                }else {
                    ToastUtils.showToastLong(result.msg+"");
                }
                // Setting the adapter on every response switches the ListView to whichever mode
                // answered last.
                lvSearch.setAdapter(mSubjectAdapter);
                mSubjectAdapter.notifyDataSetChanged();
                if(mSubjectList != null && mSubjectList.size() > 0) {
                    mEmptyView.setVisibility(View.GONE);
                }else {
                    mEmptyView.setEmptyText("未搜索到内容");
                    mEmptyView.setVisibility(View.VISIBLE);
                }
                break;
            case HttpUrlUtils.COURSE_FAVORITE_INT:
                //收藏or取消收藏课程
                if (result.code == 0) {
                    // Re-running rereads the current label and keyword. If the box is now empty,
                    // only the "enter a keyword" toast appears.
                    search();

                    ToastUtils.showToastShort("操作成功");
                } else {
                    ToastUtils.showToastShort(result.msg+"");
                }
                break;
            case HttpUrlUtils.COURSE_LIST_CODE_INT:
                if(index == 0) {
                    mCourseList.clear();
                }
                if(result.type) {
                    if(result.objectList!=null) {
                        mCourseList.addAll(result.objectList);
                    }
                }else {
                    ToastUtils.showToastLong(result.msg+"");
                }
                lvSearch.setAdapter(mCourseAdapter);
                mCourseAdapter.notifyDataSetChanged();
                if(mCourseList != null && mCourseList.size() > 0) {
                    mEmptyView.setVisibility(View.GONE);
                }else {
                    mEmptyView.setEmptyText("未搜索到内容");
                    mEmptyView.setVisibility(View.VISIBLE);
                }

                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_search_type:
                if (searchTypePop != null) {
                    searchTypePop.show(tvSearchType);
                }
                break;
            case R.id.iv_search:
                search();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the keyboard's search action. Other actions are left to the
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
            return true;
        }
        return false;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //只区分科目和课程
        BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
        if(adapter instanceof SubjectAdapter) {
            // The position indexes mSubjectList directly, because SubjectAdapter is built over
            // that same list.
            CourseType subjectModel = mSubjectList.get(position);

            Intent intent =  new Intent(mContext, SubjectInfoActivity.class);
            Bundle bundle = new Bundle();
            // Passed to SubjectInfoActivity as a long under "courseTypeId".
            bundle.putLong("courseTypeId", subjectModel.getIdStr());
            intent.putExtras(bundle);
            startActivity(intent);
        }else if(adapter instanceof CourseAdapter ){

        }
    }

    @Override
    public void onFavClicked(int position, CourseInfo courseModel) {
        setFavorite(courseModel);
    }

    /**
     * Sends the token and courseId. The result is handled under COURSE_FAVORITE_INT in
     * onRequestFinished.
     */
    private void setFavorite(CourseInfo courseModel) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", AppContext.getInstance().getToken());
        params.put("courseId", String.valueOf(courseModel.getIdStr()));
        // COURSE_FAVORITE_INT is handled in onRequestFinished by re-running the search.
        mRequestTask.addHttpPostRequest(HttpUrlUtils.COURSE_FAVORITE_INT, HttpUrlUtils.COURSE_FAVORITE_URL, params, this);
    }
}
