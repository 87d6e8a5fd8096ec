/*
 * Startup screen that chooses the next screen from stored preferences and sets up push. onCreate
 * reads the auto-login flag, the stored phone and password, and isOpen, then posts LOGIN_FIRST or
 * LOGIN_MORE to mHandler. The handler either opens WelcomeActivity or runs autoLogin. The login
 * request finishes in onRequestFinished, which opens MainActivity on success or sends LOGIN_ERROR,
 * and LOGIN_ERROR opens LoginActivity. Separately, initGeTui checks two permissions and
 * initializes PushManager either right away or once the permission result arrives.
 */
package cn.brasazo.customer.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.UserInfo;
import cn.brasazo.customer.utils.HttpUrlUtils;

import com.igexin.sdk.PushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.garvodor.ZhongYiTrain.R;
import com.garvodor.ZhongYiTrain.service.PushIntentService;
import com.garvodor.ZhongYiTrain.service.PushService;

import java.util.HashMap;

import org.brasazo.ones.base.activity.NoActionBarActivity;
import org.brasazo.ones.base.dataBean.BaseObject;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.utils.SharedPreferenceUtil;
import org.brasazo.ones.base.utils.ToastUtils;

public class LauncherActivity extends NoActionBarActivity {

    /**
     * Message codes for mHandler. FIRST, SUCCESS and ERROR each start the next screen and finish
     * this one; MORE starts the login attempt instead.
     */
    private final int LOGIN_FIRST = 10;
    private final int LOGIN_MORE = 11;
    private final int LOGIN_SUCCESS = 12;
    private final int LOGIN_ERROR = 13;
    private boolean isAutoLogin;
    private String userName;
    private String password;

    private static final int REQUEST_PERMISSION = 0;

    private boolean isOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_launcher);
        isAutoLogin = SharedPreferenceUtil.getBoolean(this, "isAutoLogin");
        userName = SharedPreferenceUtil.getString(this, "userName");
        password = SharedPreferenceUtil.getString(this, "password");
        isOpen = SharedPreferenceUtil.getBoolean(this, "isOpen");
        // The handler was built on the main thread's looper, so this message is handled after
        // onCreate returns.
        mHandler.sendEmptyMessage(isOpen ? LOGIN_MORE : LOGIN_FIRST);

        initGeTui();
    }

    private void initGeTui() {
        try {
            PackageManager pkgManager = getPackageManager();
            
            // 读写 sd card 权限
            boolean sdCardWritePermission = pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
            // read phone state 权限
            boolean phoneSatePermission = pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !sdCardWritePermission || !phoneSatePermission) {
                requestPermission();
            } else {
                // Push is initialized here only when no permission request was made; otherwise
                // onRequestPermissionsResult initializes it.
                PushManager.getInstance().initialize(this.getApplicationContext(), pushService);
            }
            // 注册接收推送数据的 IntentService
            PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), PushIntentService.class);

        } catch (Exception e) {
            // Any failure during push setup is reported to Bugly instead of stopping startup.
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * 申请存储和读取手机状态权限
     */
    private void requestPermission() {
        try {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                    REQUEST_PERMISSION);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            // This branch needs both permissions granted. The SDK is initialized below in either
            // case; only the log differs.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager
                    .PERMISSION_GRANTED) {
                // 权限已全部授予
            } else {
                Log.e("Permissions", "We highly recommend that you need to grant the special permissions before initializing the SDK, otherwise some "
                        + "functions will not work");

            }
            PushManager.getInstance().initialize(this.getApplicationContext(), pushService);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Service class passed to PushManager.initialize on both initialization paths.
     */
    private Class pushService = PushService.class;


    private Handler mHandler = new Handler() {


        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_FIRST:

                    startActivity(new Intent(LauncherActivity.this, WelcomeActivity.class));
                    finish();
                    break;
                case LOGIN_MORE:
                    autoLogin();
                    break;
                case LOGIN_SUCCESS:
                    startActivity(new Intent(LauncherActivity.this, MainActivity.class));
                    finish();
                    break;
                case LOGIN_ERROR:
                    startActivity(new Intent(LauncherActivity.this, LoginActivity.class));
                    finish();
                    break;
            }
        }
    };

    private void autoLogin() {
        // Auto-login needs the flag and both stored credentials. Otherwise LOGIN_ERROR opens the
        // login screen after 3000 ms (2000 + 1000).
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password) && isAutoLogin) {
            HashMap<String, String> parameMap = new HashMap<>();
            parameMap.put("rootKey", UserInfo.class.getSimpleName());
            parameMap.put("phone", userName);
            parameMap.put("pwd", password);//保存的已是 MD5，原样发送
            parameMap.put("clientId", mContext.getClientId());
            mRequestTask.addHttpPostRequest(HttpUrlUtils.LOGIN_URL_INT, HttpUrlUtils.LOGIN_URL, parameMap, this);
        } else {
            mHandler.sendEmptyMessageDelayed(LOGIN_ERROR, 2000+1000);
        }
    }

    @Override
    public void onRequestFinished(int requestCode, ResponseResult responseResult) {
        super.onRequestFinished(requestCode, responseResult);
        if (responseResult == null) {
            // A null response counts as a failed login and falls back to LoginActivity.
            mHandler.sendEmptyMessage(LOGIN_ERROR);
            return;
        }
        switch (requestCode) {
            case HttpUrlUtils.LOGIN_URL_INT:
                if (responseResult.code == 0) {
                    BaseObject baseObject = responseResult.bodyObject;
                    // The token is saved on every successful login; the full profile is saved only
                    // when the body is a UserInfo.
                    AppContext.getInstance().saveToken(baseObject.getToken());
                    if (baseObject instanceof UserInfo) {
                        AppContext.getInstance().saveUserInfo((UserInfo) baseObject);
                    }
                    // Opens MainActivity directly instead of posting LOGIN_SUCCESS; both lead to
                    // the same screen.
                    startActivity(new Intent(LauncherActivity.this, MainActivity.class));
                    finish();
                } else {
                    ToastUtils.showToastShort("" + responseResult.msg);
                    mHandler.sendEmptyMessage(LOGIN_ERROR);
                }
                break;
        }
    }
}
