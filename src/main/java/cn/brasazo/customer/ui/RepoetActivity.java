/*
 * Report screen: it takes the post id from the extras, requires a non-empty reason, and posts the
 * token, forumPostId and message. On code 0 it shows a toast, posts InvatRepoetEvent and closes.
 */
package cn.brasazo.customer.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.event.InvatRepoetEvent;
import cn.brasazo.customer.utils.HttpUrlUtils;

import com.garvodor.ZhongYiTrain.R;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.brasazo.ones.base.activity.ActionBarActivity;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.utils.ToastUtils;

/**
 * 举报页面
 */
public class RepoetActivity extends ActionBarActivity {
    private EditText mContentEdit;
    /**
     * Defaults to 0 when no extras arrive. It is sent as "forumPostId".
     */
    private long parentId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_repoet);
        setActionBarTitle("举报原因");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            parentId = bundle.getLong(BasePamas.PARENID, 0);
        }
        setActionBarRightBtnText("提交");
        mContentEdit = (EditText) findViewById(R.id.invi_content);
    }

    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);
        // Trimming means a reason made only of spaces is rejected.
        String input = mContentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            ToastUtils.showToastLong("请您填写内容");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AppContext.getInstance().getToken());
        params.put("forumPostId", String.valueOf(parentId));
        params.put("message", input);

        //添加请求
        addHttpPostRequest(HttpUrlUtils.GET_REPORT_INT, HttpUrlUtils.GET_REPORT_URL, params, this);
    }

    @Override
    public void onRequestFinished(int requestId, ResponseResult result) {
        super.onRequestFinished(requestId, result);
        if (result == null) {
            return;
        }
        switch (requestId) {
            case HttpUrlUtils.GET_REPORT_INT:
                // A non-zero code shows nothing here and leaves the screen open.
                if (result.code == 0) {
                    ToastUtils.showToastLong("操作成功");
                    EventBus.getDefault().post(new InvatRepoetEvent());
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
