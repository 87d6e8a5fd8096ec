package cn.brasazo.customer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.ui.GetCodeActivity;
import cn.brasazo.customer.ui.LoginActivity;
import cn.brasazo.customer.ui.MainActivity;
import cn.brasazo.customer.ui.PasswordActivity;
import cn.brasazo.customer.ui.PhoneActivity;
import cn.brasazo.customer.ui.SettingActivity;

import com.alibaba.fastjson.JSONObject;
import com.garvodor.ZhongYiTrain.R;

import org.brasazo.ones.base.utils.MD5;
import org.brasazo.ones.base.utils.SharedPreferenceUtil;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Job 5: forgot password and change password. */
public class PasswordTest extends AccountTestBase {

    @Before
    public void agreed() {
        // Without this flag the login screen would first ask for the agreement dialog.
        AppContext.getInstance().getSharedPreferences("agreement", 0).edit().putBoolean("isOk", true).commit();
    }

    /**
     * PhoneActivity → GetCodeActivity (1008) → PasswordActivity (1009) with the given code (null:
     * the one the stand-in sent); gives the PhoneActivity's result intent, or null if 1009 failed.
     */
    private Intent resetThroughScreens(Intent phoneIntent, String phone, String code, String newPwd) {
        PhoneActivity phoneScreen = start(PhoneActivity.class, phoneIntent);
        setText(phoneScreen, R.id.edit_phone, phone);
        click(phoneScreen, R.id.next_btn);
        ShadowActivity.IntentForResult toCode = startedForResult(phoneScreen);
        GetCodeActivity codeScreen = start(GetCodeActivity.class, toCode.intent);
        click(codeScreen, R.id.get_code_tv);
        // The code is looked up under the type forgot for every entry, the settings one included,
        // and the test waits for it because the request runs on another thread.
        String sent = smsCode("forgot", phone);
        setText(codeScreen, R.id.code_edit, code == null ? sent : code);
        click(codeScreen, R.id.next_btn);
        ShadowActivity.IntentForResult toPassword = startedForResult(codeScreen);
        assertEquals(PasswordActivity.class.getName(), toPassword.intent.getComponent().getClassName());

        PasswordActivity passwordScreen = start(PasswordActivity.class, toPassword.intent);
        setText(passwordScreen, R.id.password_frist, newPwd);
        setText(passwordScreen, R.id.password_second, newPwd);
        click(passwordScreen, R.id.next_btn);
        // A wrong code is not refused on the code screen: that screen still starts
        // PasswordActivity, as asserted above, and the server's refusal comes as a toast after the
        // new password is submitted.
        if (code != null) {
            idleUntilToast("验证码错误或已过期");
            assertFalse(passwordScreen.isFinishing());
            return null;
        }
        idleUntilFinishing(passwordScreen);
        // Results go back by hand: the code screen finishes when it gets the password screen's
        // result, and then the phone screen finishes when it gets the code screen's result.
        shadowOf(codeScreen).receiveResult(toPassword.intent, shadowOf(passwordScreen).getResultCode(), null);
        assertTrue(codeScreen.isFinishing());
        shadowOf(phoneScreen).receiveResult(toCode.intent, shadowOf(codeScreen).getResultCode(), null);
        assertTrue(phoneScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(phoneScreen).getResultCode());
        // The phone screen ends with RESULT_OK, and its result intent is returned so the settings
        // test can deliver it.
        return shadowOf(phoneScreen).getResultIntent();
    }

    @Test
    public void forgotPasswordSetsANewOneWithAnSmsCode() {
        JSONObject user = newUser("忘记者");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_forget_pwd);
        Intent toPhone = started(login, PhoneActivity.class);
        assertEquals("2", toPhone.getStringExtra("type"));
        resetThroughScreens(toPhone, user.getString("phone"), null, "newpw88");
        // The server stores the lowercase MD5 of the new password and updates the same user object
        // the test holds.
        assertEquals(MD5.MD5Lower32("newpw88"), user.getString("password"));

        // The login screen that started the chain is still open, so logging in there with the new
        // password shows that the server accepts it.
        setText(login, R.id.et_userName, user.getString("phone"));
        setText(login, R.id.et_password, "newpw88");
        click(login, R.id.btn_login);
        idleUntilFinishing(login);
        started(login, MainActivity.class);
    }

    @Test
    public void aWrongCodeIsRefusedByTheServer() {
        JSONObject user = newUser("错码者");
        // Built by hand with type "2", as the login screen's forgot-password button does.
        Intent toPhone = new Intent(AppContext.getInstance(), PhoneActivity.class).putExtra("type", "2");
        resetThroughScreens(toPhone, user.getString("phone"), "000000", "newpw88");
        // The refused code leaves the stored password as the MD5 of the original PASSWORD.
        assertEquals(MD5.MD5Lower32(PASSWORD), user.getString("password"));
    }

    @Test
    public void changeFromSettingsLogsOutToTheLoginScreen() {
        JSONObject user = newUser("改密者");
        loginAs(user);
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.password_layout);
        ShadowActivity.IntentForResult toPhone = startedForResult(settings);
        // Settings starts PhoneActivity for a result with type "0".
        assertEquals("0", toPhone.intent.getStringExtra("type"));
        Intent result = resetThroughScreens(toPhone.intent, user.getString("phone"), null, "changed9");
        assertEquals(MD5.MD5Lower32("changed9"), user.getString("password"));

        // Delivering RESULT_OK to settings must show the success toast, start the login screen,
        // and clear the saved password and auto-login flag.
        shadowOf(settings).receiveResult(toPhone.intent, Activity.RESULT_OK, result);
        assertEquals(settings.getString(R.string.password_success), toast());
        started(settings, LoginActivity.class);
        // getString reads an absent key as an empty string too, so this passes whether the
        // password was overwritten or removed.
        assertEquals("", SharedPreferenceUtil.getString(settings, "password"));
        assertFalse(SharedPreferenceUtil.getBoolean(settings, "isAutoLogin"));
    }
}
