/*
 * Drives the thread screen through three forum actions as different logged-in users, then checks
 * both the widgets and the server's forum records. Each test builds its users and threads with the
 * ForumTestBase helpers, logs in as the acting user, and only then opens the thread. That order
 * matters because which buttons the screen shows depends on whether the logged-in user wrote the
 * thread. Clicks start requests that answer later, so each test waits on a visible change before
 * it reads server state.
 */
package cn.brasazo.customer.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.brasazo.customer.ui.InvitationActivity;
import cn.brasazo.customer.ui.RepoetActivity;

import com.alibaba.fastjson.JSONObject;
import com.garvodor.ZhongYiTrain.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 4: favourite and unfavourite, delete one's own thread, report another's once. */
public class FavouriteReportDeleteTest extends ForumTestBase {

    @Test
    public void favouriteTogglesOnAndOff() throws Exception {
        JSONObject author = newUser("被收藏者");
        final JSONObject me = newUser("收藏者");
        final long thread = newThread(author, 2, "四季养生歌", "春生夏长，秋收冬藏。");
        loginAs(me);
        InvitationActivity screen = ThreadTest.openThread(thread);
        final CheckBox fav = screen.findViewById(R.id.in_fav_image);
        assertEquals(View.VISIBLE, fav.getVisibility());
        assertEquals("收藏", fav.getText().toString());

        // The first click favourites the thread. The checkbox state and the server's favourite
        // list are read only after the label has turned to 已收藏, so neither check races the
        // request.
        fav.performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已收藏".equals(fav.getText().toString());
            }
        });
        assertTrue(fav.isChecked());
        assertTrue(server.forum.favoritesOf(me.getLongValue("idStr")).contains(thread));

        // A second click on the same checkbox undoes the favourite, so the label check runs in
        // reverse and the thread must be gone from the user's favourites.
        fav.performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "收藏".equals(fav.getText().toString());
            }
        });
        assertFalse(fav.isChecked());
        assertFalse(server.forum.favoritesOf(me.getLongValue("idStr")).contains(thread));
    }

    @Test
    public void onlyTheAuthorSeesDeleteAndDeletesAfterConfirming() throws Exception {
        JSONObject author = newUser("作者本人");
        long thread = newThread(author, 2, "发错版块了", "要删掉。");

        // A visitor who did not write the thread gets the report button but no delete text.
        loginAs(newUser("路人"));
        InvitationActivity other = ThreadTest.openThread(thread);
        assertEquals(View.GONE, other.findViewById(R.id.delete_text).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.in_jubao_image).getVisibility());

        // Logging in as the author and reopening gives a new screen that shows delete and hides
        // both favourite and report.
        loginAs(author);
        final InvitationActivity own = ThreadTest.openThread(thread);
        assertEquals(View.VISIBLE, own.findViewById(R.id.delete_text).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.in_fav_image).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.in_jubao_image).getVisibility());

        own.findViewById(R.id.delete_text).performClick();
        // Delete asks for confirmation first, and the positive button of the newest dialog
        // confirms it. The screen finishing is the sign that the request went through. The post is
        // then flagged deleted on the server, and post(thread) still returns it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return own.isFinishing();
            }
        });
        assertTrue(server.forum.post(thread).getBooleanValue("deleted"));
    }

    @Test
    public void aReportCarriesItsReasonAndASecondIsRefused() throws Exception {
        JSONObject author = newUser("被举报者");
        JSONObject me = newUser("举报人");
        long thread = newThread(author, 2, "加微信领资料", "广告内容。");
        loginAs(me);
        InvitationActivity screen = ThreadTest.openThread(thread);
        screen.findViewById(R.id.in_jubao_image).performClick();
        // The report button sends an intent for RepoetActivity; that intent is captured and used
        // to start the screen for real, so it sees the same extras.
        Intent intent = started(screen, RepoetActivity.class);
        final RepoetActivity report = start(RepoetActivity.class, intent);
        assertEquals("举报原因", title(report));
        ((EditText) report.findViewById(R.id.invi_content)).setText("广告");
        clickRightButton(report);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return report.isFinishing();
            }
        });
        // The report is stored with the reporter's id, and the newest entry in the reports list
        // carries the typed reason as its message.
        assertTrue(server.forum.reported(thread, me.getLongValue("idStr")));
        JSONObject saved = server.forum.reports.get(server.forum.reports.size() - 1);
        assertEquals("广告", saved.getString("message"));

        // A second report by the same user is refused with a toast, which is read right after the
        // click without waiting.
        screen.findViewById(R.id.in_jubao_image).performClick();
        assertEquals("您已经举报过该帖子了", toast());
    }
}
