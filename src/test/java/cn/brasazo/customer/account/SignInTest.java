/*
 * Robolectric tests of the daily sign-in screen. Each user is given three point records three days
 * old, worth ten points in all, so the totals after signing in are known. Opening the screen signs
 * in by itself. The list's position 0 is a header holding the counters, the week view and the
 * sign-in button, and point rows follow it two to a page, newest first. header and pointRow read
 * views straight from the adapter.
 */
package cn.brasazo.customer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.brasazo.customer.ui.SignInEveryDayActivity;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.widgets.SignInView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.garvodor.ZhongYiTrain.R;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import portal.AccountApi;

/** Job 10: the daily sign-in, the week and the points list. */
public class SignInTest extends AccountTestBase {

    private JSONObject userWithPoints(String nickname) {
        JSONObject user = newUser(nickname);
        // 5 + 2 + 3 = 10, matching the membershipPoint set below.
        String[][] earlier = {{"完成课程学习", "5"}, {"发表帖子", "2"}, {"回复帖子", "3"}};
        for (String[] p : earlier) {
            JSONObject point = new JSONObject();
            point.put("content", p[0]);
            point.put("point", Integer.parseInt(p[1]));
            point.put("createTime", LocalDate.now().minusDays(3).toString());
            // Each record is inserted at the front, so the order ends as 回复帖子, 发表帖子, 完成课程学习; these
            // are rows 1 to 3 once today's sign-in takes row 0.
            server.accounts.pointsOf(user.getLongValue("idStr")).add(0, point);
        }
        user.put("membershipPoint", 10);
        return user;
    }

    /** The list's header: the counters, the week and the sign-in button. */
    private static View header(SignInEveryDayActivity s) {
        ListView list = s.findViewById(R.id.lv_credits);
        // The header is built anew from the adapter on each call, so its texts are current.
        return list.getAdapter().getView(0, null, list);
    }

    private static String text(SignInEveryDayActivity s, int id) {
        return ((TextView) header(s).findViewById(id)).getText().toString();
    }

    @Test
    public void openingSignsInAndShowsTheWeekAndThePoints() {
        final JSONObject user = userWithPoints("签到者");
        loginAs(user);
        final SignInEveryDayActivity s = start(SignInEveryDayActivity.class);
        idleUntilToast("已成功签到！");
        // 15 = the 10 earlier points + 5 for today's sign-in.
        idleUntil(() -> "15".equals(text(s, R.id.tv_credits_total)));
        assertEquals("5", text(s, R.id.tv_credits_today));
        assertEquals("1", text(s, R.id.tv_sign_in_total_day));
        assertEquals(15, user.getIntValue("membershipPoint"));

        ListView list = s.findViewById(R.id.lv_credits);
        SignInView week = header(s).findViewById(R.id.sign_in_view);
        // getValue runs from 1 for Monday to 7 for Sunday, so today's index runs 0 to 6; on a
        // Wednesday only index 2 is signed.
        int today = LocalDate.now().getDayOfWeek().getValue() - 1;
        for (int i = 0; i < 7; i++) {
            assertEquals(i == today, week.isSigned(i));
        }

        // first page of the points (two rows), newest first
        idleUntil(() -> list.getAdapter().getCount() == 1 + 2);
        assertEquals("每日签到", pointRow(list, 0, R.id.tv_content));
        assertEquals("+5", pointRow(list, 0, R.id.tv_point));
        assertEquals("回复帖子", pointRow(list, 1, R.id.tv_content));
    }

    @Test
    public void aSecondSignInTheSameDayIsRefused() {
        JSONObject user = userWithPoints("再签者");
        loginAs(user);
        SignInEveryDayActivity s = start(SignInEveryDayActivity.class);
        idleUntilToast("已成功签到！");
        ShadowToast.reset();
        header(s).findViewById(R.id.btn_sign_in_now).performClick();
        idleUntilToast("签到失败，请重新尝试！");
        // A refused second sign-in adds no day and no points.
        assertEquals(1, server.accounts.signDays.get(user.getLongValue("idStr")).size());
        assertEquals(15, user.getIntValue("membershipPoint"));
    }

    @Test
    public void thePointsListLoadsPageByPage() {
        JSONObject user = userWithPoints("翻页者");
        loginAs(user);
        final SignInEveryDayActivity s = start(SignInEveryDayActivity.class);
        final ListView list = s.findViewById(R.id.lv_credits);
        idleUntil(() -> list.getAdapter().getCount() == 1 + 2);
        BGARefreshLayout refresh = s.findViewById(R.id.mBGARefreshLayout1);
        // a page that does not arrive (no network) is asked for again by the next load-more
        String address = HttpUrlUtils.GET_INTEGRAL_URL;
        // Nothing listens on port 1 of the loopback address, so the request fails. The address is
        // restored right after the trigger, which shows it is read when the request is made.
        HttpUrlUtils.GET_INTEGRAL_URL = "http://127.0.0.1:1/m/membership_point/list";
        refresh.beginLoadingMore();
        HttpUrlUtils.GET_INTEGRAL_URL = address;
        idleUntil(() -> ShadowToast.showedToast("请求失败，请稍候重试！"));
        // The retry asks for the same second page, so the list grows to 1 + 4 rather than skipping
        // two rows.
        refresh.beginLoadingMore();
        // the layout holds further triggers until the page arrives, so none skips a page
        assertTrue(refresh.isLoadingMore());
        idleUntil(() -> list.getAdapter().getCount() == 1 + 4);
        assertEquals("完成课程学习", pointRow(list, 3, R.id.tv_content));
        assertEquals("+5", pointRow(list, 3, R.id.tv_point));
        assertFalse(refresh.isLoadingMore());

        // pull down starts again from the first page
        refresh.beginRefreshing();
        // After a refresh only the first page is shown again.
        idleUntil(() -> list.getAdapter().getCount() == 1 + 2);
        assertTrue(pointRow(list, 0, R.id.tv_content).equals("每日签到"));
    }

    /** A text of the nth points row (the list's header is position 0). */
    private static String pointRow(ListView list, int n, int id) {
        // n + 1 skips the header at position 0.
        return ((TextView) list.getAdapter().getView(n + 1, null, list).findViewById(id)).getText().toString();
    }
}
