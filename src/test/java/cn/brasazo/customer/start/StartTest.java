/*
 * Follows the app's start-up screens with Robolectric against the portal test server: launcher,
 * guide pages, login and main screen. nextStarted is how each test moves on; it polls a screen's
 * started intents until one names a component, and the test builds the next activity from that
 * intent. logIn sets the agreement flag, submits fixed credentials and returns the built
 * MainActivity, which the later tests start from.
 */
package cn.brasazo.customer.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.brasazo.customer.PortalTestBase;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.ui.LauncherActivity;
import cn.brasazo.customer.ui.LoginActivity;
import cn.brasazo.customer.ui.MainActivity;
import cn.brasazo.customer.ui.WelcomeActivity;
import cn.brasazo.customer.utils.HttpUrlUtils;

import com.garvodor.ZhongYiTrain.R;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.brasazo.ones.base.network.HttpRequestTask;
import org.brasazo.ones.base.utils.SharedPreferenceUtil;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import portal.PortalServer;

/**
 * The app starting as a phone starts it: guide pages, login, the main screen, auto-login, forced offline.
 */
public class StartTest extends PortalTestBase {

    private static Intent nextStarted(final Activity activity) {
        // A one-element array lets the anonymous Callable hand its result back to this method.
        final Intent[] next = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // permission requests are started too; they name no component
                do {
                    next[0] = shadowOf(activity).getNextStartedActivity();
                } while (next[0] != null && next[0].getComponent() == null);
                return next[0] != null;
            }
        });
        return next[0];
    }

    private static MainActivity logIn() {
        // commit() writes synchronously, so the flag is stored before the login screen is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("agreement", Context.MODE_PRIVATE)
                .edit().putBoolean("isOk", true).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_userName)).setText("13800138000");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Builds the main screen from the started intent, so any extras the login put in it reach
        // MainActivity.
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    @Test
    public void coldFirstStartShowsTheGuidePagesThenTheLoginScreen() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent welcome = nextStarted(launcher);
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        ViewPager pages = guide.findViewById(R.id.vp_welcome);
        assertEquals(3, pages.getAdapter().getCount());
        // Moves to the last of the three guide pages before pressing the button that leaves the
        // guide.
        pages.setCurrentItem(2);
        guide.findViewById(R.id.btn_used).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
        // After the guide, isOpen is set, which the later-start test sets by hand to skip the
        // guide.
        assertTrue(SharedPreferenceUtil.getBoolean(guide, "isOpen"));
    }

    @Test
    public void loginReachesTheMainScreenWhoseHomeTabShowsTheCourseTypes() throws Exception {
        final MainActivity main = logIn();
        RadioGroup tabs = main.findViewById(R.id.rg_tabbar);
        assertEquals(4, tabs.getChildCount());
        final GridView grid = main.findViewById(R.id.gv_course_type);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for more than one course type, so the check below reads served data.
                return grid.getAdapter() != null && grid.getAdapter().getCount() > 1;
            }
        });
        // The expected name comes from the same seed file the server answers from.
        String first = PortalServer.seed("courses.json").getJSONArray("courseTypes").getJSONObject(0).getString("name");
        TextView name = grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_name);
        assertEquals(first, name.getText().toString());
    }

    @Test
    public void laterStartWithTheSavedLoginGoesStraightToTheMainScreen() {
        // Both a seen guide and saved credentials are needed for the launcher to go straight to
        // the main screen.
        SharedPreferenceUtil.saveBoolean(RuntimeEnvironment.getApplication(), "isOpen", true);
        AppContext.getInstance().saveLoginInfo("13800138000", "123456", "");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());
        // The token the app now holds must be one the server issued, which proves the launcher
        // really logged in.
        assertTrue(server.tokens.containsKey(AppContext.getInstance().getToken()));
    }

    @Test
    public void callAnsweredMinusTwoBringsTheOfflineDialogThenTheLoginScreen() {
        MainActivity main = logIn();
        // A token the server does not know, so the next request is refused.
        AppContext.getInstance().saveToken("stale");
        // Posts a request directly under code 1037 with empty parameters; its refused answer is
        // what brings up the dialog.
        HttpRequestTask.getInstance(main).addHttpPostRequest(1037, HttpUrlUtils.GET_PERSON_INFO_URL, new HashMap<String, String>(), null);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Checks for the positive button, so only the offline dialog ends the wait.
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_dialog_positive) != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        started(main, LoginActivity.class);
        // Confirming the dialog opens the login screen and closes the main screen.
        assertTrue(main.isFinishing());
    }
}
