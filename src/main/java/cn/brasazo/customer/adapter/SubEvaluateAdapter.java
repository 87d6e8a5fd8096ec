/*
 * Binds each EvaluateModel to a comment row: author avatar and name, time, content, an optional
 * latest-reply line and the reply count. Missing strings become empty text. A missing author shows
 * an anonymous label with the default avatar. The latest-reply line is hidden when there is no
 * reply content. Tapping a row starts MostEvaluateActivity with the tapped model passed as a
 * Parcelable extra under BasePamas.EVALUATE.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.bean.EvaluateModel;
import cn.brasazo.customer.ui.MostEvaluateActivity;

import com.garvodor.ZhongYiTrain.R;

import java.util.List;

import org.brasazo.ones.base.adapter.BaseAdapter;
import org.brasazo.ones.base.adapter.ViewHolder;
import org.brasazo.ones.base.widgets.CircleImageView;

/**
 * 科目评论列表：作者、时间、内容、最新回复和回复数。点击一行打开该评论的回复页。
 */
public class SubEvaluateAdapter extends BaseAdapter<EvaluateModel> {

    /**
     * Used both for image loading and for starting the reply activity, so it must be a context
     * that can call startActivity.
     */
    private Context context;
    private List<EvaluateModel> list;

    public SubEvaluateAdapter(Context context, List<EvaluateModel> list, int layoutResId) {
        super(context, list, layoutResId);
        this.context = context;
        this.list = list;
    }

    @Override
    public void setViewData(ViewHolder holder, int position) {
        CircleImageView mHead = holder.findView(R.id.evaluate_head);
        TextView mName = holder.findView(R.id.evaluate_name);
        TextView mTime = holder.findView(R.id.evaluate_time);
        TextView mContent = holder.findView(R.id.evaluate_content);
        TextView mLastReply = holder.findView(R.id.evaluate_last_reply);
        TextView mReplyCount = holder.findView(R.id.evaluate_reply_count);
        final EvaluateModel item = list.get(position);
        // A null entry returns before binding and before the click listener is set, so that row
        // keeps its earlier content and listener.
        if (item == null) return;
        EvaluateModel.CreateUserBean createUser = item.getCreateUser();
        if (createUser != null) {
            // mGlideUtils and getImgUrl come from the base adapter; the avatar URL is passed
            // through getImgUrl and R.drawable.head_default is handed over with it, the same
            // drawable the anonymous branch sets directly.
            mGlideUtils.loadImage(getImgUrl(createUser.getHeadImgUrl()), context, mHead, 0.1f, R.drawable.head_default);
            mName.setText(TextUtils.isEmpty(createUser.getName()) ? "" : createUser.getName());
        } else {
            mName.setText("匿名评价");
            // The avatar is set explicitly here so a reused row view does not keep an image loaded
            // for a different comment.
            mHead.setImageResource(R.drawable.head_default);
        }
        mTime.setText(TextUtils.isEmpty(item.getCreateTime()) ? "" : item.getCreateTime());
        mContent.setText(TextUtils.isEmpty(item.getContent()) ? "" : item.getContent());
        EvaluateModel.LastReplyBean lastReply = item.getLastReply();
        if (lastReply != null && !TextUtils.isEmpty(lastReply.getContent())) {
            // The reply author falls back to empty text when the user or the name is null; for
            // example a reply "同意" by "张三" shows "张三：同意", and one with no author shows "：同意".
            String replyName = lastReply.getCreateUser() != null && lastReply.getCreateUser().getName() != null ? lastReply.getCreateUser().getName() : "";
            mLastReply.setText(String.format("%s：%s", replyName, lastReply.getContent()));
            mLastReply.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so rows without a reply collapse instead of leaving a
            // blank line.
            mLastReply.setVisibility(View.GONE);
        }
        // The count is formatted with %s, so a count of 3 shows as "3条回复".
        mReplyCount.setText(String.format("%s条回复", item.getReplyCount()));
        holder.getMyView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MostEvaluateActivity.class);
                // The cast needs the runtime item to be Parcelable. A MineEvaluateModel item goes
                // through the same path and is rebuilt by its own CREATOR on the other side.
                intent.putExtra(BasePamas.EVALUATE, (Parcelable) item);
                context.startActivity(intent);
            }
        });
    }
}
