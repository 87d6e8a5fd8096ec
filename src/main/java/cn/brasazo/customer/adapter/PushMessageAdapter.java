/*
 * Every row it binds shows the same fixed title, content and date texts. setViewData never reads
 * the item at position, so the strings in the list do not affect what each row shows.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.widget.TextView;

import com.garvodor.ZhongYiTrain.R;

import java.util.List;

import org.brasazo.ones.base.adapter.BaseAdapter;
import org.brasazo.ones.base.adapter.ViewHolder;

public class PushMessageAdapter extends BaseAdapter<String> {

    /**
     * The list is only handed to the base adapter. This class keeps no reference to it.
     */
    public PushMessageAdapter(Context context, List<String> list, int itemId) {
        super(context, list, itemId);
    }

    @Override
    public void setViewData(ViewHolder holder, int position) {
        TextView title = (TextView) holder.findView(R.id.item_push_message_title);
        TextView content = (TextView) holder.findView(R.id.item_push_message_content);
        TextView date = (TextView) holder.findView(R.id.item_push_message_date);

        // The same text is set whatever the position.
        title.setText("PS全套课程");
        content.setText("新的一年先建立一个小目标,新的一年先建立一个小目标,新的一年先建立一个小目标");
        date.setText("2月6号 11:10:55");
    }
}
