/*
 * Binds course-type icons and names on the index screen. The last cell gets the fixed course_more
 * icon when its name is 更多. Other cells load their icon URL through getImgUrl, or show
 * image_default_zy when that URL is empty.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brasazo.customer.bean.CourseType;

import com.garvodor.ZhongYiTrain.R;

import java.util.List;

import org.brasazo.ones.base.adapter.BaseAdapter;
import org.brasazo.ones.base.adapter.ViewHolder;

public class IndexCourseTypeAdapter  extends BaseAdapter<CourseType>{
    private Context context;
    private List<CourseType> list;

    public IndexCourseTypeAdapter(Context context, List<CourseType> list, int layoutId) {
        super(context, list, layoutId);
        this.context = context;
        this.list = list;
    }

    @Override
    public void setViewData(ViewHolder viewHolder, int position) {
        ImageView iv_img = viewHolder.findView(R.id.iv_img);
        TextView tv_name = viewHolder.findView(R.id.tv_name);
        CourseType course = list.get(position);
        // A null entry leaves the cell's icon and name as the recycled view had them.
        if (course!=null){
            // Both checks must hold: in a list of 8, only position 7 named 更多 gets the more icon,
            // while the same name at position 3 loads its own icon.
            if (position==list.size()-1&&"更多".equals(course.getName())){
                iv_img.setImageResource(R.drawable.course_more);
            }else{
                if(!TextUtils.isEmpty(course.getIconUrl())){
                    mGlideUtils.loadImage(getImgUrl(course.getIconUrl()), context, iv_img,0.1f,  R.drawable.image_default_zy);
                }else{
                    // The default is set directly, which replaces any icon a recycled cell still
                    // shows.
                    iv_img.setImageResource(R.drawable.image_default_zy);
                }
            }
            // Concatenation turns a null name into the text "null".
            tv_name.setText(""+course.getName());
            tv_name.setVisibility(View.VISIBLE);
        }
    }
}
