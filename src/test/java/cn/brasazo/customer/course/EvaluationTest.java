/*
 * Exercises the evaluations page of the course-type screen and the thread and submit screens it
 * opens. The evaluations helper turns the screen's pager to page 2 and returns the evaluation
 * fragment's view. The submit helper builds a submit screen from an intent the app started, types
 * the text and presses the bar's right button. The consults helper counts a user's evaluation
 * records on the server. The first test shows a blank evaluation is held back and a real one
 * reloads the list. The second walks another user's thread, the thread with no user details, and
 * the author replying inside their own thread.
 */
package cn.brasazo.customer.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.brasazo.customer.adapter.MostEvaluateAdapter;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.bean.EvaluateModel;
import cn.brasazo.customer.bean.UserInfo;
import cn.brasazo.customer.fragment.SubEvaluateFragment;
import cn.brasazo.customer.ui.MostEvaluateActivity;
import cn.brasazo.customer.ui.SubjectInfoActivity;
import cn.brasazo.customer.ui.SubmitEvaluateActivity;

import com.alibaba.fastjson.JSONObject;
import com.garvodor.ZhongYiTrain.R;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 3 (evaluations): the type's evaluations, writing one (an empty one is not sent), a thread
 * with its replies, and replying to one's own evaluation.
 */
public class EvaluationTest extends CourseTestBase {

    /**
     * Index 2 is the evaluations page; the jump is not smooth, and the 100 ms idle lets the pager
     * attach the fragment before fragment() looks it up.
     */
    private static View evaluations(SubjectInfoActivity screen) {
        screen.<ViewPager>findViewById(R.id.vp_FindFragment_pager).setCurrentItem(2, false);
        idleFor(100);
        return fragment(screen, SubEvaluateFragment.class).getView();
    }

    /** Writes through the submit screen the activity started; returns that screen. */
    private static SubmitEvaluateActivity submit(Intent intent, String content) {
        // Each call builds a new activity from the intent, so one started intent can drive both
        // the blank and the real submission.
        SubmitEvaluateActivity submit = Robolectric.buildActivity(SubmitEvaluateActivity.class, intent).setup().get();
        submit.<EditText>findViewById(R.id.one_individual_edit).setText(content);
        submit.getBaseActionBar().findViewById(R.id.right_btn).performClick();
        return submit;
    }

    private static int consults(long userId) {
        int n = 0;
        // The lock taken is server.courses itself, not its consults list, so additions made under
        // that lock are seen whole.
        synchronized (server.courses) {
            for (JSONObject c : server.courses.consults) {
                if (c.getLongValue("userId") == userId) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * Course type 15 starts with one evaluation. The blank write must leave both the consult/reply
     * call count and the user's server records unchanged, and the real one must make the list two
     * rows with the new one first.
     */
    @Test
    public void anEvaluationIsWrittenAndTheListRefreshes_anEmptyOneIsNotSent() {
        final JSONObject user = signInNewUser("评论者");
        SubjectInfoActivity screen = SubjectInfoTest.open(15);
        View tab = evaluations(screen);
        final ListView list = tab.findViewById(R.id.listview);
        waitForCount(list, 1);
        assertEquals("经络循行音频很实用。", text(row(list, 0), R.id.evaluate_content));

        tab.findViewById(R.id.bottom_evaluate_layout).performClick();
        Intent write = started(screen, SubmitEvaluateActivity.class);
        // The screen passes the type id as the String "15", not as a long extra.
        assertEquals("15", write.getStringExtra("courseTypeId"));

        int sent = calls("consult/reply");
        // Three spaces count as empty: the screen shows its fill-in toast, and 300 ms later no
        // consult/reply call has been made.
        SubmitEvaluateActivity empty = submit(write, "   ");
        waitForToast("请填写内容");
        idleFor(300);
        assertEquals(sent, calls("consult/reply"));
        assertEquals(0, consults(id(user)));
        // The blank screen is finished so the next submit builds a separate screen from the same
        // intent.
        empty.finish();

        final SubmitEvaluateActivity submit = submit(write, "腧穴定位讲得很细");
        waitForToast("评论成功");
        // Waits for both the submit screen finishing and the tab's list reloading to two rows, so
        // the row checks below see the new data.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return submit.isFinishing() && count(list) == 2;
            }
        });
        assertEquals("腧穴定位讲得很细", text(row(list, 0), R.id.evaluate_content));
        assertEquals("评论者", text(row(list, 0), R.id.evaluate_name));
        // Exactly one record was stored for this user, so the blank try added none.
        assertEquals(1, consults(id(user)));
    }

    @Test
    public void aThreadShowsItsRepliesAndItsAuthorReplies() {
        JSONObject user = signInNewUser("楼主");
        SubjectInfoActivity screen = SubjectInfoTest.open(11);
        View tab = evaluations(screen);
        final ListView list = tab.findViewById(R.id.listview);
        // Type 11 has two evaluations by other users; the one at row 1 is opened, and its thread
        // lists itself and one reply.
        waitForCount(list, 2);

        // someone else's thread: its replies, and no reply bar for this user
        row(list, 1).performClick();
        Intent open = started(screen, MostEvaluateActivity.class);
        MostEvaluateActivity others = Robolectric.buildActivity(MostEvaluateActivity.class, open).setup().get();
        ListView replies = others.findViewById(R.id.all_listview);
        waitForCount(replies, 2);
        assertEquals("阴阳学说讲得很清楚，受益匪浅。", text(row(replies, 0), R.id.content));
        assertEquals("同感，课件也很详细。", text(row(replies, 1), R.id.content));
        assertEquals(View.GONE, others.findViewById(R.id.bottom_evaluate_layout).getVisibility());
        // In a thread that is not the user's, tapping a reply shows the only-your-own toast
        // instead of opening the submit screen.
        clickRow(replies, 1);
        waitForToast("您只能回复自己的评论");
        // a row bound again for an evaluation without an author opens no profile from its avatar
        MostEvaluateAdapter rebound = new MostEvaluateAdapter(others, Arrays.asList(
                (EvaluateModel) replies.getAdapter().getItem(0), new EvaluateModel()), R.layout.item_all_evaluate);
        // getView(1) is handed the view built for row 0, so the empty model is bound over a row
        // that had an author; performClick returning false means no click listener is left on the
        // avatar.
        View recycled = rebound.getView(1, rebound.getView(0, null, replies), replies);
        assertEquals("匿名评价", text(recycled, R.id.name));
        assertFalse(recycled.findViewById(R.id.av).performClick());

        // with no user's details kept, the thread opens without the reply bar
        AppContext.getInstance().saveUserInfo(null);
        // With the user details cleared, the thread still loads its two rows but shows no reply
        // bar; the details are restored below so the rest runs signed in.
        MostEvaluateActivity signedOut = Robolectric.buildActivity(MostEvaluateActivity.class, open).setup().get();
        assertEquals(View.GONE, signedOut.findViewById(R.id.bottom_evaluate_layout).getVisibility());
        waitForCount(signedOut.<ListView>findViewById(R.id.all_listview), 2);
        AppContext.getInstance().saveUserInfo(server.publicUser(user).toJavaObject(UserInfo.class));

        // the user's own evaluation, then a reply to it from the thread's reply bar
        tab.findViewById(R.id.bottom_evaluate_layout).performClick();
        // The user's own evaluation makes three rows on the tab, with the new one at row 0, which
        // is opened next.
        final SubmitEvaluateActivity first = submit(started(screen, SubmitEvaluateActivity.class), "我的问题");
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first.isFinishing() && count(list) == 3;
            }
        });
        row(list, 0).performClick();
        Intent mine = started(screen, MostEvaluateActivity.class);
        MostEvaluateActivity thread = Robolectric.buildActivity(MostEvaluateActivity.class, mine).setup().get();
        final ListView threadList = thread.findViewById(R.id.all_listview);
        waitForCount(threadList, 1);
        // The thread's first row is the topic and shows the author's nickname; reply rows show a
        // floor label instead, checked below as "1楼".
        assertEquals("楼主", text(row(threadList, 0), R.id.num_user));
        assertEquals(View.VISIBLE, thread.findViewById(R.id.bottom_evaluate_layout).getVisibility());

        thread.findViewById(R.id.bottom_evaluate_layout).performClick();
        Intent reply = started(thread, SubmitEvaluateActivity.class);
        // The reply screen's "parentId" must be the String form of the topic's id, taken from the
        // evaluation passed to the thread.
        long topicId = ((cn.brasazo.customer.bean.EvaluateModel) mine.<Parcelable>getParcelableExtra(BasePamas.EVALUATE)).getIdStr();
        assertEquals(String.valueOf(topicId), reply.getStringExtra("parentId"));
        submit(reply, "补充一下");
        waitForCount(threadList, 2);
        assertEquals("补充一下", text(row(threadList, 1), R.id.content));
        assertEquals("1楼", text(row(threadList, 1), R.id.num_user));
        // The newest server record must carry the topic id as its parentId.
        assertEquals(topicId, server.courses.consults.get(server.courses.consults.size() - 1).getLongValue("parentId"));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tab's own row picks up the new reply count while the thread screen is open.
                return "1条回复".equals(text(row(list, 0), R.id.evaluate_reply_count));
            }
        });

        // replying to one's own reply reloads the open thread too
        clickRow(threadList, 1);
        submit(started(thread, SubmitEvaluateActivity.class), "再补充");
        waitForCount(threadList, 3);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2条回复".equals(text(row(list, 0), R.id.evaluate_reply_count));
            }
        });
    }
}
