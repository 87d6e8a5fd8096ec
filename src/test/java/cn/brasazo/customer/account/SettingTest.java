/*
 * Robolectric tests of the settings screen, each logging in a fresh user first. Logout is
 * confirmed through a dialog, and the test then checks what the server, the preferences and
 * AppContext keep. A later launcher start goes to the login screen. The remaining tests check that
 * clearing empties the external cache, that the agreement rows open their asset pages through
 * AgreementTest.assertPage, and that About and Feedback open with their content.
 */
package cn.brasazo.customer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.ui.AboutActivity;
import cn.brasazo.customer.ui.FeedbackActivity;
import cn.brasazo.customer.ui.LauncherActivity;
import cn.brasazo.customer.ui.LoginActivity;
import cn.brasazo.customer.ui.SettingActivity;

import com.alibaba.fastjson.JSONObject;
import com.garvodor.ZhongYiTrain.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.brasazo.ones.base.utils.SharedPreferenceUtil;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: the settings screen. */
public class SettingTest extends AccountTestBase {

    @Test
    public void logoutEndsTheSessionAndTheNextStartShowsTheLoginScreen() {
        JSONObject user = newUser("退出者");
        loginAs(user);
        // The token is read before logout so the test can check that the server forgets it.
        final String token = AppContext.getInstance().getToken();
        final SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.btn_logout);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您确定要退出该应用吗？", ((TextView) confirm.findViewById(R.id.dialog_content)).getText().toString());
        confirm.findViewById(R.id.btn_dialog_positive).performClick();
        // Waits until the server has dropped the token and the screen is finishing, so both sides
        // of the logout are done.
        idleUntil(() -> !server.tokens.containsKey(token) && settings.isFinishing());
        started(settings, LauncherActivity.class);
        // Logout turns auto-login off, empties the saved password and clears the cached user.
        assertFalse(SharedPreferenceUtil.getBoolean(settings, "isAutoLogin"));
        assertEquals("", SharedPreferenceUtil.getString(settings, "password"));
        assertNull(AppContext.getInstance().getUserInfo());

        SharedPreferenceUtil.saveBoolean(settings, "isOpen", true);
        LauncherActivity launcher = start(LauncherActivity.class);
        // Advancing the main looper by four seconds runs the launcher's delayed steps, after which
        // it starts the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        started(launcher, LoginActivity.class);
    }

    @Test
    public void clearCacheEmptiesTheCache() throws Exception {
        loginAs(newUser("清缓存"));
        SettingActivity settings = start(SettingActivity.class);
        File cached = new File(settings.getExternalCacheDir(), "old.tmp");
        FileOutputStream out = new FileOutputStream(cached);
        // A 4096-byte file in the external cache that the clear should remove.
        out.write(new byte[4096]);
        out.close();
        cached.setLastModified(System.currentTimeMillis() - 60000);
        click(settings, R.id.clear_layout);
        // The toast is read without idling, so the clearing happens within the click itself.
        assertEquals(settings.getString(R.string.clear_cache_mess), toast());
        assertFalse(cached.exists());
    }

    @Test
    public void theAgreementPagesOpen() throws Exception {
        loginAs(newUser("看协议"));
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.private_matter);
        AgreementTest.assertPage(settings, "file:///android_asset/agreement/privatematter.html", "隐私协议", "隐私政策");
        click(settings, R.id.protocol);
        AgreementTest.assertPage(settings, "file:///android_asset/agreement/protocol.html", "服务协议", "用户服务协议");
    }

    @Test
    public void aboutShowsTheVersion() {
        loginAs(newUser("看关于"));
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.about_layout);
        // AboutActivity is launched with the intent the settings screen sent.
        AboutActivity about = start(AboutActivity.class, started(settings, AboutActivity.class));
        assertEquals(about.getString(R.string.about), title(about));
        assertEquals("版本 1.1.4", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void theFeedbackScreenOpensWithItsForm() {
        loginAs(newUser("提意见"));
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.feedbook_layout);
        FeedbackActivity feedback = start(FeedbackActivity.class, started(settings, FeedbackActivity.class));
        assertTrue(feedback.findViewById(R.id.feedbook_ed) instanceof EditText);
        assertTrue(feedback.findViewById(R.id.feedback_btn).isShown());
    }
}
