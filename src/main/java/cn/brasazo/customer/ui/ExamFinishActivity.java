/*
 * Shows an already finished exam paper for review, one question at a time, with a row of numbered
 * index buttons, previous and next buttons and a right or wrong verdict for each question.
 * onCreate parses the paper from the "examInfo" JSON extra and then calls initViews, which wires
 * the listeners and calls initData. initIds rebuilds the index buttons and checks the first one.
 * That check fires onCheckedChanged, which records the position and calls initQuestion to draw the
 * question. The previous and next buttons only move the checked index button, so every page change
 * goes through onCheckedChanged.
 */
package cn.brasazo.customer.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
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
import cn.brasazo.customer.bean.Question;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.utils.TimeUtils;
import cn.brasazo.customer.widgets.options.OptionsGroupView;

import com.alibaba.fastjson.JSON;
import com.tencent.bugly.crashreport.CrashReport;
import com.garvodor.ZhongYiTrain.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.brasazo.ones.base.activity.ActionBarActivity;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.utils.ToastUtils;
import org.brasazo.ones.base.widgets.ConfirmDialog;

/**
 * 已考试的试卷
 */
public class ExamFinishActivity extends ActionBarActivity implements RadioGroup.OnCheckedChangeListener, TimeUtils.OnTimeChangedListener {

    private OptionsGroupView mOptionGroupView;
    private RadioGroup rgIdsGroup;
    private Button btnPrev, btnNext;
    private TextView tvQuestionSubject, tvTrueAnswer;
    private ExamInfo examInfo;
    private String startTime;
    /**
     * Zero-based index of the question on screen, taken from the checked index button in
     * onCheckedChanged.
     */
    private int mPosition = 0;
    /**
     * Question count cached by initQuestion; it stays 0 until a question has been drawn, and it
     * bounds the next button and its visibility.
     */
    private int questionSize;
    private long examId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_exam_finish);
        setActionBarTitle("考试");
        setActionBarRightBtnColor(Color.parseColor(getString(R.color.color_text_content)));
        setActionBarRightBtnTextSize(13);
        // A missing or empty extra leaves a fresh empty ExamInfo. A parse failure is posted to
        // Bugly, and that empty object stays in place.
        String examInfoJson = getIntent().getStringExtra("examInfo");
        try {
            examInfo = new ExamInfo();
            if (!TextUtils.isEmpty(examInfoJson)) {
                examInfo = JSON.parseObject(examInfoJson, ExamInfo.class);
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
        // Must follow the parse, because initViews builds the index from examInfo straight away.
        initViews();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        startTime = sdf.format(new Date());
    }

    private void initViews() {
        rgIdsGroup = (RadioGroup) findViewById(R.id.rg_ids);
        tvQuestionSubject = (TextView) findViewById(R.id.tv_question_subject);
        mOptionGroupView = (OptionsGroupView) findViewById(R.id.option_group_view);
        tvTrueAnswer = (TextView) findViewById(R.id.tv_true_answer);
        btnPrev = (Button) findViewById(R.id.btn_prev);
        btnNext = (Button) findViewById(R.id.btn_next);
        // The listener must be registered before initData runs, since checking the first index
        // button there is what draws the first question.
        rgIdsGroup.setOnCheckedChangeListener(this);
        btnPrev.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        initData();
    }

    /**
     * Posts the token, the examId and the simple class name as rootKey. The reply comes back
     * through onRequestFinished under GET_EXAM_DETAIL_INT.
     */
    private void getExamInfo() {
        Map<String, String> body = new HashMap<>();
        body.put("rootKey", ExamInfo.class.getSimpleName());
        body.put("token", AppContext.getInstance().getToken());
        body.put("examId", String.valueOf(examId));
        mRequestTask.addHttpPostRequest(HttpUrlUtils.GET_EXAM_DETAIL_INT, HttpUrlUtils.GET_EXAM_DETAIL_URL, body, this);
    }

    @Override
    public void onRequestFinished(int requestCode, ResponseResult responseResult) {
        super.onRequestFinished(requestCode, responseResult);
        // A null result is ignored, so the current paper stays on screen.
        if (responseResult == null) {
            return;
        }
        switch (requestCode) {
            case HttpUrlUtils.GET_EXAM_DETAIL_INT:
                if (responseResult.type) {
                    // On success the server's paper replaces the current one, and the index and
                    // question are rebuilt from it.
                    examInfo = (ExamInfo) responseResult.bodyObject;
                    initData();
                } else {
                    // Appending "" turns a null message into the text "null" instead of passing
                    // null to the toast.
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
    }

    /**
     * 初始化答题信息
     */
    private void initQuestion() {
        // Nothing is drawn when the paper or its list is missing or mPosition is past the end, for
        // example an empty list with mPosition 0.
        if (examInfo != null && examInfo.getQueArray() != null && examInfo.getQueArray().size() > mPosition) {
            questionSize = examInfo.getQueArray().size();
            Question question = examInfo.getQueArray().get(mPosition);
            tvQuestionSubject.setText(question.getQuestion());
            // The subject is already set, so a null type keeps the previous question's options and
            // verdict beneath the new text.
            if (question.getType() == null) {
                return;
            }
            OptionsGroupView.OptionType type;
            // Type codes "0", "1" and "2" select single, multiple and judge options, and any other
            // code falls back to single.
            switch (question.getType()) {
                case "0":
                    type = OptionsGroupView.OptionType.SIGNLE;
                    break;
                case "1":
                    type = OptionsGroupView.OptionType.MULTI;
                    break;
                case "2":
                    type = OptionsGroupView.OptionType.JUDGE;
                    break;
                default:
                    type = OptionsGroupView.OptionType.SIGNLE;
                    break;
            }
            mOptionGroupView.setOptions(type, question.getOptions(), false);
            // The verdict comes from the question's own flag: true shows "you answered correctly",
            // false shows "you answered wrongly".
            if (question.getGoodAnswer()) {
                tvTrueAnswer.setText("你答对了！");
            } else {
                tvTrueAnswer.setText("你答错了！");
            }
        }
    }

    /**
     * 初始化题目索引
     */
    private void initIds() {
        if (examInfo == null || examInfo.getQueArray() == null) {
            return;
        }
        // Clearing first stops a rebuild after a server reply from appending a second row of
        // buttons.
        rgIdsGroup.removeAllViews();
        for (int i = 0; i < examInfo.getQueArray().size(); i++) {
            RadioButton button = new RadioButton(this);
            // Each index button is 120 px wide with 2 px side margins and fills the group's
            // height.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(120, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(2, 0, 2, 0);
            button.setLayoutParams(layoutParams);
            // The transparent drawable hides the radio circle, so selection shows only through the
            // background shape.
            button.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
            button.setBackgroundResource(R.drawable.ids_select_shape);
            // Labels are one-based: i = 0 gives "1".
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
        // RadioGroup gives its child buttons ids when they are added, so the checked id is mapped
        // back to its child index.
        mPosition = rgIdsGroup.indexOfChild(findViewById(checkedId));
        initQuestion();
        btnPrev.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
        // The buttons are reset and then hidden at either end. With 5 questions, position 0 hides
        // previous and position 4 hides next, and a single question hides both.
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
                // Checking the button fires onCheckedChanged, which recomputes the same index and
                // redraws the page.
                if (mPosition > 0) {
                    mPosition--;
                    ((RadioButton) rgIdsGroup.getChildAt(mPosition)).setChecked(true);
                }
                break;
            case R.id.btn_next:
                if (mPosition < questionSize - 1) {
                    mPosition++;
                    ((RadioButton) rgIdsGroup.getChildAt(mPosition)).setChecked(true);
                }
                break;
        }
    }

    @Override
    public void onTimeChanged(int seconds, String result) {
        // The right action bar button shows the formatted remaining time.
        this.setActionBarRightBtnText(result);
        // At zero a dialog that can't be dismissed by back asks whether to submit, but both of its
        // buttons just close the screen.
        if(seconds<=0){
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
                    finish();
                }
            });
            confirmDialog.show();
        }
    }
}
