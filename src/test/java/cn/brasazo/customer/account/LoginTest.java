package cn.brasazo.customer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.ui.LauncherActivity;
import cn.brasazo.customer.ui.LoginActivity;
import cn.brasazo.customer.ui.MainActivity;

import com.alibaba.fastjson.JSONObject;
import com.garvodor.ZhongYiTrain.R;

import org.brasazo.ones.base.utils.MD5;
import org.brasazo.ones.base.utils.SharedPreferenceUtil;
import org.junit.Before;
import org.junit.Test;

/** Job 3: log in with phone and password. */
public class LoginTest extends AccountTestBase {

    @Before
    public void agreed() {
        // Without this flag the login screen would first ask for the agreement dialog, as
        // AgreementTest shows.
        AppContext.getInstance().getSharedPreferences("agreement", 0).edit().putBoolean("isOk", true).commit();
    }

    @Test
    public void loginSavesTheTokenTheUserAndTheLoginForTheNextStart() {
        JSONObject user = newUser("登录者");
        LoginActivity login = start(LoginActivity.class);
        setText(login, R.id.et_userName, user.getString("phone"));
        setText(login, R.id.et_password, PASSWORD);
        click(login, R.id.btn_login);
        idleUntilFinishing(login);
        started(login, MainActivity.class);

        AppContext app = AppContext.getInstance();
        // server.tokens maps each issued token to a user id, so this proves the saved token was
        // issued for this user.
        assertEquals(user.getLongValue("idStr"), (long) server.tokens.get(app.getToken()));
        assertEquals("登录者", app.getUserInfo().getNickname());
        assertEquals(user.getString("phone"), SharedPreferenceUtil.getString(app, "userName"));
        // kept only as the MD5 the server receives, never the password itself
        assertEquals(MD5.MD5Lower32(PASSWORD), SharedPreferenceUtil.getString(app, "password"));
        assertTrue(SharedPreferenceUtil.getBoolean(app, "isAutoLogin"));

        // the next start logs in by itself
        SharedPreferenceUtil.saveBoolean(app, "isOpen", true);
        String firstToken = app.getToken();
        LauncherActivity launcher = start(LauncherActivity.class);
        idleUntilFinishing(launcher);
        started(launcher, MainActivity.class);
        // A different token shows that the launcher logged in with the server again instead of
        // reusing the saved token.
        assertFalse(firstToken.equals(app.getToken()));
        assertEquals(user.getLongValue("idStr"), (long) server.tokens.get(app.getToken()));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        JSONObject user = newUser("输错者");
        LoginActivity login = start(LoginActivity.class);
        setText(login, R.id.et_userName, user.getString("phone"));
        setText(login, R.id.et_password, "654321");
        click(login, R.id.btn_login);
        idleUntilToast("手机号或密码错误");
        assertFalse(login.isFinishing());
        // A missing token may read as null or as empty; both count as not logged in here.
        assertEquals("", AppContext.getInstance().getToken() == null ? "" : AppContext.getInstance().getToken());
    }

    @Test
    public void aShortPhoneOrPasswordIsStoppedWithoutACall() {
        LoginActivity login = start(LoginActivity.class);
        // The call-log size taken before the clicks must be unchanged at the end, which proves
        // that neither bad input reached the server.
        int calls = server.callLog.size();
        // Seven digits is too short for a phone number; in the second attempt, a valid 11-digit
        // number with a 5-character password fails the 6 to 16 length rule. The toasts are read
        // without idling, so these checks run right on the click.
        setText(login, R.id.et_userName, "1380013");
        click(login, R.id.btn_login);
        assertEquals("请输入正确的手机号", toast());
        setText(login, R.id.et_userName, "13800138000");
        setText(login, R.id.et_password, "12345");
        click(login, R.id.btn_login);
        assertEquals("请输入6-16位密码", toast());
        assertEquals(calls, server.callLog.size());
    }
}
