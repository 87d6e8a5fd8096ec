/*
 * Shows message threads as rows with the last replier's name, the reply time, the content and an
 * unread dot.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brasazo.customer.bean.Message;

import com.garvodor.ZhongYiTrain.R;

import java.util.List;

import org.brasazo.ones.base.adapter.BaseAdapter;
import org.brasazo.ones.base.adapter.ViewHolder;

public class MessageAdapter extends BaseAdapter<Message> {

    private List<Message> list;

    public MessageAdapter(Context context, List<Message> list, int layoutResId) {
        super(context, list, layoutResId);
        this.list = list;
    }

    @Override
    public void setViewData(ViewHolder holder, int position) {
        ImageView item_message_icon = (ImageView) holder.findView(R.id.item_message_icon);
        ImageView item_message_dot = (ImageView) holder.findView(R.id.item_message_dot);
        TextView item_message_name = (TextView) holder.findView(R.id.item_message_name);
        TextView item_message_date = (TextView) holder.findView(R.id.item_message_date);
        TextView item_message_content = (TextView) holder.findView(R.id.item_message_content);

        Message msg = list.get(position);
        // The message icon is hidden in every row.
        item_message_icon.setVisibility(View.GONE);
        // Both branches set the dot, so a recycled row does not keep the previous message's dot.
        if (msg.getNewMsg()) {
            item_message_dot.setVisibility(View.VISIBLE);
        } else {
            item_message_dot.setVisibility(View.GONE);
        }
        // Name and time come from the thread's last reply, not from its first post.
        item_message_name.setText(msg.getLastReplyUserName());
        item_message_date.setText(msg.getLastReplyTime());
        item_message_content.setText(msg.getContent());
    }

}
