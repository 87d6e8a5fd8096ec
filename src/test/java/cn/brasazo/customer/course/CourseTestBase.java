package cn.brasazo.customer.course;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.brasazo.customer.PortalTestBase;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.UserInfo;

import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.brasazo.ones.base.utils.MD5;
import org.robolectric.shadows.ShadowToast;

/**
 * What the course tests share: a fresh signed-in user of the server stand-in (so favourites and
 * evaluations start empty), and ways to read lists and started screens.
 */
public abstract class CourseTestBase extends PortalTestBase {

    /** A user that exists only on the server stand-in, signed in as the login screen leaves it. */
    protected static JSONObject signInNewUser(String name) {
        JSONObject user = new JSONObject();
        user.put("idStr", server.nextId());
        user.put("phone", "16" + String.format("%09d", user.getLongValue("idStr")));
        user.put("password", MD5.MD5Lower32("123456"));
        user.put("nickname", name);
        user.put("name", name);
        user.put("headImgUrl", "");
        user.put("studyCourseCount", 0);
        user.put("membershipPoint", 0);
        server.users.add(user);
        AppContext.getInstance().saveToken(server.login(user));
        AppContext.getInstance().saveUserInfo(server.publicUser(user).toJavaObject(UserInfo.class));
        return user;
    }

    protected static long id(JSONObject user) {
        return user.getLongValue("idStr");
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static int count(AdapterView<?> list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The row the list's adapter draws at the position. */
    protected static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, (ViewGroup) list);
    }

    protected static void clickRow(AdapterView<?> list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    protected static void waitForCount(final AdapterView<?> list, final int n) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(list) == n;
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

    /** Lets delayed work (popups, pager frames) run. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** How many times the app has called the server path so far. */
    protected static int calls(String path) {
        int n = 0;
        synchronized (server.callLog) {
            for (String call : server.callLog) {
                if (call.equals(path)) {
                    n++;
                }
            }
        }
        return n;
    }
}
