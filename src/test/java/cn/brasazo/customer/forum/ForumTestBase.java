package cn.brasazo.customer.forum;

import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.brasazo.customer.PortalTestBase;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.UserInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvodor.ZhongYiTrain.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.brasazo.ones.base.activity.BaseActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Helpers for the forum tests: users of their own on the server stand-in, threads made through
 * the server's own forumpost/save, and reading what the screens show.
 */
public abstract class ForumTestBase extends PortalTestBase {

    /** A user that exists only on the server stand-in. */
    protected static JSONObject newUser(String name) {
        JSONObject user = new JSONObject();
        long id = server.nextId();
        user.put("idStr", id);
        user.put("phone", "166" + String.format("%08d", id));
        user.put("password", "e10adc3949ba59abbe56e057f20f883e");
        user.put("nickname", name + "昵称");
        user.put("name", name);
        user.put("headImgUrl", "");
        server.users.add(user);
        return user;
    }

    /** The app as after a login of the user. */
    protected static void loginAs(JSONObject user) {
        AppContext app = AppContext.getInstance();
        app.saveToken(server.login(user));
        app.saveUserInfo(server.publicUser(user).toJavaObject(UserInfo.class));
    }

    /** Calls the server stand-in as the user would, outside the app. */
    protected static JSONObject call(JSONObject user, String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder("token=" + server.login(user));
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.host() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return JSON.parseObject(new String(bytes.toByteArray(), "UTF-8"));
    }

    /** The newest post the user has on the server. */
    protected static JSONObject newestPostOf(JSONObject user) {
        JSONObject newest = null;
        for (JSONObject post : new ArrayList<>(server.forum.posts)) {
            if (post.getLongValue("authorId") == user.getLongValue("idStr")) {
                newest = post;
            }
        }
        return newest;
    }

    /** A thread the user starts in the board, made by the server's forumpost/save. */
    protected static long newThread(JSONObject user, long forumId, String subject, String message) throws Exception {
        call(user, "forumpost/save", "forumId", String.valueOf(forumId), "subject", subject, "message", message);
        return newestPostOf(user).getLongValue("idStr");
    }

    /** A reply of the user under the post, made by the server's forumpost/save. */
    protected static long newReply(JSONObject user, long parentId, String message) throws Exception {
        call(user, "forumpost/save", "parentId", String.valueOf(parentId), "message", message);
        return newestPostOf(user).getLongValue("idStr");
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void idleUntilToast(final String text) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(toast());
            }
        });
    }

    protected static void idleUntilRows(final ListView list, final int rows) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    /** The text of the view with the id in each row the list's adapter renders. */
    protected static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, new FrameLayout(list.getContext()));
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The title the screen's action bar shows. */
    protected static String title(BaseActivity activity) {
        return ((TextView) activity.getBaseActionBar().findViewById(R.id.tv_actionbar_title)).getText().toString();
    }

    protected static void clickRightButton(BaseActivity activity) {
        activity.getBaseActionBar().findViewById(R.id.right_btn).performClick();
    }
}
