package cn.brasazo.customer.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.ui.AllSubjectActivity;
import cn.brasazo.customer.ui.SubjectInfoActivity;

import com.garvodor.ZhongYiTrain.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 2: all subjects, ten a page, load more until the last page, pull to refresh, a row opens
 * its course type.
 */
public class AllSubjectsTest extends CourseTestBase {

    @Test
    public void subjectsPageByTenAndPagingStopsAtTheLastPage() {
        signInNewUser("翻页");
        AllSubjectActivity screen = Robolectric.buildActivity(AllSubjectActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.all_listview);
        BGARefreshLayout refresh = screen.findViewById(R.id.mallRefreshLayout);
        waitForCount(list, 10);
        assertEquals("中医基础理论", text(row(list, 0), R.id.tv_subject_name));

        refresh.beginLoadingMore();
        // the layout holds further triggers until the page arrives, so none skips a page
        assertTrue(refresh.isLoadingMore());
        waitForCount(list, 12);
        assertEquals("伤寒论", text(row(list, 11), R.id.tv_subject_name));

        // the second page was the last: no further page is asked for
        int before = calls("coursetype/list");
        refresh.beginLoadingMore();
        idleFor(500);
        assertEquals(before, calls("coursetype/list"));
        assertEquals(12, count(list));

        refresh.beginRefreshing();
        waitForCount(list, 10);

        clickRow(list, 4);
        assertEquals(15, started(screen, SubjectInfoActivity.class).getLongExtra("courseTypeId", 0));
    }
}
