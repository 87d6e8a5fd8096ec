/*
 * Binds each UserType to a single TextView showing its name, for the registration drop-down. A
 * null entry leaves the row's text as it was, and a null name shows as empty text.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.brasazo.customer.bean.UserType;

import com.garvodor.ZhongYiTrain.R;

import java.util.List;

import org.brasazo.ones.base.adapter.BaseAdapter;
import org.brasazo.ones.base.adapter.ViewHolder;

/**
 * 注册页用户类型下拉框：每行显示类型名称。
 */
public class UserTypeAdapter extends BaseAdapter<UserType> {

    /**
     * The same list held by the base adapter, read by position.
     */
    private List<UserType> list;

    public UserTypeAdapter(Context context, List<UserType> list, int layoutId) {
        super(context, list, layoutId);
        this.list = list;
    }

    @Override
    public void setViewData(ViewHolder viewHolder, int position) {
        TextView tvName = viewHolder.findView(R.id.tv_user_type);
        UserType userType = list.get(position);
        if (userType != null) {
            tvName.setText(userType.getName() == null ? "" : userType.getName());
        }
    }
}
