/*
 * Tests the forum boards grid on MainActivity's third tab and a board's thread list in
 * CommunityInfoActivity, through ForumTestBase helpers and the server's forum data. Each test
 * signs in a fresh user. Some tests add boards or threads to the server; the ten-board test
 * removes its boards in finally so other tests see the seed count. Thread lists are awaited until
 * enough rows appear, then read column by column. Other checks cover cell reuse, opening a board
 * by id alone, recreation, paging, repeated load-more, and the finished tab's refresh.
 */
package cn.brasazo.customer.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.fragment.CommnuityFragment;
import cn.brasazo.customer.ui.CommunityInfoActivity;
import cn.brasazo.customer.ui.MainActivity;

import com.alibaba.fastjson.JSONObject;
import com.garvodor.ZhongYiTrain.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 1: the boards (the third main tab), then one board's threads, refreshed and paged. The other forum tests leave board 1 to its seed threads. */
public class BoardsTest extends ForumTestBase {

    @Test
    public void theFindTabListsTheBoardsAndATapOpensTheBoardWithItsThreads() {
        loginAs(newUser("看帖人"));
        final MainActivity main = start(MainActivity.class, new Intent());
        // Index 2 selects the third tab, which holds the boards grid.
        main.setSelected(2);
        final GridView[] found = new GridView[1];
        // The grid belongs to the tab's fragment and may not exist yet, so it is looked up inside
        // the poll. The wait ends when the adapter shows every board on the server. The
        // one-element array lets the anonymous class hand the grid out.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = main.findViewById(R.id.gridview);
                return found[0] != null && found[0].getAdapter() != null
                        && found[0].getAdapter().getCount() == server.forum.boards.size();
            }
        });
        GridView grid = found[0];
        assertEquals("中医养生", text(grid.getAdapter().getView(0, null, grid), R.id.title_tv));
        // a cell whose board picture has arrived, bound again for a board without one (经验交流)
        View cell = grid.getAdapter().getView(0, null, grid);
        ImageView cover = cell.findViewById(R.id.image_item);
        cover.setImageDrawable(new ColorDrawable(0xffff0000));
        grid.getAdapter().getView(1, cell, grid);
        assertEquals(main.getResources().getDrawable(R.drawable.image_default).getConstantState(),
                cover.getDrawable().getConstantState());

        // The click passes a null view with position 0 and id 0, which is the first board.
        grid.performItemClick(null, 0, 0);
        Intent intent = started(main, CommunityInfoActivity.class);
        CommunityInfoActivity board = start(CommunityInfoActivity.class, intent);
        assertEquals("中医养生", title(board));
        ListView threads = threadsOf(board);
        idleUntilRows(threads, 2);
        // The two seed threads of board 1 must appear in this order, with their authors in the
        // matching order.
        assertEquals(Arrays.asList("针灸入门心得", "春季养生要点"), column(threads, R.id.item_comm_title));
        assertEquals(Arrays.asList("李四", "张三"), column(threads, R.id.item_user_name));
    }

    @Test
    public void aBoardOpenedByItsIdAloneShowsItsName() {
        loginAs(newUser("推送读者"));
        // Only the board id is given, with no name extra, so the title must come from a server
        // lookup.
        Intent intent = new Intent().putExtra(BasePamas.FORUMID, 2L);
        final CommunityInfoActivity board = start(CommunityInfoActivity.class, intent);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "经验交流".equals(title(board));
            }
        });
    }

    @Test
    public void aBoardRecreatedByARotationShowsOneList() {
        loginAs(newUser("转屏读者"));
        Intent intent = new Intent().putExtra(BasePamas.FORUMID, 1L).putExtra(BasePamas.FORUMIDNAME, "中医养生");
        ActivityController<CommunityInfoActivity> controller = Robolectric.buildActivity(CommunityInfoActivity.class, intent).setup();
        idleUntilRows(threadsOf(controller.get()), 2);
        // recreate rebuilds the activity from saved state. If the board both restored its fragment
        // and added a new one, two lists would be shown, so exactly one visible CommnuityFragment
        // is required.
        controller.recreate();
        CommunityInfoActivity board = controller.get();
        int shown = 0;
        for (Fragment f : board.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommnuityFragment && f.isAdded() && !f.isHidden()) {
                shown++;
            }
        }
        assertEquals(1, shown);
        idleUntilRows(threadsOf(board), 2);
    }

    @Test
    public void aLongBoardLoadsTenThreadsThenTheRestOnLoadMore() throws Exception {
        JSONObject author = newUser("多产作者");
        loginAs(author);
        JSONObject newBoard = new JSONObject();
        // A fresh id keeps the new board apart from the seed boards. Its empty picUrl means the
        // board has no picture.
        long boardId = server.nextId();
        newBoard.put("idStr", boardId);
        newBoard.put("name", "长版块");
        newBoard.put("picUrl", "");
        server.forum.boards.add(newBoard);
        for (int i = 1; i <= 12; i++) {
            newThread(author, boardId, "主题" + i, "正文" + i);
        }
        Intent intent = new Intent().putExtra(BasePamas.FORUMID, boardId).putExtra(BasePamas.FORUMIDNAME, "长版块");
        CommunityInfoActivity board = start(CommunityInfoActivity.class, intent);
        ListView threads = threadsOf(board);
        // A page holds ten threads, newest first, so thread 12 comes first. Load-more brings the
        // remaining two, which leaves thread 1 at index 11.
        idleUntilRows(threads, 10);
        assertEquals("主题12", column(threads, R.id.item_comm_title).get(0));

        BGARefreshLayout layout = board.findViewById(R.id.mallRefreshLayout);
        layout.beginLoadingMore();
        idleUntilRows(threads, 12);
        assertEquals("主题1", column(threads, R.id.item_comm_title).get(11));

        // A thread opened and left (it has a refresh layout of its own): the board still ends its own refresh
        ThreadTest.openThread(101);
        newThread(author, boardId, "主题13", "正文13");
        // Thread 13 is added, and a refresh goes back to a single first page of ten starting with
        // it. A later load-more must then reach all 13.
        layout.beginRefreshing();
        idleUntilRows(threads, 10);
        assertEquals("主题13", column(threads, R.id.item_comm_title).get(0));
        layout.beginLoadingMore();
        idleUntilRows(threads, 13);
    }

    /**
     * Ten extra boards make the grid's first page full at 10. Two load-more calls are made while
     * the first request is still pending, and the server must log only one more forum/list call.
     */
    @Test
    public void manyBoardsAskForTheirNextPageOnceWhileItIsOnItsWay() {
        loginAs(newUser("翻版块"));
        List<Object> added = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            JSONObject extra = new JSONObject();
            extra.put("idStr", server.nextId());
            extra.put("name", "新版块" + i);
            extra.put("picUrl", "");
            added.add(extra);
        }
        server.forum.boards.addAll(added);
        // The finally block removes the added boards, so later tests see the seed board count
        // again.
        try {
            final MainActivity main = start(MainActivity.class, new Intent());
            main.setSelected(2);
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    GridView grid = main.findViewById(R.id.gridview);
                    return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == 10;
                }
            });
            BGARefreshLayout layout = main.findViewById(R.id.refreshlayout);
            int asked = forumListCalls();
            layout.beginLoadingMore();
            // The first call must have left the layout loading. This makes the second call happen
            // while the next page is still on its way.
            assertTrue(layout.isLoadingMore());
            layout.beginLoadingMore();
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return main.<GridView>findViewById(R.id.gridview).getAdapter().getCount() == server.forum.boards.size();
                }
            });
            // Exactly one page request was sent for the two load-more calls.
            assertEquals(asked + 1, forumListCalls());
        } finally {
            server.forum.boards.removeAll(added);
        }
    }

    private static int forumListCalls() {
        // Locks callLog while it is counted, since requests served on other threads may append to
        // it meanwhile.
        synchronized (server.callLog) {
            return Collections.frequency(server.callLog, "forum/list");
        }
    }

    @Test
    public void theFinishedTabEndsARefreshAtOnce() throws Exception {
        loginAs(newUser("翻看已完成"));
        Intent intent = new Intent().putExtra(BasePamas.FORUMID, 1L).putExtra(BasePamas.FORUMIDNAME, "中医养生");
        final CommunityInfoActivity board = start(CommunityInfoActivity.class, intent);
        idleUntilRows(threadsOf(board), 2);
        // Switching to the finished tab adds a second thread fragment. The wait is for both
        // fragments to have views.
        board.findViewById(R.id.radio_finish).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return threadTabs(board).size() == 2;
            }
        });
        BGARefreshLayout finished = threadTabs(board).get(1).getView().findViewById(R.id.mallRefreshLayout);
        finished.beginRefreshing();
        // Reads the layout's private mRefreshing flag by reflection. False right after
        // beginRefreshing means the finished tab ended the refresh at once.
        Field refreshing = BGARefreshLayout.class.getDeclaredField("mRefreshing");
        refreshing.setAccessible(true);
        assertFalse(refreshing.getBoolean(finished));
    }

    private static List<CommnuityFragment> threadTabs(CommunityInfoActivity board) {
        List<CommnuityFragment> tabs = new ArrayList<>();
        for (Fragment f : board.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommnuityFragment && f.getView() != null) {
                tabs.add((CommnuityFragment) f);
            }
        }
        return tabs;
    }

    /**
     * The current thread list sits in the fragment in the comm_frament container. The list is
     * found through that fragment's view, which must already be created.
     */
    static ListView threadsOf(CommunityInfoActivity board) {
        return (ListView) board.getSupportFragmentManager().findFragmentById(R.id.comm_frament).getView().findViewById(R.id.listview);
    }
}
