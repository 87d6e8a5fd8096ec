/*
 * A settings screen with rows for changing the password, clearing the cache, the privacy and
 * service agreements, feedback and about, plus a logout button. At start, the cache row shows the
 * combined size of Glide's photo cache and the external cache directory. Clearing deletes files
 * and Glide's caches, then shows the new size. Logout goes through a confirm dialog and posts a
 * logout request; when a response arrives, the app clears the login info, finishes its activities
 * and opens LauncherActivity. A password change that returns RESULT_OK also clears the login info
 * and sends the user to LoginActivity.
 */
package cn.brasazo.customer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.brasazo.customer.utils.EquipmentUtil;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.widgets.TextImgLayoutSetting;

import com.bumptech.glide.Glide;
import com.garvodor.ZhongYiTrain.R;

import java.io.File;

import org.brasazo.ones.base.activity.ActionBarActivity;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.utils.ToastUtils;
import org.brasazo.ones.base.widgets.ConfirmDialog;

@SuppressWarnings("ALL")
public class SettingActivity extends ActionBarActivity implements View.OnClickListener,ConfirmDialog.OnButtonClickedListener {

    private TextImgLayoutSetting password,clear,private_matter,protocol,feedback,about;
    private ConfirmDialog logoutDialog;
    private Button btnLogout;
    /**
     * Request code for the password change, checked in onActivityResult.
     */
    private final int PASSWORD = 0;
    /**
     * Set by setCache in onCreate and used again when the cache row is clicked.
     */
    private File cacheDir;
    private String size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_setting);
        setActionBarTitle(R.string.setting);
        initViews();
        // Runs after initViews because it writes the size into the clear row.
        setCache();
    }
    private void initViews() {
        password = (TextImgLayoutSetting) findViewById(R.id.password_layout);
        clear = (TextImgLayoutSetting) findViewById(R.id.clear_layout);
        private_matter = (TextImgLayoutSetting) findViewById(R.id.private_matter);
        protocol = (TextImgLayoutSetting) findViewById(R.id.protocol);
        feedback = (TextImgLayoutSetting) findViewById(R.id.feedbook_layout);
        about = (TextImgLayoutSetting) findViewById(R.id.about_layout);
        btnLogout = (Button) findViewById(R.id.btn_logout);
        password.setText(getResources().getString(R.string.change_password));
        private_matter.setText("隐私协议");
        protocol.setText("服务协议");

        clear.setText(getResources().getString(R.string.clear_cache));
        // Placeholder that setCache replaces right away.
        clear.setRightText("0kb");
        clear.setHiddenNext();
        feedback.setText(getResources().getString(R.string.feedback));
        about.setText(getResources().getString(R.string.about));
        initListener();
        // The dialog is built once. Its two buttons call back into onNavigationBtnClicked and
        // onPositiveBtnClicked.
        logoutDialog = ConfirmDialog
                .getInstance(this)
                .setDialogTitle("提示")
                .setDialogContent("您确定要退出该应用吗？")
                .setOnBtnClickedListener(this);
    }

    private void initListener() {
        clear.setOnClickListener(this);
        private_matter.setOnClickListener(this);
        protocol.setOnClickListener(this);
        feedback.setOnClickListener(this);
        about.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        password.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // The cache row is handled here, outside the switches; neither switch below has a case for
        // its id.
        if (v.getId() == R.id.clear_layout) {
            EquipmentUtil.clearCacheFolder(cacheDir, System.currentTimeMillis());
            // Glide's disk cache is cleared on a worker thread, since Glide requires that call off
            // the main thread. clearMemory, by contrast, must run on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(SettingActivity.this).clearDiskCache();
                }
            }).start();
            Glide.get(this).clearMemory();
            // The new size counts only cacheDir. Glide's directory is being cleared at the same
            // time on the other thread.
            long bytes = EquipmentUtil.getDirSize(cacheDir);
            String size = EquipmentUtil.formatFileSize(bytes);
            // A result of ".00B" is displayed as "0KB".
            if (size.equals(".00B")) {
                clear.setRightText("0KB");
            } else {
                clear.setRightText(size);
            }
            Toast toast = Toast.makeText(this, ""+getResources().getString(R.string.clear_cache_mess), Toast.LENGTH_SHORT);
            toast.show();
        }
        // One Intent is shared by the cases of the first switch.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_logout:
                if (logoutDialog != null) {
                    logoutDialog.show();
                }
                break;
            case R.id.password_layout:
                intent.setClass(this, PhoneActivity.class);
                intent.putExtra("type", "0");
                // Started for a result, so onActivityResult receives the PASSWORD request code.
                startActivityForResult(intent, PASSWORD);
                break;
            case R.id.about_layout:
                intent.setClass(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.feedbook_layout:
                intent.setClass(this, FeedbackActivity.class);
                startActivity(intent);
                break;

           default:
                break;
        }
        // Opens a bundled HTML asset in AgreementWebViewActivity, with the matching title.
        switch (v.getId()){
            case R.id.private_matter:
                // onClick already runs on the UI thread, so runOnUiThread runs the block at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SettingActivity.this, AgreementWebViewActivity.class);
                        intent.putExtra("url", "file:///android_asset/agreement/privatematter.html");
                        intent.putExtra("titleName","隐私协议");
                        startActivity(intent);
                    }
                });
                break;
            case R.id.protocol:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SettingActivity.this, AgreementWebViewActivity.class);
                        intent.putExtra("url", "file:///android_asset/agreement/protocol.html");
                        intent.putExtra("titleName","服务协议");
                        startActivity(intent);
                    }
                });
                break;

        }
    }

    /**
     * The size shown is the sum of the Glide photo cache and the external cache directory.
     */
    private void setCache() {
        cacheDir = getExternalCacheDir();
        long bytes = EquipmentUtil.getDirSize(Glide.getPhotoCacheDir(this));
        bytes=bytes+EquipmentUtil.getDirSize(cacheDir);
        size = EquipmentUtil.formatFileSize(bytes);
        if (size.equals(".00B")) {
            clear.setRightText("0KB");
        } else {
            clear.setRightText(size);
        }
    }
    /**
     * Sends no parameters. The response comes back to onRequestFinished under LOGIN_OUT_INT.
     */
    private void logout() {
        mRequestTask.addHttpPostRequest(HttpUrlUtils.LOGIN_OUT_INT, HttpUrlUtils.LOGIN_OUT, null, SettingActivity.this);
    }

    @Override
    public void onRequestFinished(int tag, ResponseResult result) {
        super.onRequestFinished(tag, result);
        if (result == null) {
            return;
        }
        // Local logout happens for any non-null response to this tag, whatever its code.
        if(tag == HttpUrlUtils.LOGIN_OUT_INT){
            mContext.clearLoginInfo();
            // All activities are finished first, then the launcher is started as the only screen.
            mContext.finishAllActivity();
            startActivity(new Intent(this, LauncherActivity.class));
        }
    }

    @Override
    public void onNavigationBtnClicked(View v) {
        if (logoutDialog != null) {
            logoutDialog.dismiss();
        }
    }

    @Override
    public void onPositiveBtnClicked(View v) {
        // The request is sent before the dialog closes. The session is cleared only when the
        // response arrives.
        logout();
        if (logoutDialog != null) {
            logoutDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from PhoneActivity means the password was changed, so the user must log in
        // again.
        if(requestCode == PASSWORD && resultCode == RESULT_OK){
            ToastUtils.showToastShort(getResources().getString(R.string.password_success));
            mContext.clearLoginInfo();
            mContext.finishActivity();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }
}
