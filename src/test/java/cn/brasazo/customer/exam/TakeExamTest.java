/*
 * Exercises ExamInfoActivity as user 1 against the server's exam 101, with sign-in done before
 * every test. The helpers open the screen by examId and treat the root view turning visible as the
 * paper having loaded. They find an option by its "X. " label prefix anywhere under the option
 * group, step with the next and previous buttons, and submit through the window's right button. A
 * submission counts as sent when the server's attempt count for user 1 on exam 101 rises by one
 * and the success toast shows. The newest stored result then gives the score and the marked paper.
 * Exam 103 is used for the used-up case and for an empty paper fed straight to the screen.
 */
package cn.brasazo.customer.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.brasazo.customer.ui.ExamInfoActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garvodor.ZhongYiTrain.R;

import java.util.concurrent.Callable;

import org.brasazo.ones.base.dataBean.ParseData;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 2: taking exam 101 (a single-choice, a multiple-choice and a true/false question worth
 * 30, 40 and 30) and the rules it rests on: the server's scoring, the completeness check, the
 * used-up exam and the time-out.
 */
public class TakeExamTest extends ExamTestBase {

    /**
     * The controller is kept so a test can later drive the screen through pause, stop and destroy.
     */
    private ActivityController<ExamInfoActivity> controller;
    private ExamInfoActivity exam;

    @Before
    public void signInAsZhang() {
        signIn(1);
    }

    private void open(long examId) {
        Intent intent = new Intent().putExtra("examId", examId);
        controller = Robolectric.buildActivity(ExamInfoActivity.class, intent).setup();
        exam = controller.get();
    }

    /**
     * The root view stays hidden until a paper arrives, as the used-up test shows it INVISIBLE. So
     * becoming VISIBLE marks the load as done.
     */
    private void openLoaded(long examId) {
        open(examId);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return exam.findViewById(R.id.root_view).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Taps the option whose label starts with the letter on the question shown. */
    private void tap(String letter) {
        option(letter).performClick();
    }

    /**
     * Throwing an AssertionError names the missing letter, instead of failing later with a
     * NullPointerException on performClick.
     */
    private CompoundButton option(String letter) {
        CompoundButton found = find((ViewGroup) exam.findViewById(R.id.option_group_view), letter + ". ");
        if (found == null) {
            throw new AssertionError("no option " + letter);
        }
        return found;
    }

    /**
     * Depth-first search in child order. Each CompoundButton child is tested before its subtree is
     * searched, and the first match is returned, or null when none matches.
     */
    private static CompoundButton find(ViewGroup group, String prefix) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CompoundButton && ((CompoundButton) child).getText().toString().startsWith(prefix)) {
                return (CompoundButton) child;
            }
            if (child instanceof ViewGroup) {
                CompoundButton inner = find((ViewGroup) child, prefix);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    private String subject() {
        return ((TextView) exam.findViewById(R.id.tv_question_subject)).getText().toString();
    }

    private void next() {
        exam.findViewById(R.id.btn_next).performClick();
    }

    private void submit() {
        // The button is searched from the decor view, which covers the whole window and not only
        // the content area.
        exam.getWindow().getDecorView().findViewById(R.id.right_btn).performClick();
    }

    private int saved() {
        return server.exams.attempts(1, 101);
    }

    private JSONObject newestResult() {
        // Treats index 0 as the newest result, which relies on the server keeping results
        // newest-first.
        return server.exams.results.get(0);
    }

    /** Answers the three questions with the given letters and hands the paper in. */
    private double hand(String single, String[] multi, String judge) {
        // The count is taken before opening, so repeated calls within one test each wait for their
        // own save.
        final int before = saved();
        openLoaded(101);
        tap(single);
        next();
        for (String letter : multi) {
            tap(letter);
        }
        next();
        tap(judge);
        submit();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved() == before + 1;
            }
        });
        waitForToast("试卷提交成功！");
        return newestResult().getDoubleValue("score");
    }

    @Test
    public void answersStayWhenMovingBetweenQuestionsAndThePaperIsSavedAndScored() {
        final int before = saved();
        openLoaded(101);
        // The heading joins the number, the type and the points with the question stem on a second
        // line.
        assertEquals("1、单选题（本题30.0分）\n中医学的基本特点是？", subject());
        // One indicator button per question: three for this paper.
        assertEquals(3, ((RadioGroup) exam.findViewById(R.id.rg_ids)).getChildCount());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The countdown shows on the commit button. The pattern accepts 00:30:00 and
                // 00:29:50 to 00:29:59, so the check passes within the first ten seconds of
                // ticking.
                return ((TextView) exam.findViewById(R.id.btn_commit)).getText().toString().matches("00:(29:5\\d|30:00)");
            }
        });
        tap("A");
        next();
        assertTrue(subject().startsWith("2、多选题"));
        tap("A");
        tap("B");
        tap("D");
        // Going back to question 1 and forward again checks that answers survive the moves in both
        // directions. C was never tapped, so it must stay unchecked.
        exam.findViewById(R.id.btn_prev).performClick();
        assertTrue(option("A").isChecked());
        next();
        assertTrue(option("A").isChecked());
        assertTrue(option("D").isChecked());
        assertFalse(option("C").isChecked());
        next();
        assertTrue(subject().startsWith("3、判断题"));
        tap("A");
        submit();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved() == before + 1;
            }
        });
        waitForToast("试卷提交成功！");
        assertTrue(exam.isFinishing());
        JSONObject result = newestResult();
        // All three answers are right, so the score is 30 + 40 + 30 = 100.
        assertEquals(100.0, result.getDoubleValue("score"), 0.001);
        JSONArray paper = result.getJSONArray("queArray");
        // Question index 1 is the multiple-choice one, and option index 3 is D. Its checked flag
        // shows the stored paper keeps what was picked.
        assertTrue(paper.getJSONObject(1).getJSONArray("options").getJSONObject(3).getBooleanValue("checked"));

        // the countdown stops with the screen
        controller.pause().stop().destroy();
        // Each wait sleeps 1.2 s, longer than one tick. The first lets a tick pending at destroy
        // land before the text is read. After the second wait, the text must be unchanged.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Thread.sleep(1200);
                return true;
            }
        });
        String shown = ((TextView) exam.findViewById(R.id.btn_commit)).getText().toString();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Thread.sleep(1200);
                return true;
            }
        });
        assertEquals(shown, ((TextView) exam.findViewById(R.id.btn_commit)).getText().toString());
    }

    /**
     * The multiple-choice question earns its 40 only for exactly A, B and D. A missing option or
     * an extra one both give 0 for it. The three papers come to 100, 0 and 30 + 0 + 30 = 60.
     */
    @Test
    public void singleMultipleAndTrueFalseAnswersAreScoredAgainstTheRightOptions() {
        // all right
        assertEquals(100.0, hand("A", new String[]{"A", "B", "D"}, "A"), 0.001);
        // wrong single, a right option missing from the multiple, wrong true/false
        assertEquals(0.0, hand("B", new String[]{"A", "B"}, "B"), 0.001);
        // a wrong option added to the right ones of the multiple
        assertEquals(60.0, hand("A", new String[]{"A", "B", "C", "D"}, "A"), 0.001);
        // The newest result is the 60-point paper, so only the multiple-choice question is marked
        // wrong.
        JSONArray paper = newestResult().getJSONArray("queArray");
        assertTrue(paper.getJSONObject(0).getBooleanValue("goodAnswer"));
        assertFalse(paper.getJSONObject(1).getBooleanValue("goodAnswer"));
        assertTrue(paper.getJSONObject(2).getBooleanValue("goodAnswer"));
    }

    @Test
    public void aPaperWithAnUnansweredQuestionIsNotSent() {
        // Question 2 is skipped by two next() calls. Submitting must then be refused with a toast
        // and move the screen to question 2. The screen must stay open and nothing may be saved.
        int before = saved();
        openLoaded(101);
        tap("A");
        next();
        next();
        tap("A");
        submit();
        waitForToast("请选择答案后提交");
        assertTrue(subject().startsWith("2、多选题"));
        assertFalse(exam.isFinishing());
        assertEquals(before, saved());
    }

    @Test
    public void aUsedUpExamDoesNotOpen() {
        // For user 1, exam 103 is refused with the used-up toast, and the paper view never becomes
        // visible.
        open(103);
        waitForToast("考试次数已用完");
        assertEquals(View.INVISIBLE, exam.findViewById(R.id.root_view).getVisibility());
    }

    @Test
    public void aPaperWithoutQuestionsOpensWithNoIndex() {
        open(103);
        waitForToast("考试次数已用完");
        // Feeds the screen a response directly through its request callback under code 1016, with
        // an empty queArray. The screen must show with no indicator buttons instead of failing on
        // a first question that does not exist.
        exam.onRequestFinished(1016, ParseData.parseJson("ExamInfo",
                "{\"result\":{\"code\":0,\"msg\":\"\"},\"body\":{\"data\":{\"queArray\":[]}}}"));
        assertEquals(View.VISIBLE, exam.findViewById(R.id.root_view).getVisibility());
        assertEquals(0, ((RadioGroup) exam.findViewById(R.id.rg_ids)).getChildCount());
    }

    @Test
    public void whenTimeRunsOutSubmitSendsThePaper() {
        final int before = saved();
        openLoaded(101);
        tap("B");
        // the countdown's last tick
        exam.onTimeChanged(0, "00:00:00");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("考试结束，是否提交试卷？", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved() == before + 1;
            }
        });
        waitForToast("试卷提交成功！");
        assertTrue(exam.isFinishing());
        // The only answer given was B on the single-choice question, which is wrong. The timed-out
        // submit still sends the paper and scores it 0.
        assertEquals(0.0, newestResult().getDoubleValue("score"), 0.001);
    }
}
