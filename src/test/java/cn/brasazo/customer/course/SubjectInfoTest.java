/*
 * Exercises the subject screen, which is opened with a long courseTypeId extra and holds three
 * tabs: info, courses and evaluations. The info tab loads the type and toggles its favourite
 * through the bottom layout. The courses tab favourites a course from its row, opens an
 * attachments panel, pages by ten and retries failed loads. Every tab must load again after the
 * activity is recreated. Each test signs in a fresh user, polls with idleUntil until asynchronous
 * answers arrive, and checks the server's in-memory course store.
 */
package cn.brasazo.customer.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.fragment.SubCoursesFragment;
import cn.brasazo.customer.fragment.SubEvaluateFragment;
import cn.brasazo.customer.fragment.SubInfomationFragment;
import cn.brasazo.customer.ui.SubjectInfoActivity;

import com.alibaba.fastjson.JSONObject;
import com.garvodor.ZhongYiTrain.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import portal.Resp;

/**
 * Job 3: a course type's info tab (favourite the type) and courses tab (favourite a course, the
 * attachments panel).
 */
public class SubjectInfoTest extends CourseTestBase {

    /**
     * Gives only the activity, for tests that never recreate it.
     */
    static SubjectInfoActivity open(long courseTypeId) {
        return screen(courseTypeId).get();
    }

    /**
     * Returns the controller so that a test can recreate the activity; setup() has already run it
     * through create, start and resume.
     */
    private static ActivityController<SubjectInfoActivity> screen(long courseTypeId) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SubjectInfoActivity.class);
        intent.putExtra("courseTypeId", courseTypeId);
        return Robolectric.buildActivity(SubjectInfoActivity.class, intent).setup();
    }

    @Test
    public void theInfoTabShowsTheTypeAndItsFavouriteTogglesOnTheServerAndBack() {
        final JSONObject user = signInNewUser("科目收藏");
        SubjectInfoActivity screen = open(11);
        TabLayout tabs = screen.findViewById(R.id.subject_tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("课程", tabs.getTabAt(1).getText().toString());

        final View info = fragment(screen, SubInfomationFragment.class).getView();
        // The type's details load asynchronously, so the test waits until the name text contains
        // the subject.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(info, R.id.sub_name).contains("中医基础理论");
            }
        });
        assertTrue(info.<WebView>findViewById(R.id.title_sub) != null);

        // The same layout toggles both ways: the first click adds the type favourite and the
        // second removes it.
        info.findViewById(R.id.bottom_subject_layout).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.courses.isTypeFavorite(id(user), 11);
            }
        });
        // The success toast for the first click is confirmed before the second click is made.
        waitForToast("操作成功");
        info.findViewById(R.id.bottom_subject_layout).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.courses.isTypeFavorite(id(user), 11);
            }
        });
    }

    @Test
    public void aCourseIsFavouritedFromItsRowAndOpensItsAttachmentsPanel() {
        final JSONObject user = signInNewUser("课程收藏");
        SubjectInfoActivity screen = open(11);
        View courses = fragment(screen, SubCoursesFragment.class).getView();
        final ListView list = courses.findViewById(R.id.listview);
        // Type 11 holds four courses, and the first is chapter one.
        waitForCount(list, 4);
        assertEquals("第一章 阴阳学说", text(row(list, 0), R.id.sub_course_title));

        // The row and its checkbox are held once, so the polls below read the same widget
        // instance.
        final View first = row(list, 0);
        final CheckBox heart = first.findViewById(R.id.sub_love_tv);
        assertEquals("收藏", heart.getText().toString());
        heart.performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已收藏".equals(heart.getText().toString());
            }
        });
        assertTrue(heart.isChecked());
        assertTrue(server.courses.isCourseFavorite(id(user), 301));
        heart.performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "收藏".equals(heart.getText().toString());
            }
        });
        assertFalse(server.courses.isCourseFavorite(id(user), 301));

        // The panel stays hidden until a row is tapped, and tapping the panel itself hides it
        // again.
        View panel = courses.findViewById(R.id.rl_download_or_play);
        assertEquals(View.GONE, panel.getVisibility());
        clickRow(list, 0);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("第一章 阴阳学说", text(courses, R.id.tv_download_title));
        ListView attachments = courses.findViewById(R.id.lv_download_or_play);
        // The panel lists exactly the attachments the server holds for course 301.
        assertEquals(server.courses.course(301).getJSONArray("attachments").size(), count(attachments));
        assertTrue(text(row(attachments, 0), R.id.tv_content).endsWith("阴阳学说讲义.pdf"));
        panel.performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // a course without attachments opens no panel
        clickRow(list, 3);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void coursesPageByTen() {
        signInNewUser("课程翻页");
        // Type 15 has thirteen courses. The first page shows 10, and one load-more adds the
        // remaining 3.
        SubjectInfoActivity screen = open(15);
        View courses = fragment(screen, SubCoursesFragment.class).getView();
        ListView list = courses.findViewById(R.id.listview);
        waitForCount(list, 10);
        courses.<cn.bingoogolapple.refreshlayout.BGARefreshLayout>findViewById(R.id.refreshLayout).beginLoadingMore();
        waitForCount(list, 13);
    }

    @Test
    public void aFailedFirstLoadOrPageIsAskedForAgain() throws Exception {
        signInNewUser("课程重试");
        // Only the next course/list answer is made an error, so the first load fails, shows the
        // message and leaves the empty view visible.
        answerNextWith("course/list", Resp.error(500, "课程列表暂不可用"));
        View courses = fragment(open(15), SubCoursesFragment.class).getView();
        ListView list = courses.findViewById(R.id.listview);
        waitForToast("课程列表暂不可用");
        assertEquals(View.VISIBLE, courses.findViewById(R.id.mEmptyView).getVisibility());
        BGARefreshLayout layout = courses.findViewById(R.id.refreshLayout);
        // Pull-to-refresh asks again, receives a full page of 10, and the empty view is hidden.
        layout.beginRefreshing();
        waitForCount(list, 10);
        assertEquals(View.GONE, courses.findViewById(R.id.mEmptyView).getVisibility());

        // a second trigger while the page is on its way asks nothing; the failed page is asked for again
        answerNextWith("course/list", Resp.error(500, "下一页暂不可用"));
        // The number of course/list requests is recorded before the page load starts.
        int asked = calls("course/list");
        layout.beginLoadingMore();
        // The layout reports that it is loading more while the page is in flight, and the second
        // trigger must not send a request. The count therefore rises by exactly one.
        assertTrue(layout.isLoadingMore());
        layout.beginLoadingMore();
        waitForToast("下一页暂不可用");
        assertEquals(asked + 1, calls("course/list"));
        // After the failed page, loading more asks for the same page again, so the list reaches 13
        // rather than skipping rows.
        layout.beginLoadingMore();
        waitForCount(list, 13);
    }

    @Test
    public void theTabsKeepTheirTypeWhenTheScreenIsRecreated() {
        signInNewUser("转屏");
        ActivityController<SubjectInfoActivity> controller = screen(11);
        // The pager is moved to the courses tab before the first round.
        controller.get().<ViewPager>findViewById(R.id.vp_FindFragment_pager).setCurrentItem(1, false);
        idleFor(100);
        // The first round checks the tabs as built, and the second checks them after recreate().
        // Each time, the info name, the four courses and at least one evaluation must load for
        // type 11.
        for (int round = 0; round < 2; round++) {
            SubjectInfoActivity screen = controller.get();
            final View info = fragment(screen, SubInfomationFragment.class).getView();
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return text(info, R.id.sub_name).contains("中医基础理论");
                }
            });
            waitForCount(fragment(screen, SubCoursesFragment.class).getView().<ListView>findViewById(R.id.listview), 4);
            final ListView evaluations = fragment(screen, SubEvaluateFragment.class).getView().findViewById(R.id.listview);
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return count(evaluations) > 0;
                }
            });
            if (round == 0) {
                controller.recreate();
            }
        }
    }
}
