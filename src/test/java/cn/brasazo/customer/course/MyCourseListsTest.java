/*
 * Covers the screens that list the user's own evaluations, learning and favourites. The learning
 * screen is built with a formWhere extra: "0" for learning and "2" for favourites. screen keeps
 * the controller so a test can recreate the activity, and learning keeps only the activity. page
 * looks up a pager fragment by its pager tag, while tab turns the pager and matches the adapter's
 * item. Each test gives a fresh user server data (evaluation records, study records, favourite
 * sets), then waits on list counts before reading rows.
 */
package cn.brasazo.customer.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.adapter.MyCurriculumAdapter;
import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.bean.EvaluateModel;
import cn.brasazo.customer.bean.MineEvaluateModel;
import cn.brasazo.customer.fragment.MyCollectCourseFragment;
import cn.brasazo.customer.fragment.MyLearningFragment;
import cn.brasazo.customer.ui.LearningActivity;
import cn.brasazo.customer.ui.MostEvaluateActivity;
import cn.brasazo.customer.ui.MyCurriculumActivity;
import cn.brasazo.customer.ui.SubjectInfoActivity;
import cn.brasazo.customer.ui.SubmitEvaluateActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvodor.ZhongYiTrain.R;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import portal.Resp;

/**
 * Job 4: my evaluations opening their threads, my learning (types and courses studied), my
 * favourites (types and courses, unfavouriting from the list).
 */
public class MyCourseListsTest extends CourseTestBase {

    /**
     * The controller is dropped, so the screen from this helper cannot be recreated.
     */
    private static LearningActivity learning(String formWhere) {
        return screen(formWhere).get();
    }

    private static ActivityController<LearningActivity> screen(String formWhere) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearningActivity.class);
        intent.putExtra("formWhere", formWhere);
        // setup() runs the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(LearningActivity.class, intent).setup();
    }

    /** The list of the pager's page at the position, as the pager holds it (also after a recreation). */
    private static ListView page(LearningActivity screen, int position) {
        // The idle lets pending fragment work finish before the lookup.
        idleFor(100);
        // The "android:switcher:<pager id>:<position>" tag is the one FragmentPagerAdapter gives
        // its fragments, so the lookup also finds the fragment that survives a recreation.
        return screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_learnFragment_pager + ":" + position)
                .getView().findViewById(R.id.listview);
    }

    /** The list of the tab's fragment of the class, after moving the pager to the tab. */
    private static <T extends android.support.v4.app.Fragment> ListView tab(LearningActivity screen, Class<T> cls, int position) {
        screen.<ViewPager>findViewById(R.id.vp_learnFragment_pager).setCurrentItem(position, false);
        idleFor(100);
        List<android.support.v4.app.Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        for (android.support.v4.app.Fragment f : fragments) {
            // A fragment matches only when the adapter's getItem returns that very instance, so an
            // unrelated fragment of the same class in the manager is skipped.
            if (cls.isInstance(f) && f.getView() != null && f == ((android.support.v4.app.FragmentPagerAdapter)
                    screen.<ViewPager>findViewById(R.id.vp_learnFragment_pager).getAdapter()).getItem(position)) {
                return f.getView().findViewById(R.id.listview);
            }
        }
        // Reached when no shown fragment of the class is the pager's item at the position.
        throw new AssertionError("no tab " + position);
    }

    @Test
    public void myEvaluationsListWhatIWroteAndOpenTheirThreads() {
        signInNewUser("我的评论");
        Intent write = new Intent(RuntimeEnvironment.getApplication(), SubmitEvaluateActivity.class);
        // The type id goes in as a String, the empty parentId marks a top-level evaluation, and
        // type is 1.
        write.putExtra("courseTypeId", "13");
        write.putExtra("parentId", "");
        write.putExtra("type", 1);
        SubmitEvaluateActivity submit = Robolectric.buildActivity(SubmitEvaluateActivity.class, write).setup().get();
        submit.<EditText>findViewById(R.id.one_individual_edit).setText("解表药怎么记");
        submit.getBaseActionBar().findViewById(R.id.right_btn).performClick();
        waitForToast("评论成功");

        MyCurriculumActivity mine = Robolectric.buildActivity(MyCurriculumActivity.class).setup().get();
        ListView list = mine.findViewById(R.id.listview);
        waitForCount(list, 1);
        View row = row(list, 0);
        // The title joins the nickname and the content with ": "; type 13 shows 中药学, and the reply
        // count is "0".
        assertEquals("我的评论: 解表药怎么记", text(row, R.id.item_my_curriculum_title));
        assertEquals("中药学", text(row, R.id.item_my_curriculum_name));
        assertEquals("0", text(row, R.id.item_my_curriculum_num));
        // the row bound again for an evaluation without a create user shows that one's type and count
        MineEvaluateModel noUser = JSON.parseObject(
                "{content:'针刺手法',courseTypeName:'针灸学',replyCount:3}", MineEvaluateModel.class);
        MyCurriculumAdapter rebound = new MyCurriculumAdapter(mine, Arrays.asList(
                (MineEvaluateModel) list.getAdapter().getItem(0), noUser), R.layout.item_my_curriculum_layout);
        // The second model is bound over the view built for row 0, so its type and count "3" must
        // replace the first row's values.
        View recycled = rebound.getView(1, rebound.getView(0, null, list), list);
        assertEquals("针灸学", text(recycled, R.id.item_my_curriculum_name));
        assertEquals("3", text(recycled, R.id.item_my_curriculum_num));

        clickRow(list, 0);
        Intent thread = started(mine, MostEvaluateActivity.class);
        // The thread gets the evaluation as a Parcelable under BasePamas.EVALUATE, with the
        // content and type 13 that were written.
        EvaluateModel evaluation = (EvaluateModel) thread.<Parcelable>getParcelableExtra(BasePamas.EVALUATE);
        assertEquals("解表药怎么记", evaluation.getContent());
        assertEquals(13, evaluation.getCourseTypeId());
        MostEvaluateActivity opened = Robolectric.buildActivity(MostEvaluateActivity.class, thread).setup().get();
        waitForCount(opened.<ListView>findViewById(R.id.all_listview), 1);
    }

    @Test
    public void longListsOfMyEvaluationsAndOfAThreadLoadPageByPage() {
        JSONObject user = signInNewUser("多评者");
        // Records are added while holding server.courses, the same lock the server's course data
        // is read under here.
        synchronized (server.courses) {
            long topic = 0;
            // Records 0 to 10 are eleven top-level evaluations; records 11 to 20 are ten replies,
            // each with the id of record 10 as parent.
            for (int i = 0; i <= 20; i++) {
                JSONObject consult = new JSONObject();
                consult.put("idStr", server.nextId());
                // eleven evaluations of mine, then ten replies under the last (newest) one
                consult.put("parentId", i <= 10 ? 0 : topic);
                consult.put("courseTypeId", 13);
                consult.put("userId", id(user));
                consult.put("content", "第" + i + "条");
                consult.put("createTime", "2026-03-01 09:00");
                server.courses.consults.add(consult);
                // topic stops changing after record 10, so every reply points at that one topic.
                topic = i <= 10 ? consult.getLongValue("idStr") : topic;
            }
        }
        MyCurriculumActivity mine = Robolectric.buildActivity(MyCurriculumActivity.class).setup().get();
        ListView list = mine.findViewById(R.id.listview);
        // The first page holds ten of the eleven evaluations, and one load-more brings the
        // eleventh.
        waitForCount(list, 10);
        BGARefreshLayout more = mine.findViewById(R.id.mBGARefreshLayout);
        more.beginLoadingMore();
        // the layout holds further triggers until the page arrives, so none skips a page
        assertTrue(more.isLoadingMore());
        waitForCount(list, 11);

        // Row 0 is the evaluation with ten replies; its thread has eleven rows (the topic plus ten
        // replies), ten on the first page.
        clickRow(list, 0);
        MostEvaluateActivity thread = Robolectric.buildActivity(MostEvaluateActivity.class, started(mine, MostEvaluateActivity.class)).setup().get();
        ListView replies = thread.findViewById(R.id.all_listview);
        waitForCount(replies, 10);
        BGARefreshLayout threadMore = thread.findViewById(R.id.mallRefreshLayout);
        threadMore.beginLoadingMore();
        assertTrue(threadMore.isLoadingMore());
        waitForCount(replies, 11);
    }

    @Test
    public void myLearningListsTheTypesAndCoursesStudied() {
        final JSONObject user = signInNewUser("学习者");
        // One-minute study records on attachments 5001 and 5010 put two course types on the first
        // tab.
        for (long attachmentId : new long[]{5001, 5010}) {
            JSONObject record = new JSONObject();
            record.put("userId", id(user));
            record.put("courseAttachmentId", attachmentId);
            record.put("time", 60);
            server.studyRecords.add(record);
        }
        LearningActivity screen = learning("0");
        ListView types = tab(screen, MyLearningFragment.class, 0);
        waitForCount(types, 2);
        assertEquals("中医诊断学", text(row(types, 0), R.id.item_collect_course_title));
        assertEquals("中医基础理论", text(row(types, 1), R.id.item_collect_course_title));
        row(types, 1).findViewById(R.id.course_layout).performClick();
        Intent open = started(screen, SubjectInfoActivity.class);
        assertEquals(11, open.getLongExtra("courseTypeId", 0));
        // A type row opens the course-type screen with type 0 and id 11; a course row below opens
        // it with type 1.
        assertEquals(0, open.getIntExtra("type", -1));

        final ListView courses = tab(screen, MyLearningFragment.class, 1);
        waitForCount(courses, 2);
        // Row 1 is type 11's group, whose nested list holds the one course studied under it.
        View group = row(courses, 1);
        assertEquals("中医基础理论", text(group, R.id.course_name_tv));
        final ListView nested = group.findViewById(R.id.course_list);
        assertEquals(1, count(nested));
        assertEquals("第一章 阴阳学说", text(row(nested, 0), R.id.item_collect_course_title));
        clickRow(nested, 0);
        assertEquals(1, started(screen, SubjectInfoActivity.class).getIntExtra("type", -1));

        // Tapping the heart favourites course 301; the wait below needs both the server's
        // favourite and a freshly built nested row showing the favourited text.
        row(nested, 0).findViewById(R.id.sub_love_tv).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // held by the server, and the list reloaded from it (no answer is left to land in the next test)
                ListView reloaded = row(courses, 1).findViewById(R.id.course_list);
                return server.courses.isCourseFavorite(id(user), 301)
                        && "已收藏".equals(text(row(reloaded, 0), R.id.sub_love_tv));
            }
        });
    }

    @Test
    public void myFavouritesListTypesAndCoursesAndUnfavouriteFromTheList() {
        final JSONObject user = signInNewUser("收藏者");
        // The user starts with type 12 and courses 311 and 312 as favourites.
        server.courses.typeFavorites.put(id(user), new java.util.LinkedHashSet<>(java.util.Arrays.asList(12L)));
        server.courses.courseFavorites.put(id(user), new java.util.LinkedHashSet<>(java.util.Arrays.asList(311L, 312L)));
        LearningActivity screen = learning("2");

        ListView types = tab(screen, MyCollectCourseFragment.class, 0);
        waitForCount(types, 1);
        assertEquals("中医诊断学", text(row(types, 0), R.id.item_collect_course_title));
        row(types, 0).findViewById(R.id.course_layout).performClick();
        assertEquals(12, started(screen, SubjectInfoActivity.class).getLongExtra("courseTypeId", 0));

        final ListView courses = tab(screen, MyCollectCourseFragment.class, 1);
        waitForCount(courses, 2);
        View first = row(courses, 0);
        assertEquals("中医诊断学", text(first, R.id.course_name_tv));
        assertEquals("望诊", text(first, R.id.item_collect_course_title));
        assertEquals("已收藏", text(first, R.id.sub_love_tv));
        // Only the first course row shows a group name; the second row's group name is gone.
        assertEquals(View.GONE, row(courses, 1).findViewById(R.id.course_name_tv).getVisibility());

        // Unfavouriting from the list drops it to one row, removes 311 on the server, keeps 312
        // and leaves 脉诊 showing.
        first.findViewById(R.id.sub_love_tv).performClick();
        waitForCount(courses, 1);
        assertFalse(server.courses.isCourseFavorite(id(user), 311));
        assertTrue(server.courses.isCourseFavorite(id(user), 312));
        assertEquals("脉诊", text(row(courses, 0), R.id.item_collect_course_title));
    }

    @Test
    public void favouriteTypesAskForTheirNextPageOnce_anAnswerWithoutAListEndsTheRefresh() throws Exception {
        JSONObject user = signInNewUser("十二科收藏");
        Set<Long> all = new LinkedHashSet<>();
        // Types 11 to 22 make twelve favourites: ten on the first page, two on the next.
        for (long type = 11; type <= 22; type++) {
            all.add(type);
        }
        server.courses.typeFavorites.put(id(user), all);
        ListView types = page(learning("2"), 0);
        waitForCount(types, 10);
        // The list's direct parent is taken to be the refresh layout.
        BGARefreshLayout layout = (BGARefreshLayout) types.getParent();
        int asked = calls("user/courseTypeFavorite");
        layout.beginLoadingMore();
        assertTrue(layout.isLoadingMore());
        // A second trigger while the first is still loading must add no request, so exactly one
        // more call is counted.
        layout.beginLoadingMore();
        waitForCount(types, 12);
        assertEquals(asked + 1, calls("user/courseTypeFavorite"));

        // an answer that carries no list (no favourites) ends the refresh: the next pull asks again
        answerNextWith("user/courseTypeFavorite", Resp.ok());
        layout.beginRefreshing();
        waitForCount(types, 0);
        layout.beginRefreshing();
        waitForCount(types, 10);
    }

    @Test
    public void theCourseTabsKeepTheirKindWhenTheScreenIsRecreated() {
        JSONObject user = signInNewUser("转屏学习");
        JSONObject record = new JSONObject();
        record.put("userId", id(user));
        record.put("courseAttachmentId", 5001);
        record.put("time", 60);
        server.studyRecords.add(record);
        server.courses.typeFavorites.put(id(user), new LinkedHashSet<>(Arrays.asList(12L)));
        server.courses.courseFavorites.put(id(user), new LinkedHashSet<>(Arrays.asList(311L)));
        // Both the learning ("0") and favourites ("2") screens are checked: each page shows one
        // row before and after a recreation.
        for (String formWhere : new String[]{"0", "2"}) {
            ActivityController<LearningActivity> controller = screen(formWhere);
            for (int round = 0; round < 2; round++) {
                // page() looks fragments up by tag, so after recreate() it reads the restored
                // fragments of the new activity.
                waitForCount(page(controller.get(), 0), 1);
                ListView courses = page(controller.get(), 1);
                waitForCount(courses, 1);
                // a course row (types rows hide the course's group name)
                assertEquals(View.VISIBLE, row(courses, 0).findViewById(R.id.course_name_tv).getVisibility());
                if (round == 0) {
                    // Only the first round recreates; the second round checks the recreated
                    // screen.
                    controller.recreate();
                }
            }
        }
    }
}
