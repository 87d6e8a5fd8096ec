/*
 * Shows exam or test entries as rows with a title, an image, a duration and course text, and picks
 * each row's action area from the type fixed at construction. The same type applies to every row:
 * finished types show the result block, pending types show a start button, and any other value
 * shows neither.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.bean.ExamInfo;

import com.garvodor.ZhongYiTrain.R;

import java.util.List;

import org.brasazo.ones.base.adapter.BaseAdapter;
import org.brasazo.ones.base.adapter.ViewHolder;

public class MsgTestAdapter extends BaseAdapter<ExamInfo>{

    private Context context;
    private List<ExamInfo> list;
    /**
     * Compared against the BasePamas test and exam constants; it is set once in the constructor.
     */
    private int type;


    public MsgTestAdapter(Context context, List<ExamInfo> list, int layoutResId, int type) {
        super(context, list, layoutResId);
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public void setViewData(ViewHolder holder, int position) {
        //标题
        TextView msg_test_title = (TextView) holder.findView(R.id.msg_test_title);
        //图片
        ImageView msg_test_image = (ImageView) holder.findView(R.id.msg_test_image);
        //名称
        TextView msg_test_mingc = (TextView) holder.findView(R.id.msg_test_mingc);
        //格式
        TextView msg_test_ge = (TextView) holder.findView(R.id.msg_test_ge);
        //考试时长
        TextView msg_test_time = (TextView) holder.findView(R.id.msg_test_time);
        //去考试
        TextView msg_test_btn = (TextView) holder.findView(R.id.msg_test_btn);
        //完成考试
        RelativeLayout msg_test_finish_layout = (RelativeLayout) holder.findView(R.id.msg_test_finish_layout);
        TextView msg_test_grade = (TextView) holder.findView(R.id.msg_test_grade);
        //#分
        TextView msg_test_fen = (TextView) holder.findView(R.id.msg_test_fen);

        ExamInfo item = list.get(position);
        // A null or empty name gives an empty title.
        if (TextUtils.isEmpty(item.getName())) {
            msg_test_title.setText("");
        } else {
            msg_test_title.setText(item.getName());
        }
        // The image URL comes from getImgUrl applied to the exam name, with image_default_zy as
        // the fallback drawable.
        mGlideUtils.loadImage(getImgUrl(item.getName()), context, msg_test_image, 0.1f, R.drawable.image_default_zy);
        // Durations above zero are shown in minutes, so 30 gives 考试时长：30分钟; zero or less shows
        // 不限时间.
        msg_test_time.setText("考试时长：" + (item.getTimes() > 0 ? item.getTimes() + "分钟" : "不限时间"));
        // The format line and the course line both show the exam name.
        msg_test_ge.setText("授课格式：" + item.getName());
        msg_test_mingc.setText("针对课程：" + item.getName());

        // A finished test or exam shows the result block and hides the button.
        if (this.type == BasePamas.TESTTYPEFINISH) {
            msg_test_finish_layout.setVisibility(View.VISIBLE);
            msg_test_btn.setVisibility(View.GONE);
        } else if (this.type == BasePamas.TEST_TYPE) {
            msg_test_finish_layout.setVisibility(View.GONE);
            msg_test_btn.setVisibility(View.VISIBLE);
            msg_test_btn.setText("去测试");
        } else if (this.type == BasePamas.EXAMTYPEFINISH) {
            msg_test_finish_layout.setVisibility(View.VISIBLE);
            msg_test_btn.setVisibility(View.GONE);
        } else if (this.type == BasePamas.EXAM_TYPE) {
            msg_test_finish_layout.setVisibility(View.GONE);
            msg_test_btn.setVisibility(View.VISIBLE);
            msg_test_btn.setText("去考试");
        } else {
            msg_test_finish_layout.setVisibility(View.GONE);
            msg_test_btn.setVisibility(View.GONE);
        }
    }
}
