package cn.brasazo.customer.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.brasazo.customer.PortalTestBase;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.UserInfo;

import com.alibaba.fastjson.JSONObject;
import com.garvodor.ZhongYiTrain.R;

import java.util.Random;
import java.util.concurrent.Callable;

import org.brasazo.ones.base.activity.BaseActivity;
import org.brasazo.ones.base.utils.MD5;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Helpers for the account tests: fresh users on the server stand-in (so the tests don't share
 * state with the seed users other areas use), a logged-in app, and reading the screens.
 */
public abstract class AccountTestBase extends PortalTestBase {

    protected static final String PASSWORD = "123456";
    private static final Random random = new Random();

    /** A phone number no user has yet. */
    protected static String freePhone() {
        while (true) {
            String phone = "15" + String.format("%09d", random.nextInt(1000000000));
            if (server.accounts.byPhone(phone) == null) {
                return phone;
            }
        }
    }

    /** A user that exists only on the server stand-in, password PASSWORD. */
    protected static JSONObject newUser(String nickname) {
        JSONObject user = new JSONObject();
        user.put("idStr", server.nextId());
        user.put("phone", freePhone());
        user.put("password", MD5.MD5Lower32(PASSWORD));
        user.put("nickname", nickname);
        user.put("name", "测试" + nickname);
        user.put("headImgUrl", "");
        user.put("subCompany", "测试分公司");
        user.put("branches", "测试门诊部");
        user.put("faCode", "FA" + user.getLongValue("idStr"));
        user.put("studyCourseCount", 2);
        user.put("membershipPoint", 0);
        server.users.add(user);
        return user;
    }

    /** The app as after a login of the user: token, cached user and saved login. */
    protected static void loginAs(JSONObject user) {
        AppContext app = AppContext.getInstance();
        app.saveToken(server.login(user));
        app.saveUserInfo(server.publicUser(user).toJavaObject(UserInfo.class));
        app.saveLoginInfo(user.getString("phone"), PASSWORD, "");
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** The next screen the activity started for a result, skipping permission requests. */
    protected static ShadowActivity.IntentForResult startedForResult(Activity from) {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(from).getNextStartedActivityForResult();
        } while (next != null && next.intent.getComponent() == null
                && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction()));
        return next;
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

    protected static void idleUntilFinishing(final Activity activity) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** The text a TextImgLayout* row shows on its right. */
    protected static String rightText(View row) {
        return ((TextView) row.findViewById(R.id.right_text)).getText().toString();
    }

    /** The title the screen's action bar shows. */
    protected static String title(BaseActivity activity) {
        return ((TextView) activity.getBaseActionBar().findViewById(R.id.tv_actionbar_title)).getText().toString();
    }

    protected static void clickRightButton(BaseActivity activity) {
        activity.getBaseActionBar().findViewById(R.id.right_btn).performClick();
    }

    protected static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The newest SMS code the stand-in "sent" to the phone. */
    protected static String smsCode(final String type, final String phone) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.accounts.lastCode(type, phone) != null;
            }
        });
        return server.accounts.lastCode(type, phone);
    }
}
