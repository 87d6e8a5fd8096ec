package cn.brasazo.customer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.Spinner;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.ui.LoginActivity;
import cn.brasazo.customer.ui.MainActivity;
import cn.brasazo.customer.ui.RegisterActivity;

import com.alibaba.fastjson.JSONObject;
import com.garvodor.ZhongYiTrain.R;

import org.brasazo.ones.base.utils.MD5;
import org.brasazo.ones.base.utils.SharedPreferenceUtil;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import portal.AccountApi;

/** Job 2: register with an SMS code, and the rules the form rests on. */
public class RegisterTest extends AccountTestBase {

    @Before
    public void agreed() {
        // commit writes the flag synchronously, so it is stored before any screen reads the
        // "agreement" preferences.
        AppContext.getInstance().getSharedPreferences("agreement", 0).edit().putBoolean("isOk", true).commit();
    }

    private void fill(RegisterActivity r, String phone, String code, String invite) {
        setText(r, R.id.et_true_name, "赵六");
        setText(r, R.id.et_nick_name, "小赵");
        setText(r, R.id.et_phone, phone);
        setText(r, R.id.et_password, "abc123");
        setText(r, R.id.et_sure_pwd, "abc123");
        setText(r, R.id.et_code, code);
        setText(r, R.id.et_invite_code, invite);
    }

    /** The screen asks for the user types as it opens; the spinner holds them once they came. */
    private RegisterActivity open(android.content.Intent intent) {
        // A null intent opens the screen directly; otherwise it opens with the intent the login
        // screen sent.
        RegisterActivity r = intent == null ? start(RegisterActivity.class) : start(RegisterActivity.class, intent);
        Spinner types = r.findViewById(R.id.spinner_user_type);
        idleUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() > 0);
        return r;
    }

    private String sendCode(RegisterActivity r, String phone) {
        setText(r, R.id.et_phone, phone);
        click(r, R.id.btn_send_code);
        // The code is taken from the server's "reg" log for that phone, so no SMS is needed.
        return smsCode("reg", phone);
    }

    private void registerRefused(RegisterActivity r, String message) {
        // Clearing earlier toasts stops idleUntilToast from matching a message from a previous
        // step.
        ShadowToast.reset();
        click(r, R.id.btn_register);
        idleUntilToast(message);
        assertFalse(r.isFinishing());
    }

    @Test
    public void registerWithAnSmsCodeThenTheLoginScreenLogsIn() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_register);
        ShadowActivity.IntentForResult asked = startedForResult(login);
        RegisterActivity r = open(asked.intent);
        ((Spinner) r.findViewById(R.id.spinner_user_type)).setSelection(1);
        String phone = freePhone();
        String code = sendCode(r, phone);
        // The send button's label turns into a resend countdown once the code has gone out.
        idleUntil(() -> ((Button) r.findViewById(R.id.btn_send_code)).getText().toString().startsWith("重新发送"));

        fill(r, phone, code, "ZY2026");
        click(r, R.id.btn_register);
        idleUntilFinishing(r);
        assertEquals("注册成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
        // the user type chosen on the form is the one kept with the login
        assertEquals("2", SharedPreferenceUtil.getString(r, "userType"));
        JSONObject user = server.accounts.byPhone(phone);
        // The server keeps the lower-case 32-character MD5 of the typed password, not the password
        // itself.
        assertEquals(MD5.MD5Lower32("abc123"), user.getString("password"));
        assertEquals("赵六", user.getString("name"));
        assertEquals("小赵", user.getString("nickname"));

        // Feeding the register result to the login screen makes it log in with the new account,
        // finish and open MainActivity.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(r).getResultIntent());
        idleUntilFinishing(login);
        started(login, MainActivity.class);
        assertEquals(user.getLongValue("idStr"), (long) server.tokens.get(AppContext.getInstance().getToken()));
        assertEquals("小赵", AppContext.getInstance().getUserInfo().getNickname());
    }

    @Test
    public void theFormStopsAtTheFirstEmptyOrWrongFieldWithoutACall() {
        RegisterActivity r = open(null);
        // The call count is taken here and checked unchanged at the end, so no refusal below and
        // no send with a bad phone reached the server.
        int calls = server.callLog.size();
        registerRefused(r, "请输入真实姓名");
        setText(r, R.id.et_true_name, "赵六");
        registerRefused(r, "请输入昵称");
        setText(r, R.id.et_nick_name, "小赵");
        // Seven digits are refused as a phone number, and "12345" below is under the 6 to 16
        // range.
        setText(r, R.id.et_phone, "1380013");
        registerRefused(r, "请输入正确的手机号");
        setText(r, R.id.et_phone, freePhone());
        setText(r, R.id.et_password, "12345");
        registerRefused(r, "请输入6-16位密码");
        setText(r, R.id.et_password, "123456");
        setText(r, R.id.et_sure_pwd, "123457");
        registerRefused(r, "两次输入密码不一致");
        setText(r, R.id.et_sure_pwd, "123456");
        registerRefused(r, "请输入验证码");
        setText(r, R.id.et_code, "123456");
        registerRefused(r, "请输入您的邀请码");

        setText(r, R.id.et_phone, "1380013");
        ShadowToast.reset();
        click(r, R.id.btn_send_code);
        // The send button's own phone check uses a message with a trailing "!".
        assertEquals("请输入正确的手机号!", toast());
        assertEquals(calls, server.callLog.size());
    }

    @Test
    public void aWrongOrStaleCodeOrAnUnknownInviteCodeIsRefused() {
        RegisterActivity r = open(null);
        String phone = freePhone();
        String code = sendCode(r, phone);
        // The wrong code is chosen from two candidates so that it never equals the real one.
        String wrong = code.equals("123456") ? "654321" : "123456";

        fill(r, phone, wrong, "ZY2026");
        registerRefused(r, "验证码错误或已过期");
        fill(r, phone, code, "NOPE");
        registerRefused(r, "邀请码无效");
        // Moves the stored codes' age one second past CODE_LIFE_MS, so the correct code is now
        // stale.
        server.accounts.ageCodes(AccountApi.CODE_LIFE_MS + 1000);
        fill(r, phone, code, "ZY2026");
        registerRefused(r, "验证码错误或已过期");
        // None of the three refused attempts created an account.
        assertNull(server.accounts.byPhone(phone));
    }

    @Test
    public void aRegisteredPhoneGetsNoCode() {
        RegisterActivity r = open(null);
        setText(r, R.id.et_phone, "13800138000");
        click(r, R.id.btn_send_code);
        idleUntilToast("该手机号已注册");
        assertNull(server.accounts.lastCode("reg", "13800138000"));
        // The label is still the initial one, so no countdown began.
        assertTrue(((Button) r.findViewById(R.id.btn_send_code)).getText().toString().equals(r.getString(R.string.register_btn_code)));
    }
}
