/*
 * Checks the 我的帖子 and favourites screens of LearningActivity; the formWhere extra picks which one
 * opens ("1" for posts, "2" for favourites here). Each test seeds posts through the server's save
 * call and logs in. It then reads each pager tab's ListView through the fragment the pager tagged
 * and waits for the rows that tab's request fills. Paging past a failed page is checked by making
 * the server answer one request with an error. Recreation is checked by reading the tabs of the
 * new activity.
 */
package cn.brasazo.customer.forum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.ui.InvitationActivity;
import cn.brasazo.customer.ui.InvitationEvaluaActivity;
import cn.brasazo.customer.ui.LearningActivity;

import com.alibaba.fastjson.JSONObject;
import com.garvodor.ZhongYiTrain.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import portal.Resp;

/** Job 6: my posts (started, joined, replies to me, failed review) and my favourite threads. */
public class MyPostsTest extends ForumTestBase {

    /** The list of the pager's tab, once the tab has been shown. */
    private static ListView tab(LearningActivity screen, int index) {
        // Selecting the page and idling the main looper lets the pager create the fragment before
        // it is looked up; without the idle, page could find no fragment.
        ViewPager pager = screen.findViewById(R.id.vp_learnFragment_pager);
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return page(screen, index);
    }

    /** The list of the pager's page, found by the pager's tag (so also a page restored after a recreation). */
    private static ListView page(LearningActivity screen, int index) {
        // The tag follows FragmentPagerAdapter's naming: android:switcher:, then the pager id,
        // then the index. A fragment restored after recreate is therefore found the same way as a
        // fresh one.
        return (ListView) screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_learnFragment_pager + ":" + index)
                .getView().findViewById(R.id.listview);
    }

    @Test
    public void myPostsOfTheFourKinds() throws Exception {
        JSONObject me = newUser("我自己");
        JSONObject other = newUser("旁人");
        long mine = newThread(me, 2, "我的主题", "我发起的。");
        long theirs = newThread(other, 2, "别人的主题", "别人发起的。");
        newReply(me, theirs, "我参与的回复");
        newReply(other, mine, "别人回复我");
        long failed = newThread(me, 2, "待审核的主题", "有问题的内容");
        server.forum.post(failed).put("status", "failed");
        server.forum.post(failed).put("approvalMsg", "含有违规内容");
        loginAs(me);
        LearningActivity screen = start(LearningActivity.class, new Intent().putExtra("formWhere", "1"));
        assertEquals("我的帖子", title(screen));

        ListView started = tab(screen, 0);
        idleUntilRows(started, 1);
        assertEquals(Arrays.asList("我的主题"), column(started, R.id.item_lunch_title));
        assertEquals(Arrays.asList("经验交流"), column(started, R.id.item_lunch_forum_text));
        // The comment count is 1 because the other user replied once under this thread.
        assertEquals(Arrays.asList("1"), column(started, R.id.item_lunch_comment_num));
        started.performItemClick(null, 0, 0);
        assertEquals(mine, started(screen, InvitationActivity.class).getLongExtra(BasePamas.PARENID, 0));

        ListView joined = tab(screen, 1);
        idleUntilRows(joined, 1);
        assertEquals(Arrays.asList("我参与的回复"), column(joined, R.id.item_post_title));
        assertEquals(Arrays.asList("原贴:别人的主题"), column(joined, R.id.item_post_content));

        ListView repliesToMe = tab(screen, 2);
        idleUntilRows(repliesToMe, 1);
        assertEquals(Arrays.asList("别人回复我"), column(repliesToMe, R.id.item_post_title));
        assertEquals(Arrays.asList("旁人昵称"), column(repliesToMe, R.id.item_post_name));

        ListView failedReview = tab(screen, 3);
        idleUntilRows(failedReview, 1);
        assertEquals(Arrays.asList("原贴:待审核的主题"), column(failedReview, R.id.item_post_content));
        // Tapping a failed post opens a popup whose reasons button toasts the server's
        // approvalMsg. A second tap opens a fresh popup that offers to post again.
        failedReview.performItemClick(null, 0, 0);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.btn_reasons).performClick();
        assertEquals("含有违规内容", toast());
        failedReview.performItemClick(null, 0, 0);
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.btn_redistribute).performClick();
        // Posting again opens the thread form filled with the failed thread's board, title and
        // text.
        Intent again = started(screen, InvitationEvaluaActivity.class);
        assertEquals(2L, again.getLongExtra(BasePamas.FORUMID, 0));
        assertEquals("待审核的主题", again.getStringExtra("title"));
        assertEquals("有问题的内容", again.getStringExtra("content"));
    }

    @Test
    public void myFavouriteThreads() throws Exception {
        JSONObject me = newUser("收藏夹主人");
        JSONObject author = newUser("好帖作者");
        long thread = newThread(author, 2, "值得收藏的方剂歌诀", "汤头歌诀。");
        call(me, "forumpost/favorite", "forumPostId", String.valueOf(thread));
        loginAs(me);
        // With formWhere 2, the favourites sit in the pager's tab at index 2.
        LearningActivity screen = start(LearningActivity.class, new Intent().putExtra("formWhere", "2"));
        ListView favourites = tab(screen, 2);
        idleUntilRows(favourites, 1);
        assertEquals(Arrays.asList("值得收藏的方剂歌诀"), column(favourites, R.id.item_collect_post_title));
        assertEquals(Arrays.asList("好帖作者昵称"), column(favourites, R.id.item_collect_post_name));

        // a pull to refresh: its header pushes the list down before the answer comes
        favourites.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // The list is sized first so the refresh layout has something to pull. The second layout
        // moves it 60 pixels down, as the header does, and the row count must still settle at one
        // after the answer.
        favourites.layout(0, 0, 480, 800);
        ((BGARefreshLayout) favourites.getParent()).beginRefreshing();
        favourites.layout(0, 60, 480, 860);
        idleUntilRows(favourites, 1);
    }

    @Test
    public void myThreadsPageOnAfterAFailedPage_andTheTabsKeepTheirKindWhenRecreated() throws Exception {
        JSONObject me = newUser("发帖多");
        // 21 threads are one more than the 20 rows of the first page, so a second page holding one
        // row is needed.
        for (int i = 1; i <= 21; i++) {
            newThread(me, 3, "第" + i + "帖", "内容" + i);
        }
        // A reply to the newest thread gives the joined tab one row. That row is used after
        // recreation to show the tab still lists replies.
        newReply(me, newestPostOf(me).getLongValue("idStr"), "自己顶一下");
        loginAs(me);
        ActivityController<LearningActivity> controller = Robolectric.buildActivity(LearningActivity.class,
                new Intent().putExtra("formWhere", "1")).setup();
        ListView started = tab(controller.get(), 0);
        idleUntilRows(started, 20);
        idleUntilRows(page(controller.get(), 1), 1);

        // The next my_forum_post request answers with an error, so the first load-more only
        // toasts. The second load-more must still fetch the missing page and bring row 21.
        answerNextWith("forumpost/my_forum_post", Resp.error(500, "帖子暂不可用"));
        BGARefreshLayout layout = (BGARefreshLayout) started.getParent();
        layout.beginLoadingMore();
        idleUntilToast("帖子暂不可用");
        layout.beginLoadingMore();
        idleUntilRows(started, 21);
        // Index 20 is the 21st row. It holds 第1帖, the first thread written, because the list runs
        // newest first.
        assertEquals("第1帖", column(started, R.id.item_lunch_title).get(20));

        // After recreate, tab 0 reloads its 20 rows and page 1 must again show the reply rather
        // than threads, so each restored fragment kept its kind.
        controller.recreate();
        idleUntilRows(tab(controller.get(), 0), 20);
        ListView joined = page(controller.get(), 1);
        idleUntilRows(joined, 1);
        assertEquals(Arrays.asList("自己顶一下"), column(joined, R.id.item_post_title));
    }
}
