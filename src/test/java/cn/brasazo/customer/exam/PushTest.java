/*
 * Checks a push round trip as user 2, with the message list open and loaded. A payload from the
 * server's exam helper is handed to PushManager, and the service start this leads to is run by
 * hand. The service must add one row to the open list. It must also post a notification whose id
 * equals the exam id and whose tap intent opens that exam with it as examId. A second push for
 * another exam repeats this, and the list must then hold two rows more than at the start.
 */
package cn.brasazo.customer.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import cn.brasazo.customer.ui.ExamInfoActivity;
import cn.brasazo.customer.ui.MessageActivity;

import com.garvodor.ZhongYiTrain.R;
import com.garvodor.ZhongYiTrain.service.PushIntentService;
import com.igexin.sdk.PushManager;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 6: the Getui stand-in delivers a pushed payload to PushIntentService, which posts the
 * notification and makes the open message list reload.
 */
public class PushTest extends ExamTestBase {

    /** Runs every service the app started so far that is PushIntentService, as the system would. */
    private static void runPushService() {
        // Robolectric records started services without running them. This drains that queue, runs
        // each PushIntentService intent through create and startCommand, and drops any other
        // service.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (PushIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(PushIntentService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    @Test
    public void aPushedExamIsNotifiedAndTheOpenMessageListReloads() {
        signIn(2);
        final MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        final ListView list = messages.findViewById(R.id.listview);
        waitForRows(list, 3);
        // before is whatever the first load showed, which is at least 3. With 3 rows, the wait
        // below is for exactly 4.
        final int before = count(list);

        final Application app = RuntimeEnvironment.getApplication();
        byte[] payload = server.exams.push("KS", 101, null, null, "新的考试：中医基础理论考试");
        // The call must report true. The service start it leads to is executed by runPushService,
        // not by the framework.
        assertTrue(PushManager.getInstance().push(app, payload));
        runPushService();

        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(list) == before + 1;
            }
        });
        // The pushed message must show at position 0, above the earlier messages.
        assertEquals("新的考试：中医基础理论考试", text(row(list, 0), R.id.item_message_content));

        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 101, the same number as the pushed exam id.
        Notification notification = shadowOf(manager).getNotification(101);
        assertNotNull(notification);
        assertEquals("您有一条新的消息！", shadowOf(notification).getContentText().toString());
        // getSavedIntent reads the intent wrapped in the PendingIntent, so the tap target is
        // checked without firing it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ExamInfoActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(101L, tap.getLongExtra("examId", 0));

        // a push for another exam: its notification opens that exam
        assertTrue(PushManager.getInstance().push(app, server.exams.push("KS", 102, null, null, "新的考试")));
        runPushService();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the second notification and the second extra row are awaited in one
                // condition, since either may appear first.
                return shadowOf(manager).getNotification(102) != null && count(list) == before + 2;
            }
        });
        Notification second = shadowOf(manager).getNotification(102);
        assertEquals(102L, shadowOf(second.contentIntent).getSavedIntent().getLongExtra("examId", 0));
    }
}
