/*
 * Shows CourseType elements in one of two modes, fixed for the whole adapter by the type given at
 * construction. With type 0, each element is a category row with a name and picture. With type 1,
 * each element is a group heading with a favourite box and a nested ListView of its courses,
 * driven by a LearningCourseForTypeAdapter. Every element must be a CourseType because both modes
 * cast without checking. Taps in either mode open SubjectInfoActivity for the element's course
 * type. A helper sizes a ListView to the total height of its children.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.brasazo.customer.bean.CourseInfo;
import cn.brasazo.customer.bean.CourseType;
import cn.brasazo.customer.ui.SubjectInfoActivity;

import com.garvodor.ZhongYiTrain.R;

import java.util.List;

import org.brasazo.ones.base.adapter.BaseAdapter;
import org.brasazo.ones.base.adapter.ViewHolder;
import org.brasazo.ones.base.dataBean.BaseObject;

public class MyLearningAdapter extends BaseAdapter<BaseObject> {
    private List<BaseObject> list;
    private Context context;
    /**
     * Fixed at construction. It selects the branch for every row and is also passed on as the
     * "type" extra.
     */
    private int type;
    /**
     * Handed to each nested adapter created in type 1 binds. Set it before rows are bound, because
     * nested adapters created earlier keep the old value.
     */
    private LearningCourseForTypeAdapter.OnFavoriteChangedListener listener;

    public MyLearningAdapter(Context context, List<BaseObject> items, int layoutId, int type) {
        super(context, items, layoutId);
        this.type = type;
        this.list = items;
        this.context = context;
    }

    public void setListener(LearningCourseForTypeAdapter.OnFavoriteChangedListener listener) {
        this.listener = listener;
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
        ListView course_list = (ListView) holder.findView(R.id.course_list);
        if (position == 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        // An empty list leaves only the header toggle done.
        if (list.size() == 0) return;
        // The mode comes from type, not from each element's class, so the whole list must suit the
        // chosen mode.
        if (type == 0) {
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
            // An empty picture URL uses the default drawable without calling the loader.
            if (TextUtils.isEmpty(courseType.getPicUrl())) {
                icon.setImageResource(R.drawable.image_default);
            } else {
                mGlideUtils.loadImage(courseType.getPicUrl(), context, icon, 0.1f, R.drawable.image_default);
            }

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

        } else if (type == 1) {
            loveTv.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
            // In type 1 the single-course area is hidden, and the nested course list shown below
            // takes its place.
            course_layout.setVisibility(View.GONE);
            final CourseType courseType = (CourseType) list.get(position);
            final List<CourseInfo> courses = courseType.getCourses();
            if(courseType==null)return;
            // A category with no course list shows no nested list for this bind.
            if(courses==null)return;

            nameTv.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);

            String name = "";
            if (!TextUtils.isEmpty(courseType.getName())) {
                name = courseType.getName();
            }
            nameTv.setText(name);

            // A new nested adapter is built on every bind, so the nested rows always reflect this
            // element's current courses.
            LearningCourseForTypeAdapter adapter = new LearningCourseForTypeAdapter(context, courses, R.layout.item_learning_course_item_layout);
            adapter.setListener(listener);
            course_list.setAdapter(adapter);
            course_list.setVisibility(View.VISIBLE);

            // The box shows the category's stored favourite flag. No click listener is attached to
            // it in this mode.
            loveTv.setChecked(courseType.isIsFavorite());

            // The inner position parameter hides the outer one. Any course tapped in the group
            // opens the group's own courseTypeId, not a per-course id.
            course_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, SubjectInfoActivity.class);
                    intent.putExtra("courseTypeId", courseType.getIdStr());
                    intent.putExtra("type", type);
                    intent.putExtra("check", true);
                    context.startActivity(intent);
                }
            });

        }

    }

    /**
     * 算确定高
     */
    public void setListViewHeightBasedOnChildren(ListView courseListView) {
        // 1.获取listview的适配器
        ListAdapter courseAdapter = courseListView.getAdapter();
        // Without an adapter, the ListView's height is left unchanged.
        if (courseAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Each child is built fresh by getView with no reused view, so measuring does not disturb
        // the rows on screen.
        for (int i = 0; i < courseAdapter.getCount(); i++) {
            View listItem = courseAdapter.getView(i, null, courseListView);
            // measure(0, 0) passes MeasureSpec UNSPECIFIED with size 0 for both axes, so each
            // child reports its natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = courseListView.getLayoutParams();
        // Dividers come only between items. For example, three items of 50, 60 and 70 px with a 2
        // px divider give 180 + 2 × 2 = 184 px.
        params.height = totalHeight + (courseListView.getDividerHeight() * (courseAdapter
                .getCount() - 1));
        courseListView.setLayoutParams(params);
    }
}
