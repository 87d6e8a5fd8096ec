/*
 * Shows the paged child messages under one parent message, whose id arrives as the "parentId"
 * extra, with pull-to-refresh and load-more. It posts to the same endpoint as MessageActivity but
 * adds parentId to each request. onRequestFinished replaces the list on page 0 and appends to it
 * otherwise. Tapping an item opens InvitationActivity with that item's id and the parent id.
 * Unlike MessageActivity, it has no broadcast receiver and does not step index back after a failed
 * page.
 */
package cn.brasazo.customer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.adapter.MessageAdapter;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.bean.Message;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.utils.RefreshLayoutUtils;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.brasazo.ones.base.activity.ActionBarActivity;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.utils.ToastUtils;

public class MessageListActivity extends ActionBarActivity {

    private MessageAdapter adapter;
    private List<Message> list;
    private BGARefreshLayout mBGARefreshLayout;
    private int index = 0;
    /**
     * Read once in onCreate and sent with every page request; it is also passed on as the forum id
     * when an item is opened.
     */
    private String parentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.refresh_listview_layout);
        setActionBarTitle(getResources().getString(R.string.message_list));
        // Read before initViews because the first request made there already includes it.
        parentId = getIntent().getStringExtra("parentId");
        initViews();
    }

    private void initViews() {
        mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.mBGARefreshLayout);
        ListView listView = (ListView) findViewById(R.id.listview);
        RefreshLayoutUtils.getInstance().init(this, mBGARefreshLayout, true);
        list = new ArrayList<>();
        // The first page is requested before the adapter is set; the adapter wraps the same list
        // that the reply fills.
        getMessageList();
        adapter = new MessageAdapter(this, list, R.layout.item_message_layout);
        listView.setAdapter(adapter);
        mBGARefreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
                // Refresh starts over at page 0, so the reply replaces the list.
                index = 0;
                getMessageList();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
                // Load-more asks for the next page; index stays advanced even if that page fails.
                index++;
                getMessageList();
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * Callback method to be invoked when an item in this AdapterView has
             * been clicked.
             * <p>
             * Implementers can call getItemAtPosition(position) if they need to access
             * the data associated with the selected item.
             *
             * @param parent   The AdapterView where the click happened.
             * @param view     The view within the AdapterView that was clicked
             * @param position The position of the view in the adapter.
             * @param id       The row id of the item that was clicked.
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item's id becomes the parent id for InvitationActivity, and this
                // screen's parentId is passed on as the forum id.
                Message message = list.get(position);
                if (message != null) {
                    Intent intent = new Intent(MessageListActivity.this, InvitationActivity.class);
                    intent.putExtra(BasePamas.PARENID, message.getIdStr());
                    intent.putExtra(BasePamas.FORUMID, parentId);
                    startActivity(intent);
                }
            }
        });
    }

    private void getMessageList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", AppContext.getInstance().getToken());
        map.put("index", "" + index);
        // Pages hold 20 items each, the same size MessageActivity uses.
        map.put("pageSize", "" + 20);
        // Prefixing "" sends the string "null" when no parentId extra was given.
        map.put("parentId", "" + parentId);
        map.put("rootKey", Message.class.getSimpleName());
        mRequestTask.addHttpPostRequest(HttpUrlUtils.GET_INDEX_INT, HttpUrlUtils.GET_INDEX_URL, map, this);
    }

    @Override
    public void onRequestFinished(int requestId, ResponseResult responseResult) {
        super.onRequestFinished(requestId, responseResult);
        // A null reply returns without touching the list, index or refresh state.
        if (null == responseResult) {
            return;
        }
        switch (requestId) {
            case HttpUrlUtils.GET_INDEX_INT: {
                if (responseResult.code == 0) {
                    // The load-more footer stays visible only while the server reports another
                    // page; missing page info hides it.
                    if (responseResult.pageInfo != null) {
                        if (responseResult.pageInfo.hasNextPage) {
                            mBGARefreshLayout.setIsShowLoadingMoreView(true);
                        } else {
                            mBGARefreshLayout.setIsShowLoadingMoreView(false);
                        }
                    } else {
                        mBGARefreshLayout.setIsShowLoadingMoreView(false);
                    }
                    List temp = responseResult.objectList;
                    // Page 0 replaces the list; later pages append to it.
                    if (index == 0) {
                        list.clear();
                    }
                    list.addAll(temp);
                    adapter.notifyDataSetChanged();
                } else {
                    // A failed page shows the server message, and index is not stepped back here.
                    ToastUtils.showToastLong("" + responseResult.msg);
                }
                // Both are ended because either gesture may have started the request.
                mBGARefreshLayout.endRefreshing();
                mBGARefreshLayout.endLoadingMore();
            }
            break;
        }

    }

    /**
     * Only calls super: nothing is registered in this activity, so there is nothing to release.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
