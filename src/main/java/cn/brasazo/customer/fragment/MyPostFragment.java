/*
 * Shows a paged, pull-to-refresh list of the current user's forum posts of one type, and on a row
 * tap opens the post or, for type "3", an audit popup. initView reads type from the arguments,
 * gives it to the adapter, fetches page 0 and installs a delegate that resets or advances index
 * before each getData call. onRequestFinished fills list, clearing it first for page 0. The
 * delegate, the tap listener and the reply handler all share list, index and type.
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
import cn.brasazo.customer.adapter.MyPostAdapter;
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
 *  我的帖子
 */
@SuppressLint("ValidFragment")
public class MyPostFragment extends BaseFragment {

    private BGARefreshLayout mBGARefreshLayout;
    private MyPostAdapter adapter;
    /**
     * The adapter's own data list; replies change it in place, so it must stay the same object.
     */
    private List<ForumPost> list;
    /**
     * Read from the arguments the constructor sets, so an instance the system recreates has it too;
     * sent as the request type, passed to the adapter, and the value "3" makes row taps open the
     * audit popup.
     */
    private String type;
    /**
     * Zero-based page sent with each request; a reply for page 0 clears list first.
     */
    private int index = 0;
    /**
     * Sent as a string; each page holds up to 20 posts.
     */
    private String pageSize = "20";

    /**
     * Public no-argument form lets the framework recreate the fragment, after which its saved
     * arguments are restored.
     */
    public MyPostFragment() {
    }

    /**
     * Stores type in the arguments for initView to read.
     */
    public MyPostFragment(String type) {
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

        RefreshLayoutUtils.getInstance().init(getActivity(), mBGARefreshLayout, true);
        list = new ArrayList<>();
        // The adapter also receives type, so rows can be drawn per type.
        adapter = new MyPostAdapter(getActivity(), list, R.layout.item_post,type);
        mListView.setAdapter(adapter);
        // The first page loads before the delegate is installed.
        getData();

        mBGARefreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                 // Pull-down restarts at page 0, so the reply replaces every row.
                 index = 0;
                getData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // Page advances before the request; true leaves loading on until onRequestFinished
                // ends it. Example: after page 0, index becomes 1 and its reply is appended as
                // rows 20 to 39.
                index ++;
                getData();
                return true;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight onto list, the adapter's data.
                ForumPost forumPost = list.get(position);

                if (forumPost != null){
                    // Type "3" shows the audit popup; other types open InvitationActivity with the
                    // post id and forum id.
                    if (type.equals("3")){
                        showPop(forumPost);
                    }else{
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
     * Requests page index of this user's posts of the current type; the reply arrives under
     * request code MY_FORUM_POST_INT.
     */
    private void getData(){
        HashMap<String, String> prames = new HashMap<>();
        prames.put("token", AppContext.getInstance().getToken());
        prames.put("index", ""+index);
        prames.put("pageSize", pageSize);
        prames.put("type",type);
        // rootKey is the simple class name, "ForumPost".
        prames.put("rootKey",ForumPost.class.getSimpleName());
        mRequestTask.addHttpPostRequest(HttpUrlUtils.MY_FORUM_POST_INT, HttpUrlUtils.MY_FORUM_POST_URL, prames, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.refresh_listview_layout;
    }

    @Override
    public void onRequestFinished(int requestCode, ResponseResult result) {
        super.onRequestFinished(requestCode, result);
        // A null result returns before the list or indicators change.
        if (result == null) return;

        if (requestCode == HttpUrlUtils.MY_FORUM_POST_INT){
            if (result.code==0){
                // The footer shows only while the server reports a next page; missing pageInfo
                // hides it.
                if (result.pageInfo != null && result.pageInfo.hasNextPage){
                    mBGARefreshLayout.setIsShowLoadingMoreView(true);
                }else{
                    mBGARefreshLayout.setIsShowLoadingMoreView(false);
                }

                List tempList = result.objectList;
                // Example: after a pull-down, the old rows are cleared and the new page of up to
                // 20 is shown.
                if (index == 0) list.clear();
                list.addAll(tempList);
                adapter.notifyDataSetChanged();
            }else{
                ToastUtils.showToastLong(result.msg+"");
                // A failed next page is asked for again on the next load-more.
                if (index > 0) index--;
            }

            // Both indicators end after every reply to MY_FORUM_POST_INT, successful or not.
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
        final PopupWindow popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent)); // 这样设置点击弹窗提醒框之外之后窗口就会消失
        popupWindow.setOutsideTouchable(true);
        // Full-width popup placed at the bottom of the screen.
        popupWindow.showAtLocation(LayoutInflater.from(getActivity()).inflate(R.layout.refresh_listview_layout, null), Gravity.BOTTOM, 0, 0);
        // Halves the activity window's opacity while the popup is open; onDismiss restores 1, so
        // each button calls dismiss first.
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
                // Dismissing first brings the window back to full opacity before the next screen
                // opens.
                popupWindow.dismiss();

                Intent intent = new Intent(getActivity(), InvitationEvaluaActivity.class);
                // The next screen gets the post's forum id, subject and message.
                intent.putExtra(BasePamas.FORUMID,forumPost.getForumId());
                intent.putExtra("title",forumPost.getSubject());
                intent.putExtra("content",forumPost.getMessage());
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
                // Only a fixed string resource is shown; no request is sent.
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
