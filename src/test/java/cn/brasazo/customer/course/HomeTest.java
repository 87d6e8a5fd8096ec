/*
 * Checks the home tab of the main screen: the type and recommendation grids, the banner, the
 * search box, the sign popup, tab switching and base-screen parts. openHome signs in a new user
 * before each test, builds the main screen and keeps the home fragment's view in fields. Since
 * rows fill in later, tests poll with waitForCount or idleUntil before reading them. The page
 * helper finds a banner page by its left offset inside the pager. The two tests that act elsewhere
 * end by waiting for both home grids to fill.
 */
package cn.brasazo.customer.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import cn.brasazo.customer.fragment.IndexFragment;
import cn.brasazo.customer.fragment.MyFragment;
import cn.brasazo.customer.ui.AllSubjectActivity;
import cn.brasazo.customer.ui.ExamInfoActivity;
import cn.brasazo.customer.ui.MainActivity;
import cn.brasazo.customer.ui.PDFReaderActivity;
import cn.brasazo.customer.ui.SearchActivity;
import cn.brasazo.customer.ui.ShowImageActivity;
import cn.brasazo.customer.ui.SubjectInfoActivity;
import cn.brasazo.customer.widgets.BannerView;
import cn.brasazo.customer.zxing.CaptureActivity;

import com.garvodor.ZhongYiTrain.R;

import java.util.concurrent.Callable;

import org.brasazo.ones.base.widgets.ActionBarView;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 1: the home tab — banner, course-type grid with "更多", recommendations, search box and the
 * sign popup's QR scan.
 */
public class HomeTest extends CourseTestBase {

    /**
     * Both are set in openHome before each test, so every test gets a fresh screen and a fresh
     * user.
     */
    private MainActivity main;
    private View home;

    @Before
    public void openHome() {
        signInNewUser("首页");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = fragment(main, IndexFragment.class).getView();
    }

    @Test
    public void gridsShowSevenTypesMoreAndTheRecommendations() {
        final GridView types = home.findViewById(R.id.gv_course_type);
        GridView recommended = home.findViewById(R.id.gv_course_recommend);
        // Eight cells: seven course types plus the "更多" cell at position 7; the recommendation
        // grid holds four.
        waitForCount(types, 8);
        waitForCount(recommended, 4);
        assertEquals(View.VISIBLE, types.getVisibility());
        assertEquals("中医基础理论", text(row(types, 0), R.id.tv_name));
        assertEquals("更多", text(row(types, 7), R.id.tv_name));
        assertEquals("针灸学", text(row(recommended, 3), R.id.tv_name));

        // The last cell opens the all-subjects screen with no id checked; type cell 1 carries id
        // 12 and recommendation 2 carries id 13.
        clickRow(types, 7);
        started(main, AllSubjectActivity.class);
        clickRow(types, 1);
        assertEquals(12, started(main, SubjectInfoActivity.class).getLongExtra("courseTypeId", 0));
        clickRow(recommended, 2);
        assertEquals(13, started(main, SubjectInfoActivity.class).getLongExtra("courseTypeId", 0));

        // Clicking the search box opens the search screen; nothing is typed into it here.
        home.findViewById(R.id.et_search).performClick();
        started(main, SearchActivity.class);
    }

    @Test
    public void eachBannerOpensWhatItsTypeNames() {
        final BannerView banner = home.findViewById(R.id.vp_banner);
        // The banner's first child is taken to be its ViewPager.
        final ViewPager pager = (ViewPager) banner.getChildAt(0);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for four pages, one for each target the clicks below check.
                return pager.getAdapter().getCount() == 4;
            }
        });
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Page 0 opens course type 11, page 1 exam 101, page 2 the PDF reader with the served
        // PDF's URL, and page 3 the image screen with the served image's URL first in its list.
        page(pager, 0).performClick();
        assertEquals(11, started(main, SubjectInfoActivity.class).getLongExtra("courseTypeId", 0));
        page(pager, 1).performClick();
        assertEquals(101, started(main, ExamInfoActivity.class).getLongExtra("examId", 0));
        page(pager, 2).performClick();
        Intent pdf = started(main, PDFReaderActivity.class);
        assertEquals(server.fileUrl("sample.pdf"), pdf.getStringExtra("fileUrl"));
        page(pager, 3).performClick();
        Intent image = started(main, ShowImageActivity.class);
        assertEquals(server.fileUrl("sample.jpg"), image.getStringArrayListExtra("list").get(0));
    }

    @Test
    public void theSignPopupOpensTheQrScan() {
        home.findViewById(R.id.iv_sign_code).performClick();
        // 700 ms of main-looper time lets delayed showing of the popup run before the latest popup
        // is read.
        idleFor(700);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.ll_sign_qr).performClick();
        // The scan screen is started for a result, so it is read with
        // getNextStartedActivityForResult, not the plain started list.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
    }

    @Test
    public void aBadgeOnAnotherTabLeavesHomeToBeHiddenByTheNextTab() {
        // A badge count is set first; then tab index 3 is clicked, and idleFor(0) runs the pending
        // main-looper work so the hide and show are applied.
        main.setMsgCount(2, 5);
        RadioGroup tabs = main.findViewById(R.id.rg_tabbar);
        tabs.getChildAt(3).performClick();
        idleFor(0);
        assertTrue(fragment(main, IndexFragment.class).isHidden());
        assertFalse(fragment(main, MyFragment.class).isHidden());
        // The hidden home tab's grids still reach eight and four rows.
        waitForCount((GridView) home.findViewById(R.id.gv_course_type), 8);
        waitForCount((GridView) home.findViewById(R.id.gv_course_recommend), 4);
    }

    @Test
    public void theBaseScreenPartsWorkOnTheMainScreen() {
        EditText search = home.findViewById(R.id.et_search);
        search.requestFocus();
        // Focus is requested first so showKeyBoard has a focused field, and the shadow's
        // soft-input flag then shows the keyboard is up.
        main.showKeyBoard(search);
        InputMethodManager keyboard = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        // a bar given a new type keeps the params its parent gave it
        ActionBarView bar = main.getBaseActionBar();
        // After the bar type changes, measuring the parent at exactly 480 by 96 must give the bar
        // a height of 96.
        bar.setActionBarType(ActionBarView.ACTIONBAR_NORMAL);
        ((View) bar.getParent()).measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY));
        assertEquals(96, bar.getMeasuredHeight());
        waitForCount((GridView) home.findViewById(R.id.gv_course_type), 8);
        waitForCount((GridView) home.findViewById(R.id.gv_course_recommend), 4);
    }

    /** The banner page at the position: pages lie side by side, one pager width each. */
    private static View page(final ViewPager pager, final int position) {
        // The jump is not smooth, so the pager settles on the page without a scroll animation.
        pager.setCurrentItem(position, false);
        final View[] found = new View[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll adds 50 ms of looper time so layout can run between checks.
                idleFor(50);
                for (int i = 0; i < pager.getChildCount(); i++) {
                    View child = pager.getChildAt(i);
                    // Page p lies at left p times the pager width, e.g. page 2 of a 480-wide pager
                    // at 960; requiring a width above zero stops every child at left 0 matching
                    // before layout.
                    if (pager.getWidth() > 0 && child.getLeft() == position * pager.getWidth() && child.getWidth() > 0) {
                        found[0] = child;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }
}
