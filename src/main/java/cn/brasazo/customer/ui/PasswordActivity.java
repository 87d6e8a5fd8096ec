/*
 * Finishes a password reset: the user types a new password twice, and after both checks pass it
 * posts the phone number and code received as intent extras, together with an MD5 hash of the
 * password. If the server answers with code 0, the activity returns RESULT_OK and closes; any
 * other code shows the server message in a long toast.
 */
package cn.brasazo.customer.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.brasazo.customer.utils.HttpUrlUtils;

import com.garvodor.ZhongYiTrain.R;

import java.util.HashMap;
import java.util.Map;

import org.brasazo.ones.base.activity.ActionBarActivity;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.utils.MD5;
import org.brasazo.ones.base.utils.ToastUtils;

public class PasswordActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_password);
        setActionBarTitle(getResources().getString(R.string.password_reset));
        final EditText passwordFrist = (EditText) findViewById(R.id.password_frist);
        final EditText passwordSecond = (EditText) findViewById(R.id.password_second);
        final String code = getIntent().getStringExtra("code");
        final String phoneNum = getIntent().getStringExtra("phoneNum");
        Button next_btn = (Button) findViewById(R.id.next_btn);
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = "" + passwordFrist.getText().toString();
                String password_second = "" + passwordSecond.getText().toString();
                // The length must be from 6 to 16 characters inclusive: "abcde" and any
                // 17-character password are rejected with the same message.
                if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 16) {
                    ToastUtils.showToastShort(getResources().getString(R.string.password_check));
                    return;
                }
                // Exact, case-sensitive comparison; the request is sent only after both checks
                // pass.
                if (!password_second.equals("" + password)) {
                    ToastUtils.showToastShort(getResources().getString(R.string.password_dissimilarity));
                    return;
                }
                setPassword(code, phoneNum, password_second);
            }
        });
    }

    private void setPassword(String code, String phoneNum, String password_second) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("phone", phoneNum);
        param.put("code", code);
        // Only the lower-case MD5 digest goes into the request; the typed password itself is not
        // sent.
        param.put("pwd", MD5.MD5Lower32(password_second));
        mRequestTask.addHttpPostRequest(HttpUrlUtils.RESET_PWD_INT, HttpUrlUtils.RESET_PWD, param, this);
    }

    @Override
    public void onRequestFinished(int requestCode, ResponseResult result) {
        super.onRequestFinished(requestCode, result);
        // Responses with other request codes get only the superclass handling above.
        if (requestCode == HttpUrlUtils.RESET_PWD_INT) {
            if (result.code == 0) {
                // RESULT_OK tells the calling screen that the reset succeeded.
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtils.showToastLong("" + result.getMsg());
            }
        }
    }
}
