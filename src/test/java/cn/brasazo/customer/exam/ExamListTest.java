/*
 * Tests of the exam tab in MainActivity, signed in as user 1. Before each test, the activity is
 * opened on tab 1; page() then finds a list fragment nested inside MsgExamFragment once its view
 * exists. The tests cover paging of the open exams, clicks on rows, finished exams and their
 * review screen, a failed load-more that is retried, and the test pages of MsgFragment surviving
 * detach and attach. The server's exam results are shared between tests, so the test that adds to
 * them removes its additions in a finally block.
 */
package cn.brasazo.customer.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.fragment.MsgExamFinishFragment;
import cn.brasazo.customer.fragment.MsgExamFragment;
import cn.brasazo.customer.fragment.MsgExamUnFinishFragment;
import cn.brasazo.customer.fragment.MsgFragment;
import cn.brasazo.customer.fragment.MsgTestFragment;
import cn.brasazo.customer.ui.ExamFinishActivity;
import cn.brasazo.customer.ui.ExamInfoActivity;
import cn.brasazo.customer.ui.MainActivity;

import com.alibaba.fastjson.JSONObject;
import com.garvodor.ZhongYiTrain.R;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import portal.Resp;

/**
 * Jobs 1 and 3: the exam tab's "可参加" and "已完成" lists.
 */
public class ExamListTest extends ExamTestBase {

    /**
     * Set fresh before each test by openExamTab.
     */
    private MainActivity main;

    @Before
    public void openExamTab() {
        // Sign-in happens before the activity is built, so its first requests are made as user 1,
        // whose results the finished list counts.
        signIn(1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setSelected(1);
    }

    /**
     * Searches the children of every MsgExamFragment for the class and accepts only a child whose
     * view is created; if several match, the last one wins.
     */
    private <T extends Fragment> T page(final Class<T> cls) {
        final Object[] found = new Object[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                    if (f instanceof MsgExamFragment) {
                        for (Fragment child : f.getChildFragmentManager().getFragments()) {
                            if (cls.isInstance(child) && child.getView() != null) {
                                found[0] = child;
                            }
                        }
                    }
                }
                return found[0] != null;
            }
        });
        return cls.cast(found[0]);
    }

    @Test
    public void openExamsShowTheirFiguresTenAPageAndLoadMore() {
        MsgExamUnFinishFragment open = page(MsgExamUnFinishFragment.class);
        ListView list = open.getView().findViewById(R.id.msg_listview);
        // Ten rows is one page.
        waitForRows(list, 10);
        assertEquals(10, count(list));
        View first = row(list, 0);
        assertEquals("中医基础理论考试", text(first, R.id.tv_exam_title));
        assertEquals("30", text(first, R.id.tv_exam_times));
        assertEquals("无限制", text(first, R.id.tv_exam_count));
        assertEquals("100.00", text(first, R.id.tv_exam_total_score));
        assertEquals("60.00", text(first, R.id.tv_exam_pass_score));
        // The second row shows "2" in the same field that shows 无限制 for the first.
        assertEquals("2", text(row(list, 1), R.id.tv_exam_count));

        BGARefreshLayout layout = open.getView().findViewById(R.id.refreshLayout);
        layout.beginLoadingMore();
        // Loading more appends the second page, which brings the list to 12 rows.
        waitForRows(list, 12);
        assertEquals("综合练习三", text(row(list, 11), R.id.tv_exam_title));
        // past the last page, with the other tab's list beside it, load-more asks for nothing
        page(MsgExamFinishFragment.class);
        layout.beginLoadingMore();
        // isLoadingMore staying false right after the call shows that no request was started.
        assertFalse(layout.isLoadingMore());
    }

    @Test
    public void aRowOpensItsExamUnlessItsAttemptsAreUsedUp() {
        MsgExamUnFinishFragment open = page(MsgExamUnFinishFragment.class);
        ListView list = open.getView().findViewById(R.id.msg_listview);
        waitForRows(list, 3);
        // The queue of started intents is emptied, so the checks below see only what the row
        // clicks start.
        nextStartedClear();

        list.performItemClick(row(list, 2), 2, 2);
        // The third row shows a toast and starts no activity.
        waitForToast("考试已结束！");
        assertNull(nextStarted());

        list.performItemClick(row(list, 0), 0, 0);
        Intent started = nextStarted();
        assertEquals(ExamInfoActivity.class.getName(), started.getComponent().getClassName());
        // The first row opens ExamInfoActivity with its exam id, 101.
        assertEquals(101L, started.getLongExtra("examId", 0));
    }

    @Test
    public void finishedExamsShowTheScoreAndOpenTheReview() {
        MsgExamFinishFragment done = page(MsgExamFinishFragment.class);
        ListView list = done.getView().findViewById(R.id.msg_listview);
        waitForRows(list, 1);
        int at = -1;
        for (int i = 0; i < count(list); i++) {
            // The seeded row is found by its title, since its position in the list is not fixed.
            if ("方剂学考试".equals(text(row(list, i), R.id.tv_exam_title))) {
                at = i;
            }
        }
        View seeded = row(list, at);
        assertEquals("60.0", text(seeded, R.id.tv_score));
        // In this list the tv_exam_times view shows the name 张三, not a number.
        assertEquals("张三", text(seeded, R.id.tv_exam_times));
        assertEquals("100.00", text(seeded, R.id.tv_exam_total_score));
        nextStartedClear();

        list.performItemClick(seeded, at, at);
        Intent started = nextStarted();
        assertEquals(ExamFinishActivity.class.getName(), started.getComponent().getClassName());
        // The review is built from the started intent, so it receives the same extras.
        ExamFinishActivity review = Robolectric.buildActivity(ExamFinishActivity.class, started).setup().get();
        assertEquals("四君子汤的组成不包括？", text(review.getWindow().getDecorView(), R.id.tv_question_subject));
        assertEquals("你答对了！", text(review.getWindow().getDecorView(), R.id.tv_true_answer));
        // btn_next moves on to the second question.
        review.findViewById(R.id.btn_next).performClick();
        assertEquals("下列属于解表药的是？", text(review.getWindow().getDecorView(), R.id.tv_question_subject));
        assertEquals("你答错了！", text(review.getWindow().getDecorView(), R.id.tv_true_answer));
        CheckBox right = option(review, "A. 麻黄");
        CheckBox wrong = option(review, "C. 大黄");
        assertTrue(right.isChecked());
        assertEquals(Color.parseColor("#51980e"), right.getCurrentTextColor());
        assertTrue(wrong.isChecked());
        // The correct option and the wrongly picked one are both checked and differ only in
        // colour: #51980e for the correct one and red for the wrong one.
        assertEquals(Color.RED, wrong.getCurrentTextColor());
        assertFalse(option(review, "B. 桂枝").isChecked());

        // a paper without questions opens with no index to pick
        ExamFinishActivity empty = Robolectric.buildActivity(ExamFinishActivity.class,
                new Intent().putExtra("examInfo", "{\"queArray\":[]}")).setup().get();
        assertEquals(0, ((RadioGroup) empty.findViewById(R.id.rg_ids)).getChildCount());
    }

    @Test
    public void aFinishedPageThatFailsIsAskedForAgain() throws Exception {
        MsgExamFinishFragment done = page(MsgExamFinishFragment.class);
        ListView list = done.getView().findViewById(R.id.msg_listview);
        waitForRows(list, 1);
        // The server's list is read under a lock on the list itself while counting user 1's
        // results.
        List<JSONObject> results = server.exams.results;
        int before = results.size();
        int mine = 0;
        JSONObject one = null;
        synchronized (results) {
            for (JSONObject r : results) {
                if (r.getLongValue("userId") == 1) {
                    one = r;
                    mine++;
                }
            }
        }
        for (int i = 0; i < 11; i++) {
            // Eleven clones are added, so the rows span more than one page; with mine = 1 there
            // are 12 rows over two pages.
            results.add((JSONObject) one.clone());
        }
        try {
            final BGARefreshLayout layout = done.getView().findViewById(R.id.refreshLayout);
            // A refresh reloads the list with the added rows, starting again from the first page
            // of ten.
            layout.beginRefreshing();
            waitForRows(list, 10);
            // The next exam/history request is answered with a 500 error.
            answerNextWith("exam/history", Resp.error(500, "成绩暂不可用"));
            layout.beginLoadingMore();
            assertTrue(layout.isLoadingMore());
            // The second call comes while the failing request is still loading.
            layout.beginLoadingMore();
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !layout.isLoadingMore();
                }
            });
            // After the failure has been handled, one more load-more must ask for the page again.
            layout.beginLoadingMore();
            // Two pages hold at most 20 rows, so mine = 1 expects 12 and mine = 12 expects 20.
            waitForRows(list, Math.min(mine + 11, 20));
        } finally {
            // The clones were appended at the end, so removing from the end restores the shared
            // list for the other tests.
            while (results.size() > before) {
                results.remove(results.size() - 1);
            }
        }
    }

    @Test
    public void theTestButtonShowsTheTests_andTheirPagesComeBackWithThem() {
        page(MsgExamFinishFragment.class);
        MsgFragment msg = new MsgFragment();
        FragmentManager manager = main.getSupportFragmentManager();
        // commitNow adds the message page at once, so its views exist before the wait below.
        manager.beginTransaction().add(R.id.main_fragment, msg).commitNow();
        // the exam lists of the tab and of the message page have their answers
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int filled = 0;
                for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                    if (f instanceof MsgExamFragment) {
                        for (Fragment child : f.getChildFragmentManager().getFragments()) {
                            if (child.getView() != null && count((ListView) child.getView().findViewById(R.id.msg_listview)) > 0) {
                                filled++;
                            }
                        }
                    }
                }
                // Exactly four lists must have rows before the test goes on.
                return filled == 4;
            }
        });

        msg.getView().findViewById(R.id.radio_test).performClick();
        // 100 ms of main-looper time lets the delayed work of the click run.
        idleFor(100);
        MsgTestFragment tests = null;
        for (Fragment f : manager.getFragments()) {
            // Only a visible MsgTestFragment counts; if several are visible, the last one wins.
            if (f instanceof MsgTestFragment && f.isVisible()) {
                tests = (MsgTestFragment) f;
            }
        }
        assertTrue(tests != null);
        assertTrue(tests.getView().<ViewPager>findViewById(R.id.msg_FindFragment_pager).getChildCount() > 0);

        manager.beginTransaction().detach(tests).commitNow();
        // Detaching and then attaching rebuilds the fragment's view, and the pager must be filled
        // again afterwards.
        manager.beginTransaction().attach(tests).commitNow();
        idleFor(100);
        assertTrue(tests.getView().<ViewPager>findViewById(R.id.msg_FindFragment_pager).getChildCount() > 0);
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock by millis and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static CheckBox option(ExamFinishActivity review, String label) {
        ViewGroup options = review.findViewById(R.id.option_group_view);
        for (int i = 0; i < options.getChildCount(); i++) {
            CheckBox box = (CheckBox) options.getChildAt(i);
            if (label.equals(box.getText().toString())) {
                return box;
            }
        }
        // Fails the test when no option has exactly this label.
        throw new AssertionError("no option " + label);
    }

    private static void nextStartedClear() {
        // Calls nextStarted until it returns null, dropping every queued intent.
        while (nextStarted() != null) {
            // drop what the tab's start opened
        }
    }
}
