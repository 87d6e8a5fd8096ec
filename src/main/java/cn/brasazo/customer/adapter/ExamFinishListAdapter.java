/*
 * Fills each row of a finished-exam list from the ExamInfo at that position in the constructor's
 * list. For each visible row, setViewData looks up the row's text views in the holder. It then
 * sets the exam title, total score, pass mark, the signed-in user's name, completed count, score
 * and creation time.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.ExamInfo;

import com.garvodor.ZhongYiTrain.R;

import java.util.List;

import org.brasazo.ones.base.adapter.BaseAdapter;
import org.brasazo.ones.base.adapter.ViewHolder;

public class ExamFinishListAdapter extends BaseAdapter<ExamInfo> {

    private Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show on the next
     * bind.
     */
    private List<ExamInfo> list;
    private int type ;

    public ExamFinishListAdapter(Context context, List<ExamInfo> list, int layoutId,int type) {
        super(context, list, layoutId);
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public void setViewData(ViewHolder viewHolder, int position) {

        TextView tv_exam_title = viewHolder.findView(R.id.tv_exam_title);
        TextView tv_exam_count = viewHolder.findView(R.id.tv_exam_count);
        TextView create_time = viewHolder.findView(R.id.create_time);
        TextView tv_exam_times = viewHolder.findView(R.id.tv_exam_times);
        TextView tv_exam_times_tip = viewHolder.findView(R.id.tv_exam_times_tip);
        TextView tv_exam_total_score = viewHolder.findView(R.id.tv_exam_total_score);
        TextView tv_score = viewHolder.findView(R.id.tv_score);
        TextView tv_exam_pass_score = viewHolder.findView(R.id.tv_exam_pass_score);

        final ExamInfo mExamInfo = list.get(position);

        // A null or empty name is written as an empty string, so a recycled row does not keep the
        // previous exam's title.
        if (TextUtils.isEmpty(mExamInfo.getName())) {
            tv_exam_title.setText("");
        } else {
            tv_exam_title.setText(mExamInfo.getName());//主题
        }

        // %.2f gives two decimals, so a total of 85.5 shows as 85.50; with no Locale given, the
        // default locale picks the decimal mark.
        tv_exam_total_score.setText(String.format("%.2f",mExamInfo.getTotalScore())); //总分
        if (mExamInfo.getTotalScore() > 0) {//总分
        }
        tv_exam_pass_score.setText(String.format("%.2f",mExamInfo.getPassMark())); //及格线

        //用户名
        tv_exam_times.setText(AppContext.getInstance().getUserInfo().getName());
        // The times label gets the user's name, which is the same on every row. Its tip label is
        // visible only when getTimes() is positive, and INVISIBLE still keeps its space in the
        // layout.
        tv_exam_times_tip.setVisibility(mExamInfo.getTimes() > 0 ? View.VISIBLE : View.INVISIBLE);

        //已完成考试次数
        tv_exam_count.setText(mExamInfo.getNumberOfTimes() + "");
        //考试分数
        tv_score.setText(mExamInfo.getScore() + "");

        //考试时间
        create_time.setText(mExamInfo.getCreateTime());
    }
}
