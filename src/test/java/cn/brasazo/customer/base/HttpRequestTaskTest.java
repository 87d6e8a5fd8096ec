/*
 * Tests the base request path through HttpRequestTask. The shared listener stores each
 * ResponseResult in a one-slot array, and the tests wait until that slot fills. task builds and
 * sets up a new activity for each call and passes it to getInstance. login builds the login
 * parameters with an MD5 password. The tests cover success, a server error, a stale token, GET
 * encoding, a truncated body and a loading dialog dismissed early.
 */
package cn.brasazo.customer.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import cn.brasazo.customer.PortalTestBase;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.UserInfo;
import cn.brasazo.customer.utils.HttpUrlUtils;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.network.HttpRequestTask;
import org.brasazo.ones.base.network.OnRequestListener;
import org.brasazo.ones.base.utils.MD5;
import org.brasazo.ones.base.widgets.LoadingDialog;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The base request path: HttpRequestTask → OkHttpUtils → ParseData against the server stand-in.
 */
public class HttpRequestTaskTest extends PortalTestBase {

    /**
     * A one-element array lets the anonymous listener write the result that the tests read.
     */
    private final ResponseResult[] answer = new ResponseResult[1];

    private final OnRequestListener listener = new OnRequestListener() {
        // The tests read only the ResponseResult overload, so this one does nothing.
        @Override
        public void onRequestFinished(int taskId, boolean isSuccess, String result) {
        }

        @Override
        public void onRequestFinished(int taskId, ResponseResult result) {
            answer[0] = result;
        }
    };

    private HttpRequestTask task() {
        return HttpRequestTask.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private void post(int code, String url, Map<String, String> params) {
        task().addHttpPostRequest(code, url, params, listener);
    }

    private Map<String, String> login(String pwd) {
        Map<String, String> params = new HashMap<>();
        // rootKey names what the body is parsed into: with "UserInfo" the login test can cast
        // bodyObject to UserInfo, while "CourseType" fills objectList.
        params.put("rootKey", "UserInfo");
        params.put("phone", "13800138000");
        params.put("pwd", MD5.MD5Lower32(pwd));
        return params;
    }

    private final Callable<Boolean> answered = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return answer[0] != null;
        }
    };

    @Test
    public void loginGivesTheUserWithItsToken() {
        post(1003, HttpUrlUtils.LOGIN_URL, login("123456"));
        idleUntil(answered);
        assertEquals(0, answer[0].code);
        UserInfo user = (UserInfo) answer[0].bodyObject;
        assertEquals("张医生", user.getNickname());
        // The returned token is the one the server maps to user 1.
        assertEquals(1L, (long) server.tokens.get(user.getToken()));
    }

    @Test
    public void wrongPasswordGivesTheServersCodeAndMessage() {
        post(1003, HttpUrlUtils.LOGIN_URL, login("654321"));
        idleUntil(answered);
        assertEquals(1, answer[0].code);
        assertEquals("手机号或密码错误", answer[0].msg);
        // A refused login carries the server's code and message and no body object.
        assertNull(answer[0].bodyObject);
    }

    @Test
    public void staleTokenSendsTheOfflineBroadcastAndNoCallback() {
        final boolean[] offline = new boolean[1];
        AppContext.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                offline[0] = true;
            }
        }, new IntentFilter("com.zhongyi.forced.offline"));
        // The server does not know this token, so the request counts as from a stale session.
        AppContext.getInstance().saveToken("no-longer-known");
        post(1037, HttpUrlUtils.GET_PERSON_INFO_URL, new HashMap<String, String>());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return offline[0];
            }
        });
        // The broadcast is sent in place of the callback, and the listener is never called.
        assertNull(answer[0]);
        assertTrue(offline[0]);
    }

    @Test
    public void getSendsTheParamsAndTokenAsAnEncodedQuery() {
        AppContext.getInstance().saveToken(server.login(server.user(1L)));
        Map<String, String> params = new HashMap<>();
        params.put("rootKey", "CourseType");
        // If the "&" were sent unencoded the query would split at it; encoded, the whole name is
        // sent and matches no course type.
        params.put("name", "针灸&推拿");
        task().addHttpGetRequest(1006, HttpUrlUtils.GET_COURSE_TYPE, params, listener);
        idleUntil(answered);
        assertEquals(0, answer[0].code);
        // "&" is part of the name, so nothing is named like it
        assertEquals(0, answer[0].objectList.size());
    }

    @Test
    public void aBodyCutOffMidwayEndsTheRequestAsAFailure() throws Exception {
        // Port 0 lets the system pick a free port.
        final ServerSocket socket = new ServerSocket(0);
        new Thread() {
            @Override
            public void run() {
                try (Socket s = socket.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    // The headers promise 100 bytes but only nine are sent before
                    // try-with-resources closes the socket, so the body is cut short.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"result\"".getBytes("UTF-8"));
                } catch (IOException ignored) {
                }
            }
        }.start();
        task().addHttpGetRequest(1, "", "http://127.0.0.1:" + socket.getLocalPort() + "/m/x", listener);
        idleUntil(answered);
        socket.close();
        assertEquals(ResponseResult.REQUEST_ERROR, answer[0].code);
    }

    @Test
    public void aLoadingDialogDismissedBeforeItsWindowWasReadyStaysClosed() {
        // The activity is only created, so its window is not ready when the dialog is shown and
        // dismissed.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create();
        LoadingDialog dialog = LoadingDialog.getInstance(screen.get());
        dialog.show();
        dialog.dismiss();
        screen.start().resume().visible();
        // Idling 700 ms lets any delayed show run; the dialog must still be closed afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertFalse(dialog.isShowing());
    }
}
