/*
 * Lets the user answer an exam paper fetched from the server by the "examId" extra, under a
 * countdown. The root view stays hidden until the paper arrives. initData then builds the numbered
 * index buttons, draws the first question, starts the countdown and shows the screen. Before each
 * page change and before submitting, saveData copies the option view's checked options into
 * examInfo and serializes the paper. The action bar's right button submits only when every
 * question has an answer. When time runs out the dialog can submit regardless, and a successful
 * SAVE_EXAM reply closes the screen.
 */
package cn.brasazo.customer.ui;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.ExamInfo;
import cn.brasazo.customer.bean.Option;
import cn.brasazo.customer.bean.Question;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.utils.TimeUtils;
import cn.brasazo.customer.widgets.options.OptionsGroupView;

import com.alibaba.fastjson.JSON;
import com.garvodor.ZhongYiTrain.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brasazo.ones.base.activity.ActionBarActivity;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.utils.ObjectSerializable;
import org.brasazo.ones.base.utils.ToastUtils;
import org.brasazo.ones.base.widgets.ConfirmDialog;

/**
 * 开始考试
 */
public class ExamInfoActivity extends ActionBarActivity implements RadioGroup.OnCheckedChangeListener,TimeUtils.OnTimeChangedListener {

    private OptionsGroupView mOptionGroupView;
    private RadioGroup rgIdsGroup;
    private Button btnPrev, btnNext,btnCommit;
    private TextView tvQuestionSubject;
    private ExamInfo examInfo;
    private String startTime;
    /**
     * Index of the question on screen. saveData writes answers into this slot, so it must still
     * hold the old index when a page change begins.
     */
    private int mPosition = 0;
    /**
     * Stays 0 until initQuestion first draws a question, which makes saveData skip any call made
     * before that.
     */
    private int questionSize;
    private long examId;
    private LinearLayout rootView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_exam_info);
        setActionBarTitle("考试");
        // Defaults to 0 when the extra is absent.
        examId=getIntent().getLongExtra("examId",0l);
        initViews();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        startTime = sdf.format(new Date());
    }

    private void initViews() {
        rootView= (LinearLayout) findViewById(R.id.root_view);
        // Hidden until initData has built the screen from the server's paper.
        rootView.setVisibility(View.INVISIBLE);
        rgIdsGroup = (RadioGroup) findViewById(R.id.rg_ids);
        tvQuestionSubject = (TextView) findViewById(R.id.tv_question_subject);
        mOptionGroupView = (OptionsGroupView) findViewById(R.id.option_group_view);
        btnPrev = (Button) findViewById(R.id.btn_prev);
        btnCommit=(Button)findViewById(R.id.btn_commit);
        btnNext = (Button) findViewById(R.id.btn_next);
        rgIdsGroup.setOnCheckedChangeListener(this);
        btnPrev.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        // The fetch comes last, and everything else waits for its reply in onRequestFinished.
        getExamInfo();
    }

    private void getExamInfo() {
        Map<String, String> body = new HashMap<>();
        body.put("rootKey", ExamInfo.class.getSimpleName());
        body.put("token", AppContext.getInstance().getToken());
        body.put("examId", String.valueOf(examId));
        addHttpPostRequest(HttpUrlUtils.GET_EXAM_DETAIL_INT, HttpUrlUtils.GET_EXAM_DETAIL_URL, body, this);
    }

    @Override
    public void onRequestFinished(int requestCode, ResponseResult responseResult) {
        super.onRequestFinished(requestCode, responseResult);
        if (responseResult == null) {
            return;
        }
        switch (requestCode) {
            case HttpUrlUtils.GET_EXAM_DETAIL_INT:
                if (responseResult.type) {
                    // A successful detail reply is the only path into initData on this screen.
                    examInfo = (ExamInfo) responseResult.bodyObject;
                    initData();
                } else {
                    ToastUtils.showToastShort(responseResult.getMsg() + "");
                }
                break;
            case HttpUrlUtils.SAVE_EXAM_INT:
                // A successful submit toasts "paper submitted" and closes the screen. On failure
                // the server message is shown and the answers stay in place.
                if (responseResult.type) {
                    ToastUtils.showToastShort("试卷提交成功！");
                    finish();
                } else {
                    ToastUtils.showToastShort(responseResult.getMsg() + "");
                }
                break;
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        initIds();
        initQuestion();
        // The paper's time is in minutes. For example, 90 becomes a 5400-second countdown, and 0
        // or less starts no countdown.
        if (examInfo != null&&examInfo.getTimes()>0) {
            TimeUtils.getInstance().setCountDownSeconds(examInfo.getTimes()*60, this);
        }
        if(rootView.getVisibility()!=View.VISIBLE){
            rootView.setVisibility(View.VISIBLE);
        }
        // Relabels the right action bar button "Submit", which onRightBtnClick handles.
        setActionBarRightBtnText("提交");
    }

    /**
     * 初始化答题信息
     */
    private void initQuestion() {
        // Nothing is drawn when the paper or its list is missing or mPosition is past the end.
        if (examInfo != null && examInfo.getQueArray() != null && examInfo.getQueArray().size() > mPosition) {
            questionSize = examInfo.getQueArray().size();
            Question question = examInfo.getQueArray().get(mPosition);
            // A null type returns before the title is set, leaving the previous question's title
            // and options.
            if (question.getType() == null) {
                return;
            }
            String title;
            OptionsGroupView.OptionType type;
            switch (question.getType()) {
                case "0":
                    // The int sum is built before the text, so mPosition 2 with score 5 gives
                    // "3、单选题（本题5分）" followed by a line break and the question text.
                    title=mPosition+1+"、单选题（本题"+question.getScore()+"分）\n"+question.getQuestion();
                    type = OptionsGroupView.OptionType.SIGNLE;
                    break;
                case "1":
                    title=mPosition+1+"、多选题（本题"+question.getScore()+"分）\n"+question.getQuestion();
                    type = OptionsGroupView.OptionType.MULTI;
                    break;
                case "2":
                    title=mPosition+1+"、判断题（本题"+question.getScore()+"分）\n"+question.getQuestion();
                    type = OptionsGroupView.OptionType.JUDGE;
                    break;
                default:
                    title=mPosition+1+"、单选题（本题"+question.getScore()+"分）\n"+question.getQuestion();
                    type = OptionsGroupView.OptionType.SIGNLE;
                    break;
            }
            tvQuestionSubject.setText(title);
            // Passes true as the last argument, where the review screen passes false.
            mOptionGroupView.setOptions(type, question.getOptions(), true);
        }
    }

    /**
     * 初始化题目索引
     */
    private void initIds() {
        if (examInfo == null || examInfo.getQueArray() == null) {
            return;
        }
        // Clearing first keeps a rebuild from appending a second row of buttons.
        rgIdsGroup.removeAllViews();
        for (int i = 0; i < examInfo.getQueArray().size(); i++) {
            RadioButton button = new RadioButton(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(120, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(2, 0, 2, 0);
            button.setLayoutParams(layoutParams);
            button.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
            button.setBackgroundResource(R.drawable.ids_select_shape);
            button.setText(i + 1 + "");
            button.setGravity(Gravity.CENTER);
            rgIdsGroup.addView(button);
        }
        // A paper without questions has no index button to check.
        if (rgIdsGroup.getChildCount() > 0) {
            ((RadioButton) rgIdsGroup.getChildAt(0)).setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // saveData must run before mPosition changes, because it stores the option view's checks
        // into the question at the old index. On the first check from initIds, questionSize is
        // still 0, so nothing is saved.
        saveData();
        mPosition = rgIdsGroup.indexOfChild(findViewById(checkedId));
        initQuestion();
        btnPrev.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
        // Shows both buttons, then hides previous at index 0 and next at the last index. A single
        // question hides both.
        if (mPosition <= 0) {
            btnPrev.setVisibility(View.INVISIBLE);
        }
        if (mPosition >= questionSize - 1) {
            btnNext.setVisibility(View.INVISIBLE);
        }
    }

    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_prev:
                if (mPosition > 0) {
                    // The target button is checked by id, and mPosition is left unchanged, so
                    // onCheckedChanged can still save the old page before moving.
                    RadioButton button=(RadioButton) rgIdsGroup.getChildAt(mPosition-1);
                    rgIdsGroup.check(button.getId());
                }
                break;
            case R.id.btn_next:
                if (mPosition < questionSize - 1) {
                    RadioButton button=(RadioButton) rgIdsGroup.getChildAt(mPosition+1);
                    rgIdsGroup.check(button.getId());
                }
                break;
        }
    }

    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);
        // Saves the page on screen first, because checkOption only sees answers already written
        // into examInfo.
        saveData();
        commitData(false);
    }

    @Override
    protected void onDestroy() {
        // 离开页面时停止倒计时
        TimeUtils.getInstance().setStop(true);
        super.onDestroy();
    }

    /**
     * 提交数据
     */
    private void commitData(boolean timeOut){
        // Nothing is sent while any question is unanswered, except when time has run out.
        if(timeOut||checkOption()){
            // startTime is the moment the screen opened. content is the whole question list as
            // JSON, carrying each option's checked flag. score is always sent as "0.0".
            Map<String, String> body = new HashMap<>();
            body.put("rootKey", ExamInfo.class.getSimpleName());
            body.put("token", AppContext.getInstance().getToken());
            body.put("examId", String.valueOf(examId));
            body.put("startTime", startTime);
            body.put("content", JSON.toJSONString(examInfo.getQueArray()));
            body.put("score", "0.0");
            addHttpPostRequest(HttpUrlUtils.SAVE_EXAM_INT,HttpUrlUtils.SAVE_EXAM_URL,body, this);
        }
    }

    /**
     * 判断是否有未完成的题目，未完成题目定位到未解题目位置
     * @return boolean
     */
    private boolean checkOption(){
        // A question counts as answered when at least one of its options is checked. At the first
        // unanswered question with an index button, that button is checked and a toast asks for an
        // answer. For example, if question 2 of 3 is empty, page 2 opens and false is returned.
        List<Question> questions=examInfo.getQueArray();
        boolean isFull;
        for(int i=0;i<questions.size();i++){
            isFull=false;
            List<Option> options=questions.get(i).getOptions();
            for(int j=0;j<options.size();j++){
                Option option=options.get(j);
                if(option.isChecked()){
                    isFull=true;
                }
            }
            // Checking the button fires onCheckedChanged, which saves the current page before
            // showing the unanswered one.
            if(!isFull&&i<rgIdsGroup.getChildCount()){
                RadioButton button=(RadioButton) rgIdsGroup.getChildAt(i);
                if(button!=null){
                    button.setChecked(true);
                    ToastUtils.showToastShort("请选择答案后提交");
                    return false;
                }
            }
        }
        // Also reached when an unanswered question has no index button, since the loop then moves
        // on.
        return true;
    }
    /**
     * 保存数据
     * @return boolean
     */
    private boolean saveData() {
        // Skips the save before any question is drawn (questionSize 0) and for an out-of-range
        // index.
        if(mPosition>=0&&mPosition<questionSize){
            List<Question> questionList=examInfo.getQueArray();
            Question question=questionList.get(mPosition);
            List<Option> options=question.getOptions();
            // Clears every option's checked flag. Each option is removed and reinserted at the
            // same index, so the order stays the same.
            for(int i=0;i<options.size();i++){
                Option option=options.get(i);
                option.setChecked(false);
                options.remove(i);
                options.add(i,option);
            }
            // Marks each option reported by the option view as checked and puts it in place of the
            // equal entry. indexOf relies on Option.equals, and an option not found in the list is
            // skipped.
            List<Option> checkList=mOptionGroupView.getCheckOptions();
            for(int i=0;i<checkList.size();i++){
                Option option=checkList.get(i);
                option.setChecked(true);
                int position=options.indexOf(option);
                if(position>=0&&position<options.size()){
                    options.remove(position);
                    options.add(position,option);
                }
            }
            question.setOptions(options);
            questionList.remove(mPosition);
            questionList.add(mPosition,question);
            examInfo.setQueArray(questionList);
            // The whole paper is serialized under "EXAM_INFO" on every save.
            ObjectSerializable.saveObject("EXAM_INFO",examInfo);
            // True only when the page on screen has at least one checked option.
            return checkList!=null&&checkList.size()>0;
        }else{
            return false;
        }
    }

    @Override
    public void onTimeChanged(int seconds, String result) {
        // On this screen the countdown text goes to the commit button, not the action bar.
        this.btnCommit.setText(result);
        if(seconds<=0){
            // At zero a dialog appears: 取消 closes the screen, 提交 submits the paper as answered.
            final ConfirmDialog confirmDialog = ConfirmDialog.getInstance(this);
            confirmDialog.setCancelable(false);
            confirmDialog.setDialogContent("考试结束，是否提交试卷？");
            confirmDialog.setNavigationText("取消");
            confirmDialog.setPositiveText("提交");
            confirmDialog.setOnBtnClickedListener(new ConfirmDialog.OnButtonClickedListener() {
                @Override
                public void onNavigationBtnClicked(View v) {
                    confirmDialog.dismiss();
                    finish();
                }

                @Override
                public void onPositiveBtnClicked(View v) {
                    confirmDialog.dismiss();
                    // Saves the page on screen before the forced submit, so its answer is part of
                    // the content. commitData(true) then skips the completeness check.
                    saveData();
                    commitData(true);
                }
            });
            confirmDialog.show();
        }
    }
}
