/*
 * Binds one list that mixes course categories (CourseType) and favourite course entries
 * (ContentCourse) into a single row layout, choosing the row's look from the class of each
 * element. Category rows show a name and picture. Course rows show an optional group name and
 * divider, the course title and a checked favourite box. Tapping either kind of row opens
 * SubjectInfoActivity with a course-type id, the adapter's type and check=true. Taps on the
 * favourite box are only passed to OnFavoriteChangedListener, so the caller must change the list
 * and refresh.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brasazo.customer.bean.ContentCourse;
import cn.brasazo.customer.bean.CourseInfo;
import cn.brasazo.customer.bean.CourseType;
import cn.brasazo.customer.ui.SubjectInfoActivity;

import com.garvodor.ZhongYiTrain.R;

import java.util.List;

import org.brasazo.ones.base.adapter.BaseAdapter;
import org.brasazo.ones.base.adapter.ViewHolder;
import org.brasazo.ones.base.dataBean.BaseObject;

public class MyCollectCourseAdapter extends BaseAdapter<BaseObject> {
    /**
     * The list reference given to the constructor, read directly in setViewData to pick and cast
     * each row's element.
     */
    private List<BaseObject> list;
    private Context context;
    /**
     * This value doesn't select the branch in this adapter. It is only passed on as the "type"
     * extra when a row is tapped.
     */
    private int type;
    /**
     * May stay null, in which case favourite box taps are ignored.
     */
    private OnFavoriteChangedListener mOnFavoriteChangedListener;


    public MyCollectCourseAdapter(Context context, List<BaseObject> items, int layoutId, int type) {
        super(context, items, layoutId);
        this.type = type;
        this.list = items;
        this.context = context;
    }

    public void setOnFavoriteChangedListener(OnFavoriteChangedListener listener) {
        this.mOnFavoriteChangedListener = listener;
    }

    @Override
    public void setViewData(ViewHolder holder, final int position) {
        View course_layout = holder.findView(R.id.course_layout);
        View view = holder.findView(R.id.item_collect_course_view);
        TextView title = (TextView) holder.findView(R.id.item_collect_course_title);
        TextView date = (TextView) holder.findView(R.id.item_collect_course_date);
        ImageView icon = (ImageView) holder.findView(R.id.item_collect_course_icon);
        TextView nameTv = (TextView) holder.findView(R.id.course_name_tv);
        View line = holder.findView(R.id.course_view_line);
        CheckBox loveTv = (CheckBox) holder.findView(R.id.sub_love_tv);

        // The header view is visible only on the first row, so it sits above the list once.
        if (position == 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        // An empty list leaves only the header toggle done.
        if (list.size() == 0) return;


        // Category row: the group name, divider and favourite box are hidden and the picture is
        // shown, because the same layout also serves course rows.
        if (list.get(position) instanceof CourseType) {
            nameTv.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            loveTv.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);

            final CourseType courseType = (CourseType) list.get(position);

            String titleStr = "";
            if (!TextUtils.isEmpty(courseType.getName())) {
                titleStr = courseType.getName();
            }
            title.setText(titleStr);
            // An empty picture URL shows the default drawable directly instead of going through
            // the loader.
            if(TextUtils.isEmpty(courseType.getPicUrl())){
                icon.setImageResource(R.drawable.image_default);
            }else{
                mGlideUtils.loadImage(courseType.getPicUrl(),context,icon,0.1f,R.drawable.image_default);
            }

            // The listener is set again on every bind because row views are reused. Each listener
            // captures this position's own category.
            course_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SubjectInfoActivity.class);
                    intent.putExtra("courseTypeId", courseType.getIdStr());
                    intent.putExtra("type", type);
                    intent.putExtra("check", true);
                    context.startActivity(intent);
                }
            });

        } else if (list.get(position) instanceof ContentCourse) {
            // Course row: this reverses the category row's visibility of the box and picture.
            loveTv.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
            final ContentCourse contentCourse = (ContentCourse) list.get(position);
            if (contentCourse == null) return;
            // showName decides per entry whether the group name and divider appear above this
            // course.
            if (contentCourse.showName) {
                nameTv.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
            } else {
                nameTv.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }

            String name = "";
            if (!TextUtils.isEmpty(contentCourse.name)) {
                name = contentCourse.name;
            }
            nameTv.setText(name);
            final CourseInfo courseInfo = contentCourse.courseInfo;
            // Without course info, the title and listeners are not bound for this row.
            if (courseInfo == null) return;
            // The box is always shown checked with the collected label. Unchecking is reported
            // only through the listener.
            loveTv.setChecked(true);
            loveTv.setText("已收藏");
            String titleStr = "";
            if (!TextUtils.isEmpty(courseInfo.getName())) {
                titleStr = courseInfo.getName();
            }
            title.setText(titleStr);
            course_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SubjectInfoActivity.class);
                    // The intent carries the course's course-type id, not a course id, so the tap
                    // opens the course's category.
                    intent.putExtra("courseTypeId", courseInfo.getCourseTypeId());
                    intent.putExtra("type", type);
                    intent.putExtra("check", true);
                    context.startActivity(intent);
                }
            });
            // CheckBox flips its own checked state before onClick runs. The listener gets the row
            // position and the course so the caller can update its data.
            loveTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnFavoriteChangedListener != null) {
                        mOnFavoriteChangedListener.onFavoriteChanged(position, courseInfo);
                    }
                }
            });

        }

    }

    /**
     * Implemented by the screen that owns the list; index is the adapter position of the tapped
     * row.
     */
    public interface OnFavoriteChangedListener {
        void onFavoriteChanged(int index, CourseInfo courseInfo);
    }
}
