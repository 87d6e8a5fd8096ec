/*
 * Application singleton holding the login session: token, cached user info, saved credentials and
 * the push clientId, all persisted through SharedPreferenceUtil. It also keeps a list of open
 * activities. instance is set in onCreate, so getInstance returns null before the application has
 * been created. The activity list keeps addActivity order, and its last entry is treated as the
 * current screen by finishActivity and showOfflineDialog. The offline dialog's positive button
 * clears the session, finishes every tracked activity and opens LoginActivity.
 */
package cn.brasazo.customer.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.brasazo.customer.bean.BeanMange;
import cn.brasazo.customer.bean.UserInfo;
import cn.brasazo.customer.ui.LoginActivity;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.brasazo.ones.base.app.BaseApplication;
import org.brasazo.ones.base.utils.MD5;
import org.brasazo.ones.base.utils.SharedPreferenceUtil;
import org.brasazo.ones.base.widgets.ConfirmDialog;

/**
 * 应用入口：登录信息（token、用户、自动登录）、推送 clientId 与打开的界面列表。
 */
public class AppContext extends BaseApplication {

    private static AppContext instance;

    /**
     * Ordered by addActivity calls; only activities added through addActivity are tracked,
     * finished or used to host the offline dialog.
     */
    private final List<Activity> activityList = new ArrayList<>();
    /**
     * In-memory copy of the stored user, filled lazily by getUserInfo and replaced by
     * saveUserInfo.
     */
    private UserInfo userInfo;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        BeanMange.getInstance().init();
    }

    public String getToken() {
        return SharedPreferenceUtil.getString(this, "token");
    }

    public void saveToken(String token) {
        SharedPreferenceUtil.saveString(this, "token", token);
    }

    public UserInfo getUserInfo() {
        // The stored JSON is parsed only while the cache is null. Once a user is parsed, later
        // calls return the cached object without reading preferences again.
        if (userInfo == null) {
            userInfo = JSON.parseObject(SharedPreferenceUtil.getString(this, "userInfo"), UserInfo.class);
        }
        return userInfo;
    }

    public void saveUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        // A null user is stored as an empty string, so the key is overwritten rather than left
        // holding the previous user.
        SharedPreferenceUtil.saveString(this, "userInfo", userInfo == null ? "" : JSON.toJSONString(userInfo));
    }

    /**
     * 保存登录账号，下次启动时自动登录；密码只存登录时发给服务器的 MD5（小写32位），不存明文
     */
    public void saveLoginInfo(String phone, String pwd, String userType) {
        SharedPreferenceUtil.saveString(this, "userName", phone);
        SharedPreferenceUtil.saveString(this, "password", MD5.MD5Lower32(pwd));
        SharedPreferenceUtil.saveString(this, "userType", userType);
        // This is the only place that turns auto-login on; clearLoginInfo turns it off.
        SharedPreferenceUtil.saveBoolean(this, "isAutoLogin", true);
    }

    /**
     * Clears the password, auto-login flag, token and user, but leaves userName and userType
     * stored.
     */
    public void clearLoginInfo() {
        SharedPreferenceUtil.saveString(this, "password", "");
        SharedPreferenceUtil.saveBoolean(this, "isAutoLogin", false);
        saveToken("");
        saveUserInfo(null);
    }

    public String getClientId() {
        return SharedPreferenceUtil.getString(this, "clientId");
    }

    public void saveClientId(String clientId) {
        SharedPreferenceUtil.saveString(this, "clientId", clientId);
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭并移除该类的所有界面
     */
    public void removeActivity(Class<?> cls) {
        // Loops over a copy because matching entries are removed inside the loop; removing from
        // activityList while iterating it directly would throw ConcurrentModificationException.
        // Classes are compared with equals, so subclasses of cls are not closed.
        for (Activity activity : new ArrayList<>(activityList)) {
            if (activity.getClass().equals(cls)) {
                activityList.remove(activity);
                activity.finish();
            }
        }
    }

    /**
     * 关闭当前（最后打开的）界面
     */
    public void finishActivity() {
        if (!activityList.isEmpty()) {
            // remove(index) returns the removed activity, which is then finished; an empty list
            // does nothing.
            activityList.remove(activityList.size() - 1).finish();
        }
    }

    public void finishAllActivity() {
        // Iterates a copy so changes to activityList during the finish calls cannot break the
        // loop; clear() then empties the list whatever those calls did.
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }

    /**
     * 账号在别处登录或 token 失效：提示后清除登录信息，回到登录界面
     */
    public void showOfflineDialog() {
        // With no tracked activity there is no window to show the dialog on, so the offline notice
        // is skipped silently.
        if (activityList.isEmpty()) {
            return;
        }
        Activity top = activityList.get(activityList.size() - 1);
        final ConfirmDialog dialog = ConfirmDialog.getInstance(top);
        dialog.setDialogTitle("下线通知")
                .setDialogContent("您的账号已在其他设备登录或登录已失效，请重新登录。")
                .setNavigationText("取消")
                .setPositiveText("重新登录")
                .setOnBtnClickedListener(new ConfirmDialog.OnButtonClickedListener() {
                    @Override
                    public void onNavigationBtnClicked(View v) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveBtnClicked(View v) {
                        dialog.dismiss();
                        // The session is cleared before the activities are finished and the login
                        // screen is started, so the new screen starts with the token and user
                        // already empty.
                        clearLoginInfo();
                        finishAllActivity();
                        Intent intent = new Intent(AppContext.this, LoginActivity.class);
                        // NEW_TASK is required because startActivity is called on the Application
                        // context rather than on an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
        // Not cancelable, so back or an outside tap cannot close the dialog without choosing one
        // of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }
}
