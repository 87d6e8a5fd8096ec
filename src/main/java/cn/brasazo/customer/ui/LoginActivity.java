/*
 * Signs a user in with a phone number and password, after first making sure the user has accepted
 * the agreement screen and asking for storage and phone-state permissions. onCreate either opens
 * the agreement screen for a result or goes straight to permissionCheck. The agreement result in
 * onActivityResult then either finishes this screen or runs the same check. login validates the
 * fields, hashes the password and posts the request. onRequestFinished stores the token, login
 * details and user profile before opening MainActivity. The phone and pwd fields carry the entered
 * values from login to the response handler, and a successful registration feeds its result back
 * into login.
 */
package cn.brasazo.customer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.UserInfo;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.widgets.AgreementDialog;

import com.garvodor.ZhongYiTrain.R;

import java.util.HashMap;

import org.brasazo.ones.base.activity.ActionBarActivity;
import org.brasazo.ones.base.app.BaseApplication;
import org.brasazo.ones.base.dataBean.BaseObject;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.utils.MD5;
import org.brasazo.ones.base.utils.SharedPreferenceUtil;
import org.brasazo.ones.base.utils.ToastUtils;
import org.brasazo.ones.base.widgets.ActionBarView;
import org.brasazo.ones.base.widgets.LoadingDialog;

public class LoginActivity extends ActionBarActivity implements View.OnClickListener {
    private final String LOGIN_TYPE_JOB_ID = "jobid";
    private final String LOGIN_TYPE_PHONE = "phone";
    private String mUserName_count, mUserName_phone, mPwd_count, mPwd_phone, loginType = LOGIN_TYPE_PHONE;
    /**
     * Request code for RegisterActivity; onActivityResult matches it to fill in the new account
     * and submit it.
     */
    private final int REGISTER = 101;
    /**
     * Hold the last entered credentials between login() and onRequestFinished, which saves them
     * once the server accepts them.
     */
    private String phone = "", pwd = "";
    private EditText etUserName, etPassword;
    private TextView tvUserName, tvPassword;
    private Button btnLogin, btnRegister, btnForgetPwd;
    private RadioButton rbJobId, rbPhone;
    private RadioGroup rgTitle;
    private LoadingDialog dialog;
    private ImageView ivLoginOther;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_login);
        setActionBarType(ActionBarView.ACTIONBAR_EMPTY);
        setActionBarTitle(R.string.login_title);
        setActionBarStyle(ActionBarView.ACTIONBAR_STYLE_BLUE);
        initView();
        // Agreement acceptance is read from the private "agreement" preferences, and a missing key
        // counts as not accepted, so a fresh install shows the agreement screen.
        SharedPreferences sp = getSharedPreferences("agreement",Context.MODE_PRIVATE);
        boolean isAgreement =  sp.getBoolean("isOk",false);//是否同意过协议
        if (!isAgreement){
            Intent intent = new Intent(this, AgreementDialog.class);
            // 3000 is the request code that onActivityResult uses to recognise the agreement
            // result; the permission check waits until then.
            startActivityForResult(intent, 3000);
        }else{
			/*android6.0运行时权限申请*/
            permissionCheck();
        }
    }

    private void initView() {
        rbJobId = (RadioButton) findViewById(R.id.rb_jobid);
        rbJobId.setChecked(true);
        rbPhone = (RadioButton) findViewById(R.id.rb_phone);
        rgTitle = (RadioGroup) findViewById(R.id.rg_title);
        tvUserName = (TextView) findViewById(R.id.tv_userName);
        tvPassword = (TextView) findViewById(R.id.tv_password);
        etUserName = (EditText) findViewById(R.id.et_userName);
        etPassword = (EditText) findViewById(R.id.et_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnRegister = (Button) findViewById(R.id.btn_register);
        btnForgetPwd = (Button) findViewById(R.id.btn_forget_pwd);
        ivLoginOther = (ImageView) findViewById(R.id.iv_login_other);
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnForgetPwd.setOnClickListener(this);
        ivLoginOther.setOnClickListener(this);
        // The dialog is created once here, shown by login and dismissed in onRequestFinished.
        dialog = LoadingDialog.getInstance(this);
        dialog.setTitle("正在登录...");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login: {
                login();
            }
            break;
            case R.id.btn_register: {
				
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivityForResult(intent, REGISTER);
            }
            break;
            case R.id.btn_forget_pwd: {
                Intent intent = new Intent(this, PhoneActivity.class);
                intent.putExtra("type", "2");
                startActivity(intent);
            }
            break;
			
            case R.id.iv_login_other://第三方登录
                startActivity(new Intent(this, ThreadLoginActivity.class));
                break;
        }
    }

    /**
     * 登陆
     */
    private void login() {
        // The values go into fields rather than locals because onRequestFinished saves them after
        // a successful response.
        phone = etUserName.getText().toString();
        pwd = etPassword.getText().toString();
        // Only a lower bound is checked: a 10-character entry is rejected, while any entry of 11
        // or more characters passes, digits or not.
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            ToastUtils.showToastShort("请输入正确的手机号");
            return;
        }
        // The password needs at least 6 characters; a 5-character entry shows the toast and stops
        // before any request is made.
        if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            ToastUtils.showToastShort("请输入6-16位密码");
            return;
        }
        if (dialog != null) {
            dialog.show();
        }
        // The raw password never goes into the request; only its MD5.MD5Lower32 form is sent,
        // together with the client id and a root key set to the UserInfo class name.
        HashMap<String, String> map = new HashMap();
        map.put("rootKey", UserInfo.class.getSimpleName());
        map.put("phone", phone);
        map.put("pwd", MD5.MD5Lower32(pwd));
        map.put("clientId", mContext.getClientId());
		
        // The reply comes back through onRequestFinished under LOGIN_URL_INT.
        mRequestTask.addHttpPostRequest(HttpUrlUtils.LOGIN_URL_INT, HttpUrlUtils.LOGIN_URL, map, this);
    }

    @Override
    public void onRequestFinished(int requestId, ResponseResult responseResult) {
        super.onRequestFinished(requestId, responseResult);
        // A null result only closes the loading dialog, which leaves the user on this screen to
        // try again.
        if (null == responseResult) {
            if (dialog != null) {
                dialog.dismiss();
            }
            return;
        }
        switch (requestId) {
            case HttpUrlUtils.LOGIN_URL_INT: {
                // Code 0 means success. The token and credentials are stored before MainActivity
                // starts, and finish() removes this screen so Back does not return to it.
                if (responseResult.code == 0) {
                    BaseObject object = responseResult.bodyObject;
                    AppContext.getInstance().saveToken(object.getToken());
                    AppContext.getInstance().saveLoginInfo(phone, pwd, "");
                    // The profile is saved only when the parsed body really is a UserInfo; any
                    // other body type still logs in, with just the token saved.
                    if (object instanceof UserInfo) {
                        AppContext.getInstance().saveUserInfo((UserInfo) object);
                    }
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Prefixing "" guarantees a non-null string, so a null msg shows as "null".
                    ToastUtils.showToastShort("" + responseResult.msg);
                }
                // The dialog is closed on both success and failure, so it does not stay up after a
                // login reply.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result is ignored, including a canceled agreement screen, so neither case
        // below runs then.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case REGISTER: {
                // The phone comes from the stored "userName" preference rather than from the
                // result intent; login runs only when both it and the returned password are
                // non-empty.
                String phone = SharedPreferenceUtil.getString(this, "userName");
                String pwd = data == null ? null : data.getStringExtra("password");//保存的只是 MD5，明文由注册页带回
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd)) {
                    etUserName.setText(phone);
                    etPassword.setText(pwd);
                    // login() applies the same length checks again, so a short value stops there
                    // with a toast.
                    login();
                }
            }
            break;
            case 3000:{
                // The choice rests only on whether the agreement screen returned an Intent: any
                // data closes the login screen, and no data continues to the permission check.
                if (data != null){
                    finish();
                }else{
					/*android6.0运行时权限申请*/
                    permissionCheck();

                }
            }
        }
    }

    /**
     * Request code shared by requestPermission and onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISSION = 0x00;// 申请权限的请求码
    /**
     * 版本判断，android6.0以下是通过在AndoidManifest.xml中申请
     * android6.0以上请求动态权限
     */
    private void permissionCheck(){
        PackageManager pm = getPackageManager();
        // Each permission is checked by name through PackageManager for this package.
        boolean permission_write = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getPackageName()));
        boolean permission_imei = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.READ_PHONE_STATE",  getPackageName()));
        // On Android 6.0 and later a missing storage permission triggers the request, while a
        // missing phone-state permission triggers it on any version. The IMEI is set straight away
        // only when neither case applies.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permission_write) || !permission_imei) {
            requestPermission();
        } else {
            BaseApplication.setImei();
        }
    }

    /**
     * 请求运行时权限
     */
    private void requestPermission() {
        try{
            // Both permissions are asked for in one call, so the answer arrives as one callback
            // with two entries.
            ActivityCompat.requestPermissions(LoginActivity.this, new String[]{
                    "android.permission.WRITE_EXTERNAL_STORAGE",//存储权限
                    "android.permission.READ_PHONE_STATE"//imei管理，获取唯一标识
            }, REQUEST_PERMISSION);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            // Success needs exactly two results, both granted; a partial grant takes the else
            // branch.
            if( grantResults.length == 2  && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                BaseApplication.setImei();
            }else {
                Log.e("Permissions", "We highly recommend that you need to grant the special permissions before initializing the SDK, otherwise some functions will not work");
                // setImei runs on both branches, so the only effect a denial has here is the log
                // line.
                BaseApplication.setImei();//申请失败时同样设置
            }
        }else{
            // Other request codes are left to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
