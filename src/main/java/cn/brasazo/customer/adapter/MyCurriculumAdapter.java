/*
 * Binds the user's own course evaluations (MineEvaluateModel) into rows. Each row shows the
 * creation time, the course type name, the reply count, and a title of the form "author: content".
 * The author comes from the evaluation's create user when present, or is the fixed word for "me"
 * when absent.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.brasazo.customer.bean.EvaluateModel;
import cn.brasazo.customer.bean.MineEvaluateModel;

import com.garvodor.ZhongYiTrain.R;

import java.util.List;

import org.brasazo.ones.base.adapter.BaseAdapter;
import org.brasazo.ones.base.adapter.ViewHolder;

public class MyCurriculumAdapter extends BaseAdapter<MineEvaluateModel> {
    private List<MineEvaluateModel> list;
    private Context context;

    public MyCurriculumAdapter(Context context, List<MineEvaluateModel> items, int layoutId) {
        super(context, items, layoutId);
        this.context = context;
        this.list = items;
    }

    @Override
    public void setViewData(ViewHolder holder, final int position) {
        TextView mTitle = (TextView) holder.findView(R.id.item_my_curriculum_title);
        TextView mContent = (TextView) holder.findView(R.id.item_my_curriculum_content);
        TextView mName = (TextView) holder.findView(R.id.item_my_curriculum_name);
        TextView mNum = (TextView) holder.findView(R.id.item_my_curriculum_num);
        TextView mDate = (TextView) holder.findView(R.id.item_my_curriculum_date);

        // An empty list or a null element leaves the row's views unchanged.
        if(list.size()==0)return;
        MineEvaluateModel mineEvaluateModel = list.get(position);
        if (mineEvaluateModel == null) return;
        EvaluateModel.CreateUserBean createUserBean = mineEvaluateModel.getCreateUser();
        mDate.setText(mineEvaluateModel.getCreateTime());
        // Concatenation with "" turns the value into text. A null name or count would show as the
        // word null.
        mName.setText(""+mineEvaluateModel.getCourseTypeName());
        mNum.setText(""+mineEvaluateModel.getReplyCount());
        if(createUserBean!=null){
            // For example, a creator named X with content Y produces "X: Y".
            mTitle.setText(String.format("%s: %s", createUserBean.getName(), mineEvaluateModel.getContent()));
        }else{
            // With no create user the author part is the fixed word for "me".
            mTitle.setText(String.format("%s: %s", "我", mineEvaluateModel.getContent()));
        }
    }
}
