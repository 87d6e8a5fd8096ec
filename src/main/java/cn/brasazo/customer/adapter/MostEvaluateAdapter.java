/*
 * Shows evaluations as rows with the author's avatar and name, the time, the content and a floor
 * label. An entry without an author is labeled as anonymous and gets the default avatar. Tapping
 * the avatar of a known author opens that author's profile.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.brasazo.customer.bean.EvaluateModel;
import cn.brasazo.customer.ui.PersonInfoOtherActivity;

import com.garvodor.ZhongYiTrain.R;

import java.util.List;

import org.brasazo.ones.base.adapter.BaseAdapter;
import org.brasazo.ones.base.adapter.ViewHolder;
import org.brasazo.ones.base.widgets.CircleImageView;

public class MostEvaluateAdapter extends BaseAdapter<EvaluateModel>{

    private Context context;
    private List<EvaluateModel> list;
    /**
     * These view fields are reassigned on every bind, so between binds they refer to the most
     * recently bound row.
     */
    private CircleImageView mAvImageView;
    private TextView mUserNameView;
    private TextView mTimeView;
    private TextView mContentView;
    private TextView mUserNumView;

    public MostEvaluateAdapter(Context context, List<EvaluateModel> list, int layoutResId) {
        super(context, list, layoutResId);
        this.list = list;
        this.context = context;
    }

    @Override
    public void setViewData(ViewHolder holder, int position) {
        mAvImageView = (CircleImageView) holder.findView(R.id.av);
        mUserNameView = (TextView) holder.findView(R.id.name);
        mTimeView = (TextView) holder.findView(com.lzy.ninegrid.R.id.time);
        mContentView = (TextView) holder.findView(R.id.content);
        mUserNumView = (TextView) holder.findView(R.id.num_user);

        if (list.get(position) == null) return;
        final EvaluateModel item = list.get(position);
        if (item == null) return;
        final EvaluateModel.CreateUserBean createUser = item.getCreateUser();
        if (createUser != null) {
            // An empty head image URL is passed as an empty string, with head_default as the
            // fallback drawable.
            mGlideUtils.loadImage(TextUtils.isEmpty(createUser.getHeadImgUrl()) ? "" : createUser.getHeadImgUrl(),
                    context, mAvImageView, 0.1f, R.drawable.head_default);
            mUserNameView.setText(createUser != null ? createUser.getName() : "");
            mAvImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PersonInfoOtherActivity.class);
                    // Passes the author's id string as "userid"; createUser is the author captured
                    // in this bind.
                    intent.putExtra("userid", createUser.getIdStr());
                    context.startActivity(intent);
                }
            });
        } else {
            mUserNameView.setText("匿名评价");
            mAvImageView.setImageResource(R.drawable.head_default);
            // A recycled row may still hold the previous author's profile listener.
            mAvImageView.setOnClickListener(null);
        }
        mTimeView.setText(item.getCreateTime());
        mContentView.setText(item.getContent() != null ? item.getContent() : "");
        // Position 0 is labeled 楼主, and any other position p gives p楼, so position 3 shows 3楼.
        mUserNumView.setText(position == 0 ? "楼主" : String.format("%s楼", position));
    }
}
