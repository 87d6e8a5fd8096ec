/*
 * Binds forum posts the user started (ForumPost). Each row shows the subject, message, reply
 * count, forum name and author avatar. It also splits the post's creation time into a date text, a
 * month name and a day number for a calendar-style badge. getMonth turns the month field into its
 * Chinese name. Every post must carry an author, because its avatar URL is read without a null
 * check.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.brasazo.customer.bean.ForumPost;

import com.garvodor.ZhongYiTrain.R;

import java.util.List;

import org.brasazo.ones.base.adapter.BaseAdapter;
import org.brasazo.ones.base.adapter.ViewHolder;
import org.brasazo.ones.base.utils.GlideUtils;
import org.brasazo.ones.base.widgets.CircleImageView;

public class MyLunchAdapter extends BaseAdapter<ForumPost> {
    private List<ForumPost> list;
    private Context context;

    public MyLunchAdapter(Context context, List<ForumPost> items, int layoutId) {
        super(context, items, layoutId);
        this.list = items;
        this.context = context;
    }

    @Override
    public void setViewData(ViewHolder holder, final int position) {
        // There is no empty-list guard, so position must be valid for list.
        ForumPost forumPost = list.get(position);
        View view = holder.findView(R.id.item_lunch_view);
        TextView day = (TextView) holder.findView(R.id.item_lunch_day_text);
        TextView month = (TextView) holder.findView(R.id.item_lunch_mouth_text);
        TextView title = (TextView) holder.findView(R.id.item_lunch_title);
        TextView content = (TextView) holder.findView(R.id.item_lunch_content);
        TextView date = (TextView) holder.findView(R.id.item_lunch_date_text);
        TextView comment = (TextView) holder.findView(R.id.item_lunch_comment_num);
        TextView forum = (TextView) holder.findView(R.id.item_lunch_forum_text);

        CircleImageView icon = (CircleImageView) holder.findView(R.id.item_lunch_icon);

        // Concatenation with "" turns null fields into the word null instead of throwing.
        title.setText("" + forumPost.getSubject());
        content.setText("" + forumPost.getMessage());
        comment.setText("" + forumPost.getReplyCount());
        if (position == 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        forum.setText("" + forumPost.getForumName());
        // This avatar is not cropped by the loader. The CircleImageView gives the round shape.
        GlideUtils.getInstance().loadImage(getImgUrl(forumPost.getAuthor().getHeadImgUrl()), context, icon, R.drawable.image_default);
        // The time is split at spaces, and the first part is split at hyphens. For a first part
        // "Y-07-15", the date view shows the whole first part, the month view shows
        // getMonth("07"), and the day view shows "15".
        if(!TextUtils.isEmpty(forumPost.getCreateTime())){
            String[] arr =   forumPost.getCreateTime().split(" ");
            // Text without a space, or a first part with fewer than three hyphen-separated fields,
            // leaves the three date views as they were.
            if(arr!=null&&arr.length>1){
                String[] dates = arr[0].split("-");
                if(dates.length>2){
                    date.setText(arr[0]);
                    month.setText(getMonth(dates[1]));
                    day.setText(dates[2]);
                }
            }
        }
    }

    /**
     * Accepts month numbers 1 to 12 with or without a leading zero, so "7" and "07" both give the
     * seventh month's name. Any other text, such as "13" or "", returns an empty string.
     */
    private String getMonth(String s) {
        String month = "";
        switch (s){
            case "01":
            case "1":
                month = "一月";
                break;
            case "02":
            case "2":
                month = "二月";
                break;
            case "03":
            case "3":
                month = "三月";
                break;
            case "04":
            case "4":
                month = "四月";
                break;
            case "05":
            case "5":
                month = "五月";
                break;
            case "06":
            case "6":
                month = "六月";
                break;
            case "07":
            case "7":
                month = "七月";
                break;
            case "08":
            case "8":
                month = "八月";
                break;
            case "09":
            case "9":
                month = "九月";
                break;
            case "10":
                month = "十月";
                break;
            case "11":
                month = "十一月";
                break;
            case "12":
                month = "十二月";
                break;
        }
        return month;
    }
}
