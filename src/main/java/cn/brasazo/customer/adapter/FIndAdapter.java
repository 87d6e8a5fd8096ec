/*
 * Binds community entries to cells. Each cell shows the entry's name and a round-cornered picture
 * loaded through the superclass's mGlideUtils. It also shows the entry's post count. When the
 * model at a position is null, none of the cell's views are set on that bind.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brasazo.customer.bean.CommunityModel;

import com.garvodor.ZhongYiTrain.R;

import java.util.List;

import org.brasazo.ones.base.adapter.BaseAdapter;
import org.brasazo.ones.base.adapter.ViewHolder;

public class FIndAdapter extends BaseAdapter<CommunityModel> {

    private Context context;
    private List<CommunityModel> list;

    public FIndAdapter(Context context, List<CommunityModel> list, int layoutId) {
        super(context, list, layoutId);
        this.list = list;
        this.context = context;
    }

    @Override
    public void setViewData(ViewHolder viewHolder, int position) {
        ImageView mImageView = viewHolder.findView(R.id.image_item);
        TextView mTitle = viewHolder.findView(R.id.title_tv);
        TextView leftBtn = viewHolder.findView(R.id.item_left);
        TextView mRight = viewHolder.findView(R.id.item_right);
        TextView mNum = viewHolder.findView(R.id.item_num);
        CommunityModel model = list.get(position);
        if (model != null) {

            // A null or empty name becomes an empty string, so the recycled title is cleared.
            mTitle.setText(!TextUtils.isEmpty(model.getName()) ? model.getName() : "");
            if (!TextUtils.isEmpty(model.getPicUrl())) {
                // The URL goes to the loader as it is, unlike the course adapters, which pass
                // theirs through getImgUrl first.
                mGlideUtils.loadRoundImage(model.getPicUrl(), context, mImageView, 20, R.drawable.image_default);
            } else {
                // No URL: the default drawable goes in directly instead of through the loader,
                // replacing a picture a recycled cell still shows.
                mImageView.setImageResource(R.drawable.image_default);
            }
            // String.valueOf turns the count into text; handing a bare int to setText would pick
            // the resource-id overload instead.
            mNum.setText(String.valueOf(model.getPostCount()));
        }
    }
}
