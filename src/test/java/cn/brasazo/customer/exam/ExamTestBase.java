package cn.brasazo.customer.exam;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.brasazo.customer.PortalTestBase;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.UserInfo;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What the exam and message tests share: a signed-in user of the server stand-in and a few ways to
 * read what a screen shows.
 */
public abstract class ExamTestBase extends PortalTestBase {

    /** Signs the user in as the login screen would leave it: token and user info saved. */
    protected static void signIn(long userId) {
        AppContext.getInstance().saveToken(server.login(server.user(userId)));
        AppContext.getInstance().saveUserInfo(JSON.parseObject(
                server.publicUser(server.user(userId)).toJSONString(), UserInfo.class));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row the list's adapter draws at the position, laid into the list. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Waits until the list holds at least n rows. */
    protected static void waitForRows(final ListView list, final int n) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(list) >= n;
            }
        });
    }

    protected static void waitForToast(final String text) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** The screen started next from anywhere in the app (permission requests passed over), or null. */
    protected static Intent nextStarted() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Every TextView text under the view, in drawing order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
