/*
 * Binds each CourseInfo row to a title and a favourite CheckBox, and hands favourite taps to a
 * caller-supplied OnFavoriteClickListener. Row taps are not handled here. On each tap the box is
 * reset from courseInfo.isIsFavorite(), so its checked state and label follow the bean. They
 * change only when that field changes and the row is bound again.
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

/**
 * 科目下的课程列表：课程名和收藏按钮。收藏点击交给监听者，行点击由所在页面处理。
 */
public class SubCourseAdapter extends BaseAdapter<CourseInfo> {

    /**
     * The same list that goes to the base adapter, read here by row position.
     */
    private List<CourseInfo> list;
    private OnFavoriteClickListener mListener;

    public SubCourseAdapter(Context context, List<CourseInfo> list, int layoutResId, OnFavoriteClickListener listener) {
        super(context, list, layoutResId);
        this.list = list;
        this.mListener = listener;
    }

    @Override
    public void setViewData(ViewHolder holder, final int position) {
        TextView mTitle = holder.findView(R.id.sub_course_title);
        final CheckBox mFavorite = holder.findView(R.id.sub_love_tv);
        final CourseInfo courseInfo = list.get(position);
        // A null entry returns before any view is touched, so the row keeps whatever title and
        // check state its views already had.
        if (courseInfo == null) return;
        // A null name shows as empty text rather than the string "null".
        mTitle.setText(courseInfo.getName() != null ? courseInfo.getName() : "");
        mFavorite.setChecked(courseInfo.isIsFavorite());
        mFavorite.setText(courseInfo.isIsFavorite() ? "已收藏" : "收藏");
        mFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 先恢复原状态，等服务器应答后由监听者更新
                mFavorite.setChecked(courseInfo.isIsFavorite());
                // With no listener a tap only restores the previous check state, so the box never
                // changes.
                if (mListener != null) {
                    mListener.OnFavoriteClick(mFavorite, courseInfo, position);
                }
            }
        });
    }

    /**
     * Receives the tapped CheckBox as itemView, the course bound to that row and its position in
     * the list.
     */
    public interface OnFavoriteClickListener {
        void OnFavoriteClick(View itemView, CourseInfo courseInfo, int position);
    }
}
