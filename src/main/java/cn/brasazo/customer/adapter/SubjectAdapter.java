/*
 * Binds each CourseType row to an image, a name and a title; taps are left to the hosting screen.
 * The image is the first comma-separated entry of picUrl, falling back to iconUrl when picUrl is
 * null or empty.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brasazo.customer.bean.CourseType;

import com.garvodor.ZhongYiTrain.R;

import java.util.List;

import org.brasazo.ones.base.adapter.BaseAdapter;
import org.brasazo.ones.base.adapter.ViewHolder;

/**
 * 科目列表：图片、名称、标题。点击由所在页面处理。
 */
public class SubjectAdapter extends BaseAdapter<CourseType> {

    private Context context;
    private List<CourseType> list;

    public SubjectAdapter(Context context, List<CourseType> list, int layoutResId) {
        super(context, list, layoutResId);
        this.context = context;
        this.list = list;
    }

    @Override
    public void setViewData(ViewHolder holder, int position) {
        ImageView mImg = holder.findView(R.id.iv_subject_img);
        TextView mName = holder.findView(R.id.tv_subject_name);
        TextView mTitle = holder.findView(R.id.tv_subject_title);
        CourseType courseType = list.get(position);
        // A null entry returns before any view or image load is set for that row.
        if (courseType == null) return;
        // picUrl 可能是逗号分隔的多张图片，列表只取第一张
        String picUrl = !TextUtils.isEmpty(courseType.getPicUrl()) ? courseType.getPicUrl().split(",")[0] : courseType.getIconUrl();
        // R.drawable.image_default is passed to the loader along with the URL resolved by the base
        // adapter's getImgUrl.
        mGlideUtils.loadImage(getImgUrl(picUrl), context, mImg, 0.1f, R.drawable.image_default);
        mName.setText(TextUtils.isEmpty(courseType.getName()) ? "" : courseType.getName());
        mTitle.setText(TextUtils.isEmpty(courseType.getTitle()) ? "" : courseType.getTitle());
    }
}
