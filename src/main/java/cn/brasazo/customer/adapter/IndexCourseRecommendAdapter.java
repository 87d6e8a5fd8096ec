/*
 * Binds recommended course types on the index screen. Each cell loads the type's picture, passed
 * through getImgUrl, with mGlideUtils and shows the type's name.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brasazo.customer.bean.CourseType;

import com.garvodor.ZhongYiTrain.R;

import java.util.List;

import org.brasazo.ones.base.adapter.BaseAdapter;
import org.brasazo.ones.base.adapter.ViewHolder;

public class IndexCourseRecommendAdapter extends BaseAdapter<CourseType> {
    private Context context;
    private List<CourseType> list;

    public IndexCourseRecommendAdapter(Context context, List<CourseType> list, int layoutId) {
        super(context, list, layoutId);
        this.context = context;
        this.list = list;
    }

    @Override
    public void setViewData(ViewHolder viewHolder, int position) {
        ImageView iv_img = viewHolder.findView(R.id.iv_img);
        TextView tv_name = viewHolder.findView(R.id.tv_name);
        CourseType course = list.get(position);
        // The picture URL is not checked for empty here; 0.1f and image_default go to the loader
        // along with the URL that getImgUrl builds.
        mGlideUtils.loadImage(getImgUrl(course.getPicUrl()), context, iv_img, 0.1f, R.drawable.image_default);
        // Concatenating with "" means a null name shows as the text "null" instead of throwing.
        tv_name.setText("" + course.getName());
        tv_name.setVisibility(View.VISIBLE);
    }
}
