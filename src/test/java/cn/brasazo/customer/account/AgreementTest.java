/*
 * Robolectric tests of the agreement dialog that the login screen asks for on its first start.
 * answerAgreement starts LoginActivity, checks that it asked for AgreementDialog with request code
 * 3000, and runs that dialog. It clicks one of the dialog's buttons and hands the dialog's result
 * back to the login screen. The accept and decline tests then read the isOk flag in the agreement
 * preferences and check whether the login screen finishes. A third test follows the dialog's two
 * text links through assertPage, which checks the page screen each link opens and the bundled HTML
 * it loads.
 */
package cn.brasazo.customer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import cn.brasazo.customer.ui.AgreementWebViewActivity;
import cn.brasazo.customer.ui.LoginActivity;
import cn.brasazo.customer.widgets.AgreementDialog;

import com.garvodor.ZhongYiTrain.R;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Job 1: the user agreement on the login screen's first start. */
public class AgreementTest extends AccountTestBase {

    /**
     * The login screen from the last answerAgreement call, kept so the tests can inspect it
     * afterwards; it is null until that method runs.
     */
    private LoginActivity mLogin;

    /** The login screen's first start asks for the agreement; the dialog answers with the button. */
    private void answerAgreement(int button) {
        mLogin = start(LoginActivity.class);
        ShadowActivity.IntentForResult asked = startedForResult(mLogin);
        assertEquals(AgreementDialog.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(3000, asked.requestCode);
        AgreementDialog dialog = start(AgreementDialog.class, asked.intent);
        click(dialog, button);
        assertTrue(dialog.isFinishing());
        // The two activities are built separately, so the dialog's result code and intent are
        // passed to the login screen by hand; this triggers the login screen's result handling.
        shadowOf(mLogin).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    @Test
    public void acceptStoresTheFlagAndTheLoginScreenStays() {
        answerAgreement(R.id.btn_ok);
        // The flag is read with a default of false, so this assertion passes only if accepting
        // actually wrote true.
        assertTrue(mLogin.getSharedPreferences("agreement", 0).getBoolean("isOk", false));
        assertFalse(mLogin.isFinishing());
        // next start: no dialog
        LoginActivity again = start(LoginActivity.class);
        ShadowActivity.IntentForResult next;
        // Drains every start-for-result request of the second login screen and fails if any of
        // them is the agreement dialog; requests with no component, such as permission prompts,
        // are let through.
        while ((next = shadowOf(again).getNextStartedActivityForResult()) != null) {
            assertFalse(next.intent.getComponent() != null
                    && AgreementDialog.class.getName().equals(next.intent.getComponent().getClassName()));
        }
    }

    @Test
    public void declineLeavesTheLoginScreen() {
        answerAgreement(R.id.btn_no);
        assertFalse(mLogin.getSharedPreferences("agreement", 0).getBoolean("isOk", false));
        // Declining must finish the login screen, and the isOk flag must not be set to true.
        assertTrue(mLogin.isFinishing());
    }

    @Test
    public void itsTwoLinksOpenTheShippedPages() throws Exception {
        // The dialog is built on its own here, with no login screen behind it, because only its
        // links are under test.
        AgreementDialog dialog = start(AgreementDialog.class);
        TextView content = dialog.findViewById(R.id.tv_content);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // Exactly two clickable spans are expected, and the first must cover the service agreement
        // title text; the second is checked only through the page it opens.
        assertEquals(2, links.length);
        Spanned text = (Spanned) content.getText();
        assertEquals("《用户服务协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        // Clicking a span starts the page screen from the dialog; assertPage then takes that start
        // from the dialog's queue of started screens.
        links[0].onClick(content);
        assertPage(dialog, "file:///android_asset/agreement/protocol.html", "服务协议", "用户服务协议");
        links[1].onClick(content);
        assertPage(dialog, "file:///android_asset/agreement/privatematter.html", "隐私政策", "隐私政策");
    }

    /** The page screen loads the url under the title, and the asset is there. */
    static void assertPage(Activity from, String url, String title, String pageText) throws Exception {
        Intent intent = started(from, AgreementWebViewActivity.class);
        assertEquals(url, intent.getStringExtra("url"));
        assertEquals(title, intent.getStringExtra("titleName"));
        AgreementWebViewActivity page = start(AgreementWebViewActivity.class, intent);
        WebView webView = page.findViewById(R.id.wv_webview);
        // The WebView shadow records the last URL passed to the view, which shows the screen
        // loaded the url from its intent.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals(title, title(page));
        // Stripping the asset prefix leaves a path such as agreement/protocol.html, which is
        // opened from the app's assets; the \A delimiter makes Scanner return the whole stream as
        // one token.
        InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()));
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        assertTrue(html.contains(pageText));
    }
}
