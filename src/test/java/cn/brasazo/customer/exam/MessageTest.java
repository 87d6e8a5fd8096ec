/*
 * Drives the message screens as user 3 against the test server. The message list loads, and the
 * row for the new-forum-post message is found by its text. Tapping that row must start the thread
 * screen with the message's parent id. The thread screen is then built from that same intent and
 * its two replies are checked. Tapping the second reply must start the forum-post screen, whose
 * body text is awaited. Each hop reads the next started activity, so starts queued earlier are
 * drained first.
 */
package cn.brasazo.customer.exam;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.brasazo.customer.ui.InvitationActivity;
import cn.brasazo.customer.ui.MessageActivity;
import cn.brasazo.customer.ui.MessageListActivity;

import com.garvodor.ZhongYiTrain.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 4: the message list, a message's thread, and the forum post a reply names.
 */
public class MessageTest extends ExamTestBase {

    @Test
    public void aMessageOpensItsThreadAndAReplyOpensItsForumPost() {
        signIn(3);
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = messages.findViewById(R.id.listview);
        // Rows arrive asynchronously. Waiting for three rows lets the scan below read real rows
        // instead of an empty adapter.
        waitForRows(list, 3);
        // The target row's position is not fixed, so it is found by its content. The index found
        // is used below both as the click position and as the click id.
        int at = 0;
        while (!"论坛新帖：针灸临床经验交流".equals(text(row(list, at), R.id.item_message_content))) {
            at++;
        }
        View newest = row(list, at);
        assertEquals("论坛新帖：针灸临床经验交流", text(newest, R.id.item_message_content));
        assertEquals("李四", text(newest, R.id.item_message_name));
        assertEquals("2026-12-06 16:05:00", text(newest, R.id.item_message_date));
        // The dot must be visible on this row before it is opened.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.item_message_dot).getVisibility());
        // Starting MessageActivity may itself queue activity starts. Draining them makes the
        // nextStarted() after the click return the start the tap caused.
        while (nextStarted() != null) {
            // drop what the screen's start opened
        }

        list.performItemClick(newest, at, at);
        Intent thread = nextStarted();
        assertEquals(MessageListActivity.class.getName(), thread.getComponent().getClassName());
        // Here parentId is read as a String, while the post screen below carries it as a long.
        // Reading an extra with the wrong type yields null or 0, so each read matches what the
        // screen put.
        assertEquals("502", thread.getStringExtra("parentId"));

        // Building the thread screen from the captured intent hands it the same parentId extra.
        MessageListActivity replies = Robolectric.buildActivity(MessageListActivity.class, thread).setup().get();
        ListView replyList = replies.findViewById(R.id.listview);
        waitForRows(replyList, 2);
        assertEquals(2, count(replyList));
        assertEquals("王五", text(row(replyList, 0), R.id.item_message_name));
        assertEquals("门诊经验分享：失眠调理", text(row(replyList, 1), R.id.item_message_content));

        replyList.performItemClick(row(replyList, 1), 1, 1);
        Intent post = nextStarted();
        assertEquals(InvitationActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(103L, post.getLongExtra("parentId", 0));

        final InvitationActivity opened = Robolectric.buildActivity(InvitationActivity.class, post).setup().get();
        // The post's text may land in any TextView under the window. texts() walks them all in
        // drawing order, and the list's joined string is searched for the phrase.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(opened.getWindow().getDecorView()).toString().contains("失眠多与心脾两虚有关");
            }
        });
    }
}
