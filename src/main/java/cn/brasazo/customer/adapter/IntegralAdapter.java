/*
 * Binds a points-history list: each row shows an Integral's content and its point value with a
 * plus sign in front.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.brasazo.customer.bean.Integral;

import com.garvodor.ZhongYiTrain.R;

import java.util.List;

import org.brasazo.ones.base.adapter.BaseAdapter;
import org.brasazo.ones.base.adapter.ViewHolder;

public class IntegralAdapter extends BaseAdapter<Integral> {

    private Context context;
    private List<Integral> list;


    public IntegralAdapter(Context context, List<Integral> list, int layoutId) {
        super(context, list, layoutId);
        this.context = context;
        this.list = list;
    }

    @Override
    public void setViewData(ViewHolder viewHolder, int position) {
        TextView mTitleContent = viewHolder.findView(R.id.tv_content);
        TextView mTitleTime = viewHolder.findView(R.id.tv_time);
        TextView mTitlePoint = viewHolder.findView(R.id.tv_point);
        View mLine = viewHolder.findView(R.id.view_line);
        // Taken from the constructor's list; a null entry leaves the row's texts unchanged.
        Integral integral = list.get(position);
        if (integral != null) {
            // Concatenating with "" gives text for any content value and "null" for a null one.
            mTitleContent.setText("" + integral.getContent());
            // The sign is added whatever the value, so a point value of 5 shows as "+5".
            mTitlePoint.setText("+" + integral.getPoint());

        }
    }
}
