/*
 * Lets the user write a comment, or a reply to another user's comment, and posts it. onCreate
 * reads courseTypeId, parentId, userName and type from the intent extras. It shows a reply title
 * naming userName when both userName and parentId are non-empty, and the write-comment string
 * otherwise. The action-bar right button sends the text with the stored token. On a zero response
 * code a RefreshEvaluateEvent is posted on EventBus so list screens can reload, and the activity
 * closes.
 */
package cn.brasazo.customer.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.EvaluateModel;
import cn.brasazo.customer.event.RefreshEvaluateEvent;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.utils.RefreshLayoutUtils;

import com.garvodor.ZhongYiTrain.R;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.brasazo.ones.base.activity.ActionBarActivity;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.utils.ToastUtils;

/**
 * 描述:提交评论界面
 */

public class SubmitEvaluateActivity extends ActionBarActivity {
    private EditText mEditText;

    /**
     * All three stay null when the intent has no extras, and a null parentId is still put into the
     * request parameters.
     */
    private String courseTypeId,parentId,userName;
    /**
     * type only chooses the event code: 2 posts RefreshEvaluateEvent(2), and any other value,
     * including the default 0, posts 1.
     */
    private int type;//评论类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarContentView(R.layout.activity_submit_evaluate);
        setActionBarRightBtnText(getResources().getString(R.string.submit_evaluate));
        Bundle bundle=getIntent().getExtras();
        if (bundle != null) {
            courseTypeId=bundle.getString("courseTypeId");
            parentId=bundle.getString("parentId");
            userName=bundle.getString("userName");
            type=bundle.getInt("type");
        }

        if (!TextUtils.isEmpty(userName)&&!TextUtils.isEmpty(parentId)){
            setActionBarTitle(String.format("回复%s的评论",userName));
        }else {
            setActionBarTitle(getResources().getString(R.string.write_evaluate));
        }
        mEditText = (EditText) findViewById(R.id.one_individual_edit);


    }


    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);
        onSubmitData();
    }

    private void onSubmitData() {
        // The text is trimmed first, so input that is only whitespace counts as empty and nothing
        // is sent.
        String content = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToastLong("请填写内容");
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("rootKey", EvaluateModel.class.getSimpleName());
        params.put("token", AppContext.getInstance().getToken());
        params.put("courseTypeId", courseTypeId);
        params.put("parentId", parentId);
        params.put("content", content);
        // CONSULT_REPLY_CODE_INT is the code onRequestFinished checks to recognise this answer.
        addHttpPostRequest(HttpUrlUtils.CONSULT_REPLY_CODE_INT, HttpUrlUtils.CONSULT_REPLY_URL, params, SubmitEvaluateActivity.this);
    }


    @Override
    public void onRequestFinished(int requestCode, ResponseResult result) {
        super.onRequestFinished(requestCode, result);
        if (result == null) {
            return;
        }
        if (requestCode== HttpUrlUtils.CONSULT_REPLY_CODE_INT) {
            // Success here is judged by result.code being 0, not by result.type.
            if (result.code==0) {
                ToastUtils.showToastLong("评论成功");
                hideKeyBoard (mEditText);
                //通知评论列表刷新
                if (type==2) {
                    EventBus.getDefault().post(new RefreshEvaluateEvent(2));
                }else {
                    EventBus.getDefault().post(new RefreshEvaluateEvent(1));
                }

                finish();
            } else {
                ToastUtils.showToastLong(result.msg + "");
            }
            // stop runs after both success and failure, but not when the result is null.
            RefreshLayoutUtils.getInstance().stop();
        }
    }

    private boolean iSUserAgreed() {
        AppContext.getInstance().getUserInfo();

        return false;
    }
}
