/*
 * Exercises the forms that send new posts: a board thread with a photo from the photo picker and a
 * voice clip from the hold button, the checks on empty fields, a comment under a thread and a
 * reply under a floor. Screens the app launches are captured from their intents and started for
 * real. Their results are handed back to the form with receiveResult, so the picker and preview
 * flows run without the system. After sending, each test reads the user's newest post from the
 * server, then waits for the screens that list it to show the new row.
 */
package cn.brasazo.customer.forum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.ui.CommunityInfoActivity;
import cn.brasazo.customer.ui.InvitationActivity;
import cn.brasazo.customer.ui.InvitationEvaluaActivity;
import cn.brasazo.customer.ui.InvitationMostActivity;
import cn.brasazo.customer.ui.ReplyEvaluaActivity;
import cn.brasazo.customer.widgets.recordutils.AudioRecoderUtils;
import cn.brasazo.customer.widgets.recordutils.RecoderButton;

import com.alibaba.fastjson.JSONObject;
import com.garvodor.ZhongYiTrain.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import me.iwf.photopicker.PhotoPagerActivity;
import me.iwf.photopicker.PhotoPickerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Job 3: publish a thread with a photo and a voice clip; comment on a thread; reply to a floor. */
public class PublishTest extends ForumTestBase {

    /**
     * This is the board the threads are posted into; the board list check at the end reads this
     * board's threads.
     */
    private static final long BOARD = 3;

    @Test
    public void aNewThreadWithAPhotoAndAVoiceClipReachesTheServerAndTheBoard() throws Exception {
        JSONObject me = newUser("发帖人");
        loginAs(me);
        CommunityInfoActivity board = start(CommunityInfoActivity.class, new Intent()
                .putExtra(BasePamas.FORUMID, BOARD).putExtra(BasePamas.FORUMIDNAME, "站务公告"));
        // The board's right action button opens the thread form.
        clickRightButton(board);
        InvitationEvaluaActivity form = start(InvitationEvaluaActivity.class, started(board, InvitationEvaluaActivity.class));
        assertEquals("发表主题", title(form));
        ((EditText) form.findViewById(R.id.invication_title)).setText("新主题：膏方进补");
        ((EditText) form.findViewById(R.id.invication_content)).setText("冬季膏方进补的体会。");

        // a photo through the picker: the pictures folder holds one image
        byte[] jpg = seedBytes("sample.jpg");
        // The image is written into the public pictures folder, so the picker's grid finds exactly
        // one image.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        write(new File(pictures, "膏方.jpg"), jpg);
        form.findViewById(R.id.invi_pic_image).performClick();
        RecyclerView photos = form.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, form.findViewById(R.id.pic_layout_view).getVisibility());
        // With no photo chosen yet, slot 0 opens the picker for a result. After the pick the
        // adapter holds two items, with the photo at slot 0.
        Tap.on(photos, 0);
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        PhotoPickerActivity picker = start(PhotoPickerActivity.class, pick.intent);
        GridView grid = picker.findViewById(R.id.__picker_grid);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        picker.findViewById(R.id.__picker_done).performClick();
        // The picker's result code and intent are delivered to the form by hand, under the request
        // the form made.
        shadowOf(form).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(2, photos.getAdapter().getItemCount());

        // the photo's preview comes back with the photo kept
        Tap.on(photos, 0);
        ShadowActivity.IntentForResult preview = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(PhotoPagerActivity.class.getName(), preview.intent.getComponent().getClassName());
        PhotoPagerActivity pager = start(PhotoPagerActivity.class, preview.intent);
        // Leaving the preview with back must return a result that keeps the photo, so the adapter
        // still holds two items.
        pager.onBackPressed();
        shadowOf(form).receiveResult(preview.intent, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        assertEquals(2, photos.getAdapter().getItemCount());

        // a voice clip held on the button; the test writes what the microphone would
        form.findViewById(R.id.invi_voice_image).performClick();
        RecoderButton recoder = form.findViewById(R.id.custom_recoder);
        // The first press finds RECORD_AUDIO not granted and asks for it. The release is sent so
        // the button is not left held, then the permission is granted and the press repeated.
        touch(recoder, MotionEvent.ACTION_DOWN);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(form).getLastRequestedPermission().requestedPermissions));
        touch(recoder, MotionEvent.ACTION_UP);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        touch(recoder, MotionEvent.ACTION_DOWN);
        // The recorder's file path is read through reflection. The file is then filled with bytes
        // that begin like an AMR file, since no microphone writes it.
        File clip = new File(recorder(recoder).getFilePath());
        byte[] amr = "#!AMR\n fake voice frames".getBytes("UTF-8");
        write(clip, amr);
        // Idling three seconds while the button is held gives a clip three seconds long, shown as
        // the length label 3".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        touch(recoder, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, form.findViewById(R.id.voice_layout_view).getVisibility());
        assertEquals("3\"", text(form.findViewById(R.id.chat_tv_voice_len), R.id.chat_tv_voice_len));

        // Sending uploads the photo and the clip along with the title and text.
        clickRightButton(form);
        idleUntilToast("发表成功");
        assertTrue(form.isFinishing());

        JSONObject post = newestPostOf(me);
        assertEquals("新主题：膏方进补", post.getString("subject"));
        assertEquals("冬季膏方进补的体会。", post.getString("message"));
        assertEquals(BOARD, post.getLongValue("forumId"));
        assertEquals(1, post.getJSONArray("images").size());
        // The stored image must equal the picked bytes, and the audio must equal the bytes written
        // into the clip file.
        assertArrayEquals(jpg, served(post.getJSONArray("images").getString(0)));
        assertArrayEquals(amr, served(post.getString("audio")));

        // The board screen opened first must show the new thread as its top row.
        final ListView threads = BoardsTest.threadsOf(board);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return threads.getAdapter().getCount() > 0
                        && "新主题：膏方进补".equals(column(threads, R.id.item_comm_title).get(0));
            }
        });
    }

    @Test
    public void aThreadWithoutTitleOrTextIsNotSent() {
        JSONObject me = newUser("粗心人");
        loginAs(me);
        InvitationEvaluaActivity form = start(InvitationEvaluaActivity.class, new Intent().putExtra(BasePamas.FORUMID, BOARD));
        ((EditText) form.findViewById(R.id.invication_content)).setText("只有正文");
        // With text but no title, sending only toasts 请填写标题.
        clickRightButton(form);
        assertEquals("请填写标题", toast());

        ((EditText) form.findViewById(R.id.invication_title)).setText("只有标题");
        ((EditText) form.findViewById(R.id.invication_content)).setText("  ");
        // Text of only spaces counts as empty and gives 请填写正文.
        clickRightButton(form);
        assertEquals("请填写正文", toast());

        // Idling a second gives any request time to land. None must, so the user has no post and
        // the form stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(newestPostOf(me));
        assertTrue(!form.isFinishing());
    }

    @Test
    public void aCommentLandsUnderItsThread() throws Exception {
        JSONObject author = newUser("楼主");
        JSONObject me = newUser("评论人");
        long thread = newThread(author, BOARD, "求推荐经典医书", "入门读什么好？");
        loginAs(me);
        InvitationActivity screen = ThreadTest.openThread(thread);
        // The thread's bottom bar opens a comment form titled after the thread's author, with its
        // title field hidden.
        screen.findViewById(R.id.buttom_layout_view).performClick();
        InvitationEvaluaActivity form = start(InvitationEvaluaActivity.class, started(screen, InvitationEvaluaActivity.class));
        assertEquals("回复 楼主 的评论", title(form));
        assertEquals(View.GONE, form.findViewById(R.id.invication_title).getVisibility());
        ((EditText) form.findViewById(R.id.invication_content)).setText("推荐《黄帝内经》。");
        clickRightButton(form);
        idleUntilToast("发表成功");

        JSONObject comment = newestPostOf(me);
        // The comment's parentId is the thread, and the thread screen's floor list shows it under
        // the commenter's name.
        assertEquals(thread, comment.getLongValue("parentId"));
        ListView floors = screen.findViewById(R.id.listview);
        idleUntilRows(floors, 1);
        assertEquals(Arrays.asList("推荐《黄帝内经》。"), column(floors, R.id.invi_content_text));
        assertEquals(Arrays.asList("评论人"), column(floors, R.id.user_name_text));
    }

    @Test
    public void aReplyLandsUnderItsFloor() throws Exception {
        JSONObject author = newUser("层主");
        JSONObject me = newUser("回复人");
        long thread = newThread(author, BOARD, "舌诊图谱", "分享舌诊要点。");
        long floor = newReply(author, thread, "补充一点：看舌苔厚薄。");
        loginAs(me);
        InvitationActivity threadScreen = ThreadTest.openThread(thread);
        // The floor screen is started directly with the floor id and the floor owner's name as
        // extras, while the thread screen stays open behind it.
        InvitationMostActivity screen = start(InvitationMostActivity.class, new Intent()
                .putExtra(BasePamas.PARENID, floor).putExtra(BasePamas.FORUMIDNAME, "层主"));
        ListView replies = screen.findViewById(R.id.listview);
        screen.findViewById(R.id.buttom_layout_view).performClick();
        ReplyEvaluaActivity form = start(ReplyEvaluaActivity.class, started(screen, ReplyEvaluaActivity.class));
        assertEquals("回复 层主 的评论", title(form));
        ((EditText) form.findViewById(R.id.invication_content)).setText("受教了。");
        clickRightButton(form);
        idleUntilToast("发表成功");

        // The reply hangs under the floor, not under the thread.
        assertEquals(floor, newestPostOf(me).getLongValue("parentId"));
        idleUntilRows(replies, 1);
        assertEquals(Arrays.asList("受教了。"), column(replies, R.id.invi_content_text));
        // the open thread shows the floor's new reply count
        final ListView floors = threadScreen.findViewById(R.id.listview);
        // The thread screen opened earlier must refresh its floor row to a reply count of one.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return column(floors, R.id.tv_reply_count).equals(Arrays.asList("回复数：1"));
            }
        });
    }

    /**
     * Sends one touch event at point 5,5 of the view, with both the down time and the event time
     * set to now, and recycles the event after dispatch.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 5, 5, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The recorder inside the button, whose file the test fills as the microphone would. */
    private static AudioRecoderUtils recorder(RecoderButton button) throws Exception {
        // mAudioRecoderUtils is private in RecoderButton, so the field is opened with
        // setAccessible.
        Field field = RecoderButton.class.getDeclaredField("mAudioRecoderUtils");
        field.setAccessible(true);
        return (AudioRecoderUtils) field.get(button);
    }

    private static byte[] served(String url) {
        return server.files.get(url.substring(url.indexOf("/files/") + "/files/".length()));
    }

    static byte[] seedBytes(String name) throws Exception {
        // Reads the resource under seed/files whole into a buffer of 1 << 20 = 1,048,576 bytes.
        // The loop stops at end of stream or when the buffer is full, so it holds files up to that
        // size.
        InputStream in = PublishTest.class.getClassLoader().getResourceAsStream("seed/files/" + name);
        byte[] buf = new byte[1 << 20];
        int n, total = 0;
        while ((n = in.read(buf, total, buf.length - total)) > 0) {
            total += n;
        }
        in.close();
        // Only the filled part of the buffer is returned.
        return Arrays.copyOf(buf, total);
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // Overwrites the file with the bytes; its folder must already exist.
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }
}
