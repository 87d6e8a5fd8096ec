/*
 * Lists the courses of one type as rows with a title and a favorite checkbox, and forwards
 * checkbox taps to an OnFavoriteChangedListener. It extends the framework's BaseAdapter directly,
 * reusing rows through ViewHolder.getHolder and filling them in setViewData.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brasazo.customer.bean.CourseInfo;

import com.garvodor.ZhongYiTrain.R;

import java.util.List;

import org.brasazo.ones.base.adapter.ViewHolder;

public class LearningCourseForTypeAdapter extends BaseAdapter {

    private Context context;
    private List<CourseInfo> list;
    private int layoutResId;

    /**
     * Optional and set after construction through setListener; without it, taps on the favorite
     * box are ignored.
     */
    private OnFavoriteChangedListener listener;

    public LearningCourseForTypeAdapter(Context context, List<CourseInfo> list, int layoutResId) {
        this.layoutResId = layoutResId;
        this.context = context;
        this.list = list;
    }

    public void setListener(OnFavoriteChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an item's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.getHolder(convertView, context, layoutResId);
        // Binds only for a position inside the list; otherwise the holder's view is returned as it
        // was.
        if (position >= 0 && position < list.size()) {
            setViewData(viewHolder, position);
        }
        return viewHolder.getMyView();
    }

    public void setViewData(ViewHolder holder, final int position) {
        holder.findView(R.id.course_layout);
        ImageView item_collect_course_icon = (ImageView) holder.findView(R.id.item_collect_course_icon);
        TextView item_collect_course_title = (TextView) holder.findView(R.id.item_collect_course_title);
        final CheckBox cbFavorite = (CheckBox) holder.findView(R.id.sub_love_tv);

        final CourseInfo info = list.get(position);
        if (info == null) return;

        // The course icon is hidden in every row of this list.
        item_collect_course_icon.setVisibility(View.GONE);
        item_collect_course_title.setText(info.getName() + "");
        cbFavorite.setChecked(info.isIsFavorite());
        // The label follows the stored flag: 已收藏 when the course is a favorite, 收藏 otherwise.
        cbFavorite.setText(info.isIsFavorite() ? "已收藏" : "收藏");
        // Only reports the position and course; the adapter does not change info, so the row shows
        // the stored flag again the next time it is bound.
        cbFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFavoriteChanged(position, info);
                }
            }
        });
    }

    /**
     * Receives the row position and the course whose favorite box was tapped.
     */
    public interface OnFavoriteChangedListener {
        void onFavoriteChanged(int position, CourseInfo course);
    }
}
