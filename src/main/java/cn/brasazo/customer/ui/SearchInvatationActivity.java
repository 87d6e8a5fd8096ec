/*
 * Searches forum posts by keyword, either by title or by creator, and shows the results page by
 * page in a pull-to-refresh list. A search can start from the search icon, the keyboard's search
 * key, a pull-down refresh or a load-more. Each of these goes through search(), which checks the
 * keyword and posts a request carrying the shared page counter index. onRequestFinished replaces
 * the list when index is 0 and appends to it otherwise, then stops the refresh indicators and
 * shows or hides the empty view. Tapping a result opens InvitationActivity for that post.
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
import cn.brasazo.customer.adapter.CommnuityFragmentAdaoter;
import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.bean.ForumModel;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.utils.RefreshLayoutUtils;
import cn.brasazo.customer.widgets.DropDownPopWindow;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.brasazo.ones.base.activity.NoActionBarActivity;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.utils.ToastUtils;
import org.brasazo.ones.base.widgets.EmptyView;

/**
 * 交流贴搜索界面
 */

public class SearchInvatationActivity extends NoActionBarActivity implements View.OnClickListener,
        TextView.OnEditorActionListener,
        AdapterView.OnItemClickListener,
        BGARefreshLayout.BGARefreshLayoutDelegate{

    /**
     * Search type codes sent as searchType. getKeyType picks one from the label text shown in
     * tvSearchType.
     */
    private static final int SC_TYPE_TITLE = 0;
    private static final int SC_TYPE_CREATE = 1;
    private TextView tvSearchType;
    private ImageView ivSearch;
    private EditText etSearch;
    private BGARefreshLayout mBGARefreshLayout;
    private ListView mListView;
    private ImageView mBackImage;

    private List<ForumModel> listCommu;
    private CommnuityFragmentAdaoter adapter;
    private DropDownPopWindow searchTypePop;
    private EmptyView mEmptyView;

    /**
     * Zero-based page number sent with every request. A new search resets it to 0, load-more
     * raises it, and a failed page lowers it again. For example, after the first page it is 0,
     * load-more sets it to 1, and a failure returns it to 0.
     */
    private int index = 0;
    /**
     * Rows requested per page.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_search_invatation);
        initView();
    }

    private void initView() {
        mBackImage= (ImageView) findViewById(R.id.iv_back);
        mBackImage.setOnClickListener(this);

        View searchV = findViewById(R.id.search_view);
        tvSearchType = (TextView) searchV.findViewById(R.id.tv_search_type);
        ivSearch = (ImageView) searchV.findViewById(R.id.iv_search);
        etSearch = (EditText) searchV.findViewById(R.id.et_search);

        mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.mBGARefreshLayout);
        mListView = (ListView) findViewById(R.id.lv_search);
        RefreshLayoutUtils.getInstance().init(this, mBGARefreshLayout, true);


        listCommu = new ArrayList<ForumModel>();
        adapter = new CommnuityFragmentAdaoter(this, listCommu, R.layout.item_cumm_layout);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(adapter);
        mBGARefreshLayout.setDelegate(this);
        mListView.setOnItemClickListener(this);
        mEmptyView=(EmptyView)findViewById(R.id.mEmptyView);
        mListView.setEmptyView(mEmptyView);
        // The empty view is shown from the start, so the blank list shows it before any search is
        // made.
        mEmptyView.setVisibility(View.VISIBLE);

        // This label also stores the search type: getKeyType reads it back, so these strings, the
        // popup items and the checks there must match.
        tvSearchType.setText("标题");
        tvSearchType.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        etSearch.setOnEditorActionListener(this);

        String[] items = {"标题", "创建人"};
         searchTypePop = DropDownPopWindow.getInstance(this);
        searchTypePop.setItems(items);
        // Picking an item only changes the label. The next search reads the type from the label.
        searchTypePop.setListener(new DropDownPopWindow.IRListener() {
            @Override
            public void onItemClicked(int position, String key) {
                if (tvSearchType != null && !TextUtils.isEmpty(key)) {
                    tvSearchType.setText(key);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // This is not chained with else, but the branches below match other views, so only one of
        // them runs.
        if (v == mBackImage){
            finish();
        }
        if (v == tvSearchType) {
            if (searchTypePop != null) {
                searchTypePop.show(tvSearchType);
            }
        } else if (v == ivSearch) {
            // The search icon starts a fresh search from page 0.
            index = 0;
            search();
        }
    }

    @Override
    public void onRequestFinished(int tag, ResponseResult result) {
        super.onRequestFinished(tag, result);
        if (result == null) {
            return;
        }
        // GET_SEARCH_INT is the tag searchContent sends, so only search responses reach this
        // block.
        if (tag == HttpUrlUtils.GET_SEARCH_INT){
            if (result.code==0){
                // The load-more footer is shown only when the server reports another page. A
                // missing pageInfo hides it.
                if (result.pageInfo != null && result.pageInfo.hasNextPage) {
                    mBGARefreshLayout.setIsShowLoadingMoreView(true);
                } else {
                    mBGARefreshLayout.setIsShowLoadingMoreView(false);
                }

                List models = result.objectList;
                // Page 0 means a new search, so earlier results are dropped. Later pages are
                // appended to them.
                if (index == 0) {
                    listCommu.clear();

                }
                // A response without a list adds nothing, as an empty list does.
                if (models != null) {
                    listCommu.addAll(models);
                }
                adapter.notifyDataSetChanged();
            }else{
                ToastUtils.showToastLong(""+result.msg);
                // 加载更多失败时退回页码，下次仍请求这一页
                if (index > 0) {
                    index--;
                }
            }
            // The indicators are stopped on success and on failure alike, so the list never stays
            // in a loading state.
            RefreshLayoutUtils.getInstance().stop();
            mBGARefreshLayout.endRefreshing();
            mBGARefreshLayout.endLoadingMore();

            // On failure the list is not cleared. If an earlier search found 10 rows and a new one
            // fails, those 10 rows stay and the empty view stays hidden.
            if (listCommu != null && listCommu.size() > 0) {
                mEmptyView.setVisibility(View.GONE);
            } else {
                mEmptyView.setEmptyText("未搜索到内容");
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes listCommu directly, because this class adds no header views to the
        // list.
        ForumModel forumModel = listCommu.get(position);

        Intent intent = new Intent(this, InvitationActivity.class);
        intent.putExtra(BasePamas.PARENID,  forumModel.getIdStr() );
        intent.putExtra(BasePamas.FORUMID,  forumModel.getForumId() );

        startActivity(intent);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-down reloads page 0 for the keyword currently in the box.
        index = 0;
        search();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The callback is ignored while a load is already running, so index is not advanced twice
        // for one page. True (a request went out) puts the layout into that loading state.
        if (!refreshLayout.isLoadingMore()) {
            index++;
            search();
            // With an empty keyword, search() only shows a toast, so false is returned and no
            // loading state starts.
            return !TextUtils.isEmpty(getKeyWord());
        }
        return false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is handled. Other actions return false so the default
        // handling goes on.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            index = 0;
            search();
            return true;
        }
        return false;
    }

    /**
     * Sends a request only for a non-empty keyword, then hides the keyboard. With an empty keyword
     * the keyboard stays open.
     */
    private void search() {
        if (TextUtils.isEmpty(getKeyWord())) {
            ToastUtils.showToastLong("请输入搜索关键字");
            return;
        }
        searchContent(getKeyWord(), getKeyType());

        if (etSearch != null) {
            hideKeyBoard(etSearch);
        }
    }

    /**
     * The text is trimmed, so a keyword made only of spaces counts as empty.
     */
    private String getKeyWord() {
        if (etSearch != null) {
            return etSearch.getText().toString().trim();
        }
        return "";
    }


    /**
     * Any label other than the two known ones falls back to a title search.
     */
    private int getKeyType() {
        String type = tvSearchType.getText().toString().trim();
        if ("标题".equals(type)) {
            return SC_TYPE_TITLE;
        }
        if ("创建人".equals(type)) {
            return SC_TYPE_CREATE;
        }
        return SC_TYPE_TITLE;
    }

    /**
     * 搜索文章
     */
    private void searchContent(String key, int type) {
        // The page comes from the index field, so callers must set index before a search reaches
        // this method.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("rootKey", ForumModel.class.getSimpleName());
        params.put("keyword", key);
        params.put("searchType", type + "");
        params.put("index", String.valueOf(index));
        params.put("pageSize", String.valueOf(pageSize));

        // The tag GET_SEARCH_INT is what routes the response into the search branch of
        // onRequestFinished.
        addHttpPostRequest(HttpUrlUtils.GET_SEARCH_INT, HttpUrlUtils.GET_SEARCH_URL, params, SearchInvatationActivity.this);
    }
}
