/*
 * Checks the thread search screen: a keyword is typed and searched by title or, after picking the
 * second entry of the type popup, by author. Results fill a ListView whose rows are read through
 * the adapter. An empty result shows the empty view, and many hits load a page at a time through
 * the refresh layout. The last test binds the screen's row adapter directly, to check that a
 * reused row is cleared of the previous post's author and time.
 */
package cn.brasazo.customer.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.adapter.CommnuityFragmentAdaoter;
import cn.brasazo.customer.bean.ForumModel;
import cn.brasazo.customer.ui.SearchInvatationActivity;
import cn.brasazo.customer.ui.ShowImageActivity;

import com.alibaba.fastjson.JSON;

import com.alibaba.fastjson.JSONObject;
import com.garvodor.ZhongYiTrain.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.brasazo.ones.base.dataBean.ParseData;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 5: search threads by title or by author; the empty view when nothing matches. */
public class SearchTest extends ForumTestBase {

    /**
     * Starts the search screen and only types the keyword; each test clicks the search icon
     * itself.
     */
    private static SearchInvatationActivity search(String keyword) {
        SearchInvatationActivity screen = start(SearchInvatationActivity.class, new Intent());
        ((EditText) screen.findViewById(R.id.et_search)).setText(keyword);
        return screen;
    }

    @Test
    public void byTitleFindsTheThread() throws Exception {
        JSONObject author = newUser("标题作者");
        newThread(author, 2, "艾灸治疗寒湿的体会", "艾灸关元、足三里。");
        loginAs(newUser("搜索者甲"));
        SearchInvatationActivity screen = search("寒湿");
        screen.findViewById(R.id.iv_search).performClick();
        ListView list = screen.findViewById(R.id.lv_search);
        idleUntilRows(list, 1);
        assertEquals(Arrays.asList("艾灸治疗寒湿的体会"), column(list, R.id.item_comm_title));
    }

    @Test
    public void byAuthorFindsOnlyThatAuthorsThreads() throws Exception {
        JSONObject author = newUser("孙思邈迷");
        JSONObject other = newUser("别人");
        newThread(author, 2, "千金方读书笔记一", "卷一。");
        newThread(author, 2, "千金方读书笔记二", "卷二。");
        // This thread carries the author's name in its title, so it shows that the author search
        // does not match titles.
        newThread(other, 2, "我也是孙思邈迷", "标题里有作者名。");
        loginAs(newUser("搜索者乙"));
        SearchInvatationActivity screen = search("孙思邈迷");
        screen.findViewById(R.id.tv_search_type).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((LinearLayout) pop.getContentView()).getChildAt(1).performClick();
        assertEquals("创建人", text(screen.findViewById(R.id.tv_search_type), R.id.tv_search_type));

        screen.findViewById(R.id.iv_search).performClick();
        ListView list = screen.findViewById(R.id.lv_search);
        idleUntilRows(list, 2);
        assertEquals(new HashSet<>(Arrays.asList("千金方读书笔记一", "千金方读书笔记二")),
                new HashSet<>(column(list, R.id.item_comm_title)));
        assertEquals(Arrays.asList("孙思邈迷", "孙思邈迷"), column(list, R.id.item_user_name));
    }

    @Test
    public void nothingFoundShowsTheEmptyView() {
        loginAs(newUser("搜索者丙"));
        final SearchInvatationActivity screen = search("没有这样的标题");
        screen.findViewById(R.id.iv_search).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "未搜索到内容".equals(text(screen.findViewById(R.id.mEmptyView), R.id.tv_empty_msg));
            }
        });
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mEmptyView).getVisibility());
        assertEquals(0, ((ListView) screen.findViewById(R.id.lv_search)).getAdapter().getCount());

        // an answer that carries no list at all reads the same
        screen.onRequestFinished(1052, ParseData.parseJson("ForumModel", "{\"result\":{\"code\":0,\"msg\":\"\"},\"body\":{}}"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mEmptyView).getVisibility());
    }

    @Test
    public void manyHitsLoadPageByPage() throws Exception {
        JSONObject author = newUser("多帖作者");
        // Eleven matches: the first page shows ten rows, and load-more brings the eleventh.
        for (int i = 1; i <= 11; i++) {
            newThread(author, 2, "内经札记" + i, "正文");
        }
        loginAs(newUser("搜索者丁"));
        SearchInvatationActivity screen = search("内经札记");
        screen.findViewById(R.id.iv_search).performClick();
        ListView list = screen.findViewById(R.id.lv_search);
        idleUntilRows(list, 10);
        BGARefreshLayout more = screen.findViewById(R.id.mBGARefreshLayout);
        more.beginLoadingMore();
        // the layout holds further triggers until the page arrives, so none skips a page
        assertTrue(more.isLoadingMore());
        idleUntilRows(list, 11);
    }

    @Test
    public void aRecycledRowShowsOnlyTheNewPost() {
        loginAs(newUser("搜索者丁"));
        SearchInvatationActivity screen = search("");
        // as the screen's adapter: a post with an author, then one without, bound into the same row
        CommnuityFragmentAdaoter adapter = new CommnuityFragmentAdaoter(screen, JSON.parseArray(
                "[{subject:'甲帖',author:{name:'甲'},createTime:'2026-03-01 09:00:00',images:[{url:'a.jpg'}]},"
                        + "{subject:'乙帖',images:[{url:'b.jpg'},{url:'c.jpg'}]}]", ForumModel.class), R.layout.item_cumm_layout);
        View row = adapter.getView(0, null, null);
        // Passing the first row back as convertView reuses it for the second post, so any leftover
        // text would show. Both author name and time must be empty.
        adapter.getView(1, row, null);
        assertEquals("", text(row, R.id.item_user_name));
        assertEquals("", text(row, R.id.item_user_time));

        // Tapping image 1 of the reused row opens the viewer with the second post's image list,
        // not the first's.
        Tap.on((RecyclerView) row.findViewById(R.id.item_cumm_recyler), 1);
        assertEquals(Arrays.asList("b.jpg", "c.jpg"), started(screen, ShowImageActivity.class).getStringArrayListExtra("list"));
    }
}
