/*
 * Checks the My tab of MainActivity, and the daily sign-in entry on the home tab. tab finds a
 * tab's fragment view. The first test reads the cached user's nickname, points and course count
 * from that view. Through opens, it then clicks each row and checks which screen was started and
 * with what formWhere extra. The second test opens the popup from the home tab's sign icon and
 * follows its sign-in entry.
 */
package cn.brasazo.customer.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.brasazo.customer.fragment.IndexFragment;
import cn.brasazo.customer.fragment.MyFragment;
import cn.brasazo.customer.ui.DownloadActivity;
import cn.brasazo.customer.ui.LearningActivity;
import cn.brasazo.customer.ui.MainActivity;
import cn.brasazo.customer.ui.MessageActivity;
import cn.brasazo.customer.ui.MyCurriculumActivity;
import cn.brasazo.customer.ui.PersonInfoActivity;
import cn.brasazo.customer.ui.SettingActivity;
import cn.brasazo.customer.ui.SignInEveryDayActivity;

import com.alibaba.fastjson.JSONObject;
import com.garvodor.ZhongYiTrain.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 8: the My tab; and job 10's entries to the daily sign-in. */
public class MyTabTest extends AccountTestBase {

    /**
     * Returns the view of the first added fragment of the class, and fails if no such fragment was
     * ever created.
     */
    private static View tab(MainActivity main, Class<? extends Fragment> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not in the main screen");
    }

    @Test
    public void theMyTabShowsTheCachedUserAndOpensItsRows() {
        JSONObject user = newUser("我的页");
        // The points are set before loginAs, so the cached user carries 42; the count of 2 comes
        // from newUser's studyCourseCount.
        user.put("membershipPoint", 42);
        loginAs(user);
        MainActivity main = start(MainActivity.class);
        // Selecting index 3 and then running the main looper lets the fragment switch finish, so
        // tab can find MyFragment and its view.
        main.setSelected(3);
        shadowOf(Looper.getMainLooper()).idle();
        View my = tab(main, MyFragment.class);
        assertEquals("我的页", ((TextView) my.findViewById(R.id.persionName)).getText().toString());
        assertEquals("42", ((TextView) my.findViewById(R.id.jifen_text)).getText().toString());
        assertEquals("2", ((TextView) my.findViewById(R.id.learning_text)).getText().toString());

        opens(main, my, R.id.my_setting, SettingActivity.class, null);
        opens(main, my, R.id.persionInfo_layout, PersonInfoActivity.class, null);
        opens(main, my, R.id.jifen_layout, SignInEveryDayActivity.class, null);
        // The three LearningActivity rows differ only in formWhere ("0", "1", "2"); every other
        // row is expected to pass no such extra, so getStringExtra gives null.
        opens(main, my, R.id.learning_layout, LearningActivity.class, "0");
        opens(main, my, R.id.my_post_layout, LearningActivity.class, "1");
        opens(main, my, R.id.my_collect_layout, LearningActivity.class, "2");
        opens(main, my, R.id.my_curriculum_layout, MyCurriculumActivity.class, null);
        opens(main, my, R.id.my_message, MessageActivity.class, null);
        opens(main, my, R.id.my_post_download, DownloadActivity.class, null);
    }

    private static void opens(MainActivity main, View my, int row, Class<?> screen, String formWhere) {
        my.findViewById(row).performClick();
        // started skips permission requests and fails unless the next real screen is of the
        // expected class.
        Intent intent = started(main, screen);
        assertEquals(formWhere, intent.getStringExtra("formWhere"));
    }

    @Test
    public void theHomeSignIconOpensTheDailySignIn() {
        loginAs(newUser("首页签到"));
        MainActivity main = start(MainActivity.class);
        main.setSelected(0);
        shadowOf(Looper.getMainLooper()).idle();
        View index = tab(main, IndexFragment.class);
        index.findViewById(R.id.iv_sign_code).performClick();
        // Moves the main looper's clock on by 700 ms and runs whatever falls due, before the
        // latest popup is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // The latest popup window the app showed is taken as the one opened by the sign icon.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.ll_sign_everyday).performClick();
        started(main, SignInEveryDayActivity.class);
    }
}
