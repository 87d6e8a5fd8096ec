/*
 * Shows a paged list of messages with pull-to-refresh and load-more, and reloads from the first
 * page when a new-message broadcast arrives. The refresh delegate and the receiver set index, and
 * getMessageList posts the request for that page. onRequestFinished replaces the list when index
 * is 0 and appends to it otherwise, then ends both refresh animations. index is shared by all of
 * these and is stepped back when a load-more page fails. Tapping an item opens MessageListActivity
 * for that message's id.
 */
package cn.brasazo.customer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.adapter.MessageAdapter;
import cn.brasazo.customer.app.AppContext;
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

public class MessageActivity extends ActionBarActivity {

    private ListView listView;
    private MessageAdapter adapter;
    private List<Message> list;
    private BGARefreshLayout mBGARefreshLayout;
    /**
     * Page number sent with each request; 0 marks a fresh load that replaces the list.
     */
    private int index = 0;
    private pushMessageReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.refresh_listview_layout);
        setActionBarTitle(getResources().getString(R.string.message));
        initViews();
        receiver = new pushMessageReceiver();
        IntentFilter filter = new IntentFilter("com.zhongyi.receive.message");
        // Registered here and unregistered in onDestroy, so broadcast reloads happen only while
        // this screen exists.
        registerReceiver(receiver,filter);
    }

    private void initViews() {
        mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.mBGARefreshLayout);
        listView = (ListView) findViewById(R.id.listview);
        RefreshLayoutUtils.getInstance().init(this, mBGARefreshLayout, true);
        list = new ArrayList<>();
        // The first page is requested before the adapter exists; the list object already exists,
        // so the adapter wraps the same list that the reply later fills.
        getMessageList();
        adapter = new MessageAdapter(this, list, R.layout.item_message_layout);
        listView.setAdapter(adapter);
        mBGARefreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
                index = 0;
                getMessageList();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
                // Advancing index before the request selects the next page; a failure steps it
                // back in onRequestFinished.
                index++;
                getMessageList();
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message message = list.get(position);
                if (message != null) {
                    Intent intent = new Intent();
                    // Prefixing "" makes a null id arrive as the string "null" rather than as a
                    // null extra.
                    intent.putExtra("parentId", "" + message.getIdStr());
                    intent.setClass(MessageActivity.this, MessageListActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void getMessageList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", AppContext.getInstance().getToken());
        map.put("index", "" + index);
        // Pages hold 20 items each.
        map.put("pageSize", "" + 20);
        map.put("rootKey", Message.class.getSimpleName());
        mRequestTask.addHttpPostRequest(HttpUrlUtils.GET_INDEX_INT, HttpUrlUtils.GET_INDEX_URL, map, this);
    }

    @Override
    public void onRequestFinished(int requestId, ResponseResult responseResult) {
        super.onRequestFinished(requestId, responseResult);
        if (null == responseResult) {
            // With no reply at all, a load-more page is given back. For example, index 2 drops to
            // 1, so the next load-more asks for page 2 again.
            if (index > 0) {
                index--;//加载更多失败，页码退回
            }
            // Both are ended because the request may have come from either gesture.
            mBGARefreshLayout.endRefreshing();
            mBGARefreshLayout.endLoadingMore();
            return;
        }
        switch (requestId) {
            case HttpUrlUtils.GET_INDEX_INT: {
                if (responseResult.code == 0) {
                    if (responseResult.pageInfo != null) {
                        // The load-more footer is shown only while the server reports another
                        // page; missing page info hides it.
                        if (responseResult.pageInfo.hasNextPage) {
                            mBGARefreshLayout.setIsShowLoadingMoreView(true);
                        } else {
                            mBGARefreshLayout.setIsShowLoadingMoreView(false);
                        }
                    } else {
                        mBGARefreshLayout.setIsShowLoadingMoreView(false);
                    }
                    List temp = responseResult.objectList;
                    // Page 0 replaces the list, so a refresh or a broadcast reload does not
                    // duplicate items; later pages append.
                    if (index == 0) {
                        list.clear();
                    }
                    list.addAll(temp);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToastLong("" + responseResult.msg);
                    // Same rollback as for a null reply, so the failed page can be requested
                    // again.
                    if (index > 0) {
                        index--;//加载更多失败，页码退回
                    }
                }
                mBGARefreshLayout.endRefreshing();
                mBGARefreshLayout.endLoadingMore();
            }
            break;
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
    public class pushMessageReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the new-message action triggers a reload; a null intent or any other action is
            // ignored.
            if (intent == null || !"com.zhongyi.receive.message".equals(intent.getAction())){
                return;
            }
            // Resetting to page 0 makes the reply replace the whole list.
            index = 0;
            getMessageList();
        }
    }
}
