/*
 * Fills each row of an unfinished-exam list from the ExamInfo at that position: title, completed
 * count, total score, pass mark and allowed attempts. The two count fields follow one rule. A
 * positive value is shown with its tip label visible. Zero or less shows 无限制 and makes the tip
 * invisible, though it still takes space.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.brasazo.customer.bean.ExamInfo;

import com.garvodor.ZhongYiTrain.R;

import java.util.List;

import org.brasazo.ones.base.adapter.BaseAdapter;
import org.brasazo.ones.base.adapter.ViewHolder;

public class ExamUnFinishListAdapter extends BaseAdapter<ExamInfo> {

    private Context context;
    private List<ExamInfo> list;
    private int type ;

    public ExamUnFinishListAdapter(Context context, List<ExamInfo> list, int layoutId,int type) {
        super(context, list, layoutId);
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public void setViewData(ViewHolder viewHolder, int position) {

        TextView tv_exam_title = viewHolder.findView(R.id.tv_exam_title);
        TextView tv_exam_count = viewHolder.findView(R.id.tv_exam_count);
        TextView tv_exam_count_tip = viewHolder.findView(R.id.tv_exam_count_tip);
        TextView tv_exam_times = viewHolder.findView(R.id.tv_exam_times);
        TextView tv_exam_times_tip = viewHolder.findView(R.id.tv_exam_times_tip);
        TextView tv_exam_total_score = viewHolder.findView(R.id.tv_exam_total_score);
        TextView tv_exam_pass_score = viewHolder.findView(R.id.tv_exam_pass_score);

        // Read from the list given to the constructor, so the position must lie inside it.
        final ExamInfo mExamInfo = list.get(position);

        if (TextUtils.isEmpty(mExamInfo.getName())) {
            tv_exam_title.setText("");
        } else {
            tv_exam_title.setText(mExamInfo.getName());//主题
        }

        //已完成考试次数
        tv_exam_count.setText(mExamInfo.getNumberOfTimes() > 0 ? mExamInfo.getNumberOfTimes() +"": "无限制");
        // Example: getNumberOfTimes() of 3 shows "3" with the tip visible; 0 shows 无限制 and makes
        // the tip invisible.
        tv_exam_count_tip.setVisibility(mExamInfo.getNumberOfTimes() > 0 ? View.VISIBLE : View.INVISIBLE);

        // Two decimals via %.2f, formatted in the default locale, so 60 shows as 60.00.
        tv_exam_total_score.setText(String.format("%.2f",mExamInfo.getTotalScore())); //总分
        if (mExamInfo.getTotalScore() > 0) {//总分
        }
        tv_exam_pass_score.setText(String.format("%.2f",mExamInfo.getPassMark())); //及格线

        //允许考试次数
        tv_exam_times.setText(mExamInfo.getTimes() > 0 ? mExamInfo.getTimes()+"" : "无限制");
        // Same rule for allowed attempts: getTimes() of -1 or 0 gives 无限制 and an invisible tip,
        // while 2 gives "2" with the tip shown.
        tv_exam_times_tip.setVisibility(mExamInfo.getTimes() > 0 ? View.VISIBLE : View.INVISIBLE);

    }
}
