/*
 * Shows a paged, pull-to-refresh list of the current user's forum posts of one type, and turns a
 * row tap into either opening the post or, for type "3", an audit popup. initView reads type,
 * binds list to the adapter and fetches page 0. It then installs a delegate that sets index before
 * each getData call. onRequestFinished replaces list for page 0 or appends to it for later pages,
 * then ends both refresh indicators. The delegate, the tap listener and the reply handler all
 * share index, type and list.
 */
package cn.brasazo.customer.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.adapter.MyLunchAdapter;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.bean.ForumPost;
import cn.brasazo.customer.ui.InvitationActivity;
import cn.brasazo.customer.ui.InvitationEvaluaActivity;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.utils.RefreshLayoutUtils;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.fragment.BaseFragment;
import org.brasazo.ones.base.utils.ToastUtils;

/**
 * 我发表的
 */
@SuppressLint("ValidFragment")
public class MyLaunchFragment extends BaseFragment {

    private BGARefreshLayout mBGARefreshLayout;
    private MyLunchAdapter adapter;
    /**
     * The same list object the adapter shows; replies change it in place and then call
     * notifyDataSetChanged, so it must not be reassigned after initView.
     */
    private List<ForumPost> list;
    /**
     * Sent as the "type" request field; the value "3" makes a row tap open the audit popup instead
     * of the post screen. Read from the arguments the constructor sets, so an instance the system
     * recreates has it too.
     */
    private String type = "0";
    /**
     * Zero-based page number sent with each request; 0 also tells onRequestFinished to clear list
     * before adding the reply.
     */
    private int index = 0;
    /**
     * Page size sent as a string, so each page holds up to 20 rows.
     */
    private String pageSize = "20";

    /**
     * Kept public with no parameters because the framework recreates fragments through such a
     * constructor and then restores their saved arguments.
     */
    public MyLaunchFragment() {
    }

    public MyLaunchFragment(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        setArguments(args);
    }

    @Override
    protected void initView() {
        super.initView();
        type = getArguments().getString("type");
        mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.mBGARefreshLayout);
        ListView mListView = (ListView) findViewById(R.id.listview);

        // The final true is passed on to the shared helper together with this fragment's refresh
        // layout.
        RefreshLayoutUtils.getInstance().init(getActivity(), mBGARefreshLayout, true);
        list = new ArrayList<>();
        adapter = new MyLunchAdapter(getActivity(), list, R.layout.item_launch);
        mListView.setAdapter(adapter);
        // The first page is requested here, before the delegate exists; all later loads go through
        // the delegate below.
        getData();


        mBGARefreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                // Pull-down goes back to page 0, so the reply clears the list instead of
                // appending.
                index = 0;
                getData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // The page is advanced before the request; true keeps the layout in its loading
                // state until onRequestFinished calls endLoadingMore. Example: with pages 0 and 1
                // shown, index becomes 2 and the reply is appended as rows 40 to 59.
                index++;
                getData();
                return true;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into list, the same list the adapter
                // draws.
                ForumPost forumPost = list.get(position);

                if (forumPost != null) {
                    // Type "3" shows the audit popup; any other type opens InvitationActivity with
                    // the post id and its forum id.
                    if (type.equals("3")) {
                        showPop(forumPost);
                    } else {
                        Intent intent = new Intent(getBaseActivity(), InvitationActivity.class);
                        intent.putExtra(BasePamas.PARENID, forumPost.getIdStr());
                        intent.putExtra(BasePamas.FORUMID, forumPost.getForumId());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Requests page index of this user's posts of the current type; the reply comes back to
     * onRequestFinished under request code MY_FORUM_POST_INT.
     */
    private void getData() {
        HashMap<String, String> prames = new HashMap<>();
        prames.put("token", AppContext.getInstance().getToken());
        prames.put("index", "" + index);
        prames.put("pageSize", pageSize);
        prames.put("type", type);
        // Sends the class's simple name, "ForumPost", as rootKey.
        prames.put("rootKey", ForumPost.class.getSimpleName());
        // Passing this routes the reply to onRequestFinished under MY_FORUM_POST_INT.
        mRequestTask.addHttpPostRequest(HttpUrlUtils.MY_FORUM_POST_INT, HttpUrlUtils.MY_FORUM_POST_URL, prames, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.refresh_listview_layout;
    }

    @Override
    public void onRequestFinished(int requestCode, ResponseResult result) {
        super.onRequestFinished(requestCode, result);
        // A null result returns before any list or indicator change.
        if (result == null) return;

        if (requestCode == HttpUrlUtils.MY_FORUM_POST_INT) {
            if (result.code == 0) {
                // The load-more footer stays visible only while the server reports a next page;
                // missing pageInfo hides it.
                if (result.pageInfo != null && result.pageInfo.hasNextPage) {
                    mBGARefreshLayout.setIsShowLoadingMoreView(true);
                } else {
                    mBGARefreshLayout.setIsShowLoadingMoreView(false);
                }

                List tempList = result.objectList;
                // Page 0 replaces the rows; a later page is appended. Example: after a pull-down,
                // 20 old rows are cleared and the new 20 shown.
                if (index == 0) list.clear();
                list.addAll(tempList);
                adapter.notifyDataSetChanged();
            } else {
                ToastUtils.showToastLong(result.msg + "");
                // A failed next page is asked for again on the next load-more.
                if (index > 0) index--;
            }

            // Both indicators are ended after every reply, successful or not, so whichever one was
            // running stops.
            mBGARefreshLayout.endRefreshing();
            mBGARefreshLayout.endLoadingMore();
        }
    }

    /**
     * 展示popupwindow
     */
    private void showPop(final ForumPost forumPost) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_audit_popupwindow, null);
        TextView redistributeButton = (TextView) contentView.findViewById(R.id.btn_redistribute);
        TextView reasonsButton = (TextView) contentView.findViewById(R.id.btn_reasons);
        TextView appealButton = (TextView) contentView.findViewById(R.id.btn_appeal);
        TextView cancelButton = (TextView) contentView.findViewById(R.id.btn_cancel);

        //设置一个宽高的popwindow
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent)); // 这样设置点击弹窗提醒框之外之后窗口就会消失
        popupWindow.setOutsideTouchable(true);
        // Full width, placed at the bottom of the screen.
        popupWindow.showAtLocation(LayoutInflater.from(getActivity()).inflate(R.layout.refresh_listview_layout, null), Gravity.BOTTOM, 0, 0);
        // Dims the whole activity window to half opacity while the popup is open; onDismiss sets
        // it back to 1, so every way out goes through dismiss.
        final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });

        //重新分配
        redistributeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first restores the window's opacity before the next screen starts.
                popupWindow.dismiss();

                Intent intent = new Intent(getActivity(), InvitationEvaluaActivity.class);
                // Passes the post's forum id, subject and message to the next screen.
                intent.putExtra(BasePamas.FORUMID, forumPost.getForumId());
                intent.putExtra("title", forumPost.getSubject());
                intent.putExtra("content", forumPost.getMessage());
                startActivity(intent);
            }
        });

        //不通过原因
        reasonsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Shows the post's approval message as a short toast.
                ToastUtils.showToastShort(forumPost.getApprovalMsg());
            }
        });

        //申诉
        appealButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Shows a fixed string resource; nothing is sent for this button.
                ToastUtils.showToastShort(getActivity().getResources().getString(R.string.operation_result));
            }
        });

        //取消
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

}
