/*
 * Binds course rows, showing each course's name and a favourite checkbox whose state and label
 * both come from isIsFavorite. A click on the checkbox is passed to the OnFavClickListener given
 * in the constructor, with the row position and the course. setData swaps in a new list and
 * redraws.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.brasazo.customer.bean.CourseInfo;

import com.garvodor.ZhongYiTrain.R;

import java.util.List;

import org.brasazo.ones.base.adapter.BaseAdapter;
import org.brasazo.ones.base.adapter.ViewHolder;

public class CourseAdapter extends BaseAdapter<CourseInfo> {

    private Context context;
    private List<CourseInfo> list;
    private String type;
    private OnFavClickListener mOnFavClickListener;


    public CourseAdapter(Context context, List<CourseInfo> data, OnFavClickListener listener, int layoutID) {
        super(context, data, layoutID);
        this.context = context;
        list = data;
        mOnFavClickListener = listener;
    }

    /**
     * Rows bound after this call read from mList through the list field, followed by a full
     * notifyDataSetChanged.
     */
    public void setData(String type, List<CourseInfo> mList) {
        this.type = type;
        list = mList;
        this.notifyDataSetChanged();
    }

    @Override
    public void setViewData(ViewHolder holder, final int position) {
        TextView mTvTitle = holder.findView(R.id.tv_title);
        CheckBox mCbIsFav = holder.findView(R.id.cb_is_fav);

        if (list.get(position) instanceof CourseInfo) {
            final CourseInfo course = list.get(position);
            mTvTitle.setText("" + course.getName());
            // The check state and the label "已收藏" or "收藏" are both taken from the model. The click
            // below only reports the tap and does not write the toggled state back to course.
            mCbIsFav.setChecked(course.isIsFavorite());
            mCbIsFav.setText(course.isIsFavorite() ? "已收藏" : "收藏");
            mCbIsFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mOnFavClickListener) {
                        // The listener gets the position and the course captured at bind time.
                        mOnFavClickListener.onFavClicked(position,course);
                    }
                }
            });

        }
    }

    public interface OnFavClickListener {
        void onFavClicked(int pos,CourseInfo course);
    }

}
