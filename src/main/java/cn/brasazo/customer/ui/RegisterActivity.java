/*
 * Handles user registration. onCreate builds the form, requests the list of user types for the
 * spinner and checks permissions. The send-code button posts the phone number, and a successful
 * reply starts a Handler countdown that blocks resending for about 60 seconds. Register validates
 * the fields in a fixed order and posts them with an MD5 of the password. On success it saves the
 * login info and returns the password to the caller. All server replies come back through
 * onRequestFinished, which is keyed by request code.
 */
package cn.brasazo.customer.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import cn.brasazo.customer.adapter.UserTypeAdapter;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.UserType;
import cn.brasazo.customer.utils.HttpUrlUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.garvodor.ZhongYiTrain.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brasazo.ones.base.activity.ActionBarActivity;
import org.brasazo.ones.base.app.BaseApplication;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.utils.MD5;
import org.brasazo.ones.base.utils.ToastUtils;
import org.brasazo.ones.base.widgets.ActionBarView;

public class RegisterActivity extends ActionBarActivity implements View.OnClickListener {

    private EditText etNickName,etTrueName,etPhone,etPassword,etCode,etInviteCode;
    private Button btnSendCode;
    private Button btnRegister;
    private EditText etSurePwd;
    private CheckBox cbPwdSee;
    private Spinner spUserType;

    private List<UserType> userTypeList;
    private UserTypeAdapter adapter;
    /**
     * Stays 0 until the spinner reports a selection. The selected user type is used only in the
     * saved login info, not in the register request.
     */
    private int userTypeId=0;
    //验证码重发倒计时秒数
    private int second=60;
    /**
     * True means a code may be requested. It is cleared as soon as a request is queued, and set
     * again when the countdown ends or the server rejects the request.
     */
    private boolean isSend=true;//记录发送验证码的状态
    private final int SEND_CODE_TIME=1;
    /**
     * Each message decrements the counter and re-posts itself after 1000 ms. From 60, the first
     * tick shows "重新发送59S" and the sixtieth shows "重新发送0S". The next tick, about 60 s in, restores
     * "获取验证码", resets second to 60 and allows sending again.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==SEND_CODE_TIME){
                if (second>0) {
                    second--;
                    btnSendCode.setText("重新发送" + second + "S");
                    mHandler.sendEmptyMessageDelayed(SEND_CODE_TIME, 1000);
                }else{
                    btnSendCode.setText("获取验证码");
                    second=60;
                    isSend=true;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_register);
        setActionBarTitle(R.string.register_btn);
        setActionBarStyle(ActionBarView.ACTIONBAR_STYLE_BLUE);
        initView();
        getUserType();
        permissionCheck();
    }

    private void initView() {
        etTrueName = findViewById(R.id.et_true_name);
        etNickName = findViewById(R.id.et_nick_name);
        etPhone = findViewById(R.id.et_phone);
        etPassword = findViewById(R.id.et_password);
        cbPwdSee = findViewById(R.id.cb_pwd_see);
        etSurePwd = findViewById(R.id.et_sure_pwd);
        etCode = findViewById(R.id.et_code);
        etInviteCode = findViewById(R.id.et_invite_code);
        btnSendCode = findViewById(R.id.btn_send_code);
        btnRegister = findViewById(R.id.btn_register);
        spUserType = findViewById(R.id.spinner_user_type);
        btnSendCode.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        // Toggles visibility of the first password field only; the confirmation field keeps its
        // own transformation.
        cbPwdSee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        spUserType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Guards against selection events that arrive before the user type list has
                // loaded, or with an out-of-range index.
                if (userTypeList!=null && i<userTypeList.size() && i>=0){
                    userTypeId = userTypeList.get(i).getIdStr();
                }
                hideKeyBoard(etNickName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                hideKeyBoard(etNickName);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_send_code://发送验证码
                // While a request or countdown is pending, taps on the button are ignored without
                // feedback.
                if (isSend) {
                    String et_phone = etPhone.getText().toString();
                    // Only the length is checked, so any text of 11 or more characters passes.
                    if (!TextUtils.isEmpty(et_phone) && et_phone.length() >= 11) {
                        sendCode(et_phone);
                        // Cleared right after queuing, so a double tap cannot send two code
                        // requests.
                        isSend = false;
                    } else {
                        ToastUtils.showToastShort("请输入正确的手机号!");
                    }
                }
                break;
            case R.id.btn_register:
                register();
                break;
        }
    }
    /**
     * Kept as fields because the success branch of onRequestFinished needs the values from the
     * last register attempt.
     */
    private String phone;
    private String password;
    private void register() {
        String trueName = etTrueName.getText().toString();
        String nickName = etNickName.getText().toString();
        phone = etPhone.getText().toString();
        password = etPassword.getText().toString();
        String surePwd = etSurePwd.getText().toString();
        String code = etCode.getText().toString();
        String inviteCode = etInviteCode.getText().toString();
        // Checks run top to bottom, and the first failure toasts and stops. For example, an empty
        // nickname with everything else filled shows only "请输入昵称".
        if (TextUtils.isEmpty(trueName)){
            ToastUtils.showToastShort("请输入真实姓名");
            return;
        }
        if (TextUtils.isEmpty(nickName)){
            ToastUtils.showToastShort("请输入昵称");
            return;
        }
        if (TextUtils.isEmpty(phone) || phone.length()<11){
            ToastUtils.showToastShort("请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(password) || password.length()<6){
            ToastUtils.showToastShort("请输入6-16位密码");
            return;
        }
        if (TextUtils.isEmpty(surePwd) || !password.equals(surePwd)){
            ToastUtils.showToastShort("两次输入密码不一致");
            return;
        }
        if (TextUtils.isEmpty(code)){
            ToastUtils.showToastShort("请输入验证码");
            return;
        }
        if (TextUtils.isEmpty(inviteCode)){
            ToastUtils.showToastShort("请输入您的邀请码");
            return;
        }
        HashMap<String,String> map=new HashMap<>();
        map.put("name",trueName);
        map.put("nickname",nickName);
        map.put("phone",phone);
        // Sent as a lower-case 32-character MD5 hex string, while the plain text stays in the
        // password field.
        map.put("password", MD5.MD5Lower32(password));
        map.put("code",code);
        map.put("inviteCode",inviteCode);
        map.put("deviceCode", AppContext.getImei());
        addHttpPostRequest(HttpUrlUtils.REGISTER_URL_INT,HttpUrlUtils.REGISTER_URL,map,this);
    }

    /**
     * Runs from onCreate; the spinner is filled only when the reply succeeds.
     */
    private void getUserType() {
        Map<String ,String> map=new HashMap<>();
        map.put("rootKey","userType");
        addHttpPostRequest(HttpUrlUtils.GET_USER_TYPE_INT,HttpUrlUtils.GET_USER_TYPE,map,this);
    }

    private void sendCode(String et_phone) {
        Map<String ,String> map=new HashMap<>();
        map.put("phone",et_phone);
        addHttpPostRequest(HttpUrlUtils.REG_CODE_INT,HttpUrlUtils.REG_CODE,map,this);
    }

    @Override
    public void onRequestFinished(int requestCode, ResponseResult result) {
        super.onRequestFinished(requestCode, result);
        if (result == null)
            return;
        switch (requestCode){
            case HttpUrlUtils.REG_CODE_INT:
                // A code of 0 means success and starts the countdown; otherwise the server message
                // is shown and sending is re-enabled.
                if (result.code==0){
                    mHandler.sendEmptyMessage(SEND_CODE_TIME);
                }else {
                    ToastUtils.showToastLong(""+result.getMsg());
                    isSend=true;
                }
                break;
            case HttpUrlUtils.GET_USER_TYPE_INT:
                if (result.code==0){
                    userTypeList = result.objectList;
                    adapter = new UserTypeAdapter(this,userTypeList,R.layout.user_type_item);
                    spUserType.setAdapter(adapter);
                }else{
                    ToastUtils.showToastLong(""+result.getMsg());
                }
                break;
            case HttpUrlUtils.REGISTER_URL_INT:
                if (result.code==0){
                    ToastUtils.showToastLong("注册成功");
                    //保存登录信息
                    AppContext.getInstance().saveLoginInfo(phone,password,String.valueOf(userTypeId));
                    setResult(Activity.RESULT_OK, new Intent().putExtra("password", password));
                    finish();
                }else{
                    ToastUtils.showToastLong(""+result.getMsg());
                }
                break;
        }
    }

    private void permissionCheck() {
        PackageManager pkm = getPackageManager();
        boolean has_write_external_storage =
                (pkm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) ==
                        PackageManager.PERMISSION_GRANTED);
        boolean has_read_phone_state =
                (pkm.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) ==
                        PackageManager.PERMISSION_GRANTED);
        // && binds tighter than ||, so this reads (M or later and no storage permission) or no
        // phone-state permission. A device below M that lacks phone state still asks, and one
        // below M with phone state goes straight to setImei.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !has_write_external_storage || !has_read_phone_state){
            requestPermission();
        }else {
            BaseApplication.setImei();
        }
    }
    private final int REQUEST_PERMISSION=0;
    private void requestPermission() {
        try{
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
            };
            // Request code 0 routes the answer into the matching branch of
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,permissions, REQUEST_PERMISSION);
        }catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION){
            // setImei is called whether or not both permissions were granted; a denial only adds a
            // log line.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED&&grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                BaseApplication.setImei();
            } else {
                Log.e("Permissions", "We highly recommend that you need to grant the special permissions before initializing the SDK, otherwise some functions will not work");
                BaseApplication.setImei();
            }
        }else {
            // Other request codes fall through to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
