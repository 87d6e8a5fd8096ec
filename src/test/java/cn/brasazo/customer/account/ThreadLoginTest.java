package cn.brasazo.customer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.ui.MainActivity;
import cn.brasazo.customer.ui.ThreadLoginActivity;

import com.alibaba.fastjson.JSON;
import com.garvodor.ZhongYiTrain.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;

/**
 * Job 4: third-party login. Robolectric's WebView runs no script, so the test reads the page the
 * WebView was given and calls the bridge with what the page's script hands over.
 */
public class ThreadLoginTest extends AccountTestBase {

    @Test
    public void thePageHandsTheLoginToTheApp() throws Exception {
        ThreadLoginActivity screen = start(ThreadLoginActivity.class);
        WebView webView = screen.findViewById(R.id.wv_webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals(server.host() + "user/third_login/0/0", url);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertTrue(connection.getContentType().startsWith("text/html"));
        InputStream in = connection.getInputStream();
        // The "\A" delimiter makes the whole stream a single token.
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        String call = "window.otherLogin.loginResult(";
        int from = page.indexOf(call) + call.length();
        // The argument is a JSON string literal ending at ");</script>"; JSON.parse unescapes it
        // into the envelope text.
        String envelope = (String) JSON.parse(page.substring(from, page.indexOf(");</script>", from)));

        screen.loginResult(envelope);
        idleUntilFinishing(screen);
        started(screen, MainActivity.class);
        AppContext app = AppContext.getInstance();
        assertEquals(server.accounts.thirdLoginUserId, (long) server.tokens.get(app.getToken()));
        assertEquals(server.user(server.accounts.thirdLoginUserId).getString("nickname"), app.getUserInfo().getNickname());
    }
}
