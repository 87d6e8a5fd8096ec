/*
 * Tests the forum thread screen and the floor screen against the test server. Each test logs a
 * user in, opens a screen for a post id passed as the PARENID extra, and runs the main looper
 * until the answer has been shown. It then checks titles, authors, image counts, attachments and
 * reply rows, and drives image taps, voice playback and load-more paging. openThread and
 * tapAfterRecycling are shared by several tests, and Tap supplies the touch events for the image
 * lists.
 */
package cn.brasazo.customer.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.adapter.InvitationAdapter;
import cn.brasazo.customer.adapter.InvitationMostAdapter;
import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.bean.ForumModel;
import cn.brasazo.customer.ui.InvitationActivity;
import cn.brasazo.customer.ui.InvitationMostActivity;
import cn.brasazo.customer.ui.MediaPlayerUtils;
import cn.brasazo.customer.ui.ShowImageActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvodor.ZhongYiTrain.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.brasazo.ones.base.dataBean.ParseData;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Job 2: a thread with its post, images, voice, attachments and floors; a floor with its replies. */
public class ThreadTest extends ForumTestBase {

    /** A successful answer to a post's page that holds no post. */
    private static final String NO_POST = "{\"result\":{\"code\":0,\"msg\":\"\"},\"body\":{\"datas\":[]}}";

    /**
     * Returns only once the post's content text is non-empty, so callers read a filled screen. The
     * wait is on the post alone, so floor rows may still be arriving; that is why the tests call
     * idleUntilRows before reading floors.
     */
    static InvitationActivity openThread(long id) {
        final InvitationActivity thread = start(InvitationActivity.class, new Intent().putExtra(BasePamas.PARENID, id));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !text(thread.findViewById(R.id.invi_content_text), R.id.invi_content_text).isEmpty();
            }
        });
        return thread;
    }

    /** A post with one image, then one with two, for binding into the same row. */
    private static List<ForumModel> twoPosts() {
        // Fastjson's lenient parser accepts these unquoted keys and single quotes. The posts have
        // one and two images, so a tap on image 1 exists only for the second post, and the result
        // b.jpg, c.jpg differs from anything the first binding held.
        return JSON.parseArray("[{author:{name:'甲'},images:[{url:'a.jpg'}]},"
                + "{author:{name:'乙'},images:[{url:'b.jpg'},{url:'c.jpg'}]}]", ForumModel.class);
    }

    /** The list the viewer gets from a tap on the second image, after the row was recycled for the second post. */
    private static List<String> tapAfterRecycling(Activity screen, android.widget.BaseAdapter adapter) {
        // Binding position 0 into a new row and then position 1 into that same row reproduces how
        // a list reuses a scrolled-out row.
        View row = adapter.getView(0, null, null);
        adapter.getView(1, row, null);
        Tap.on((RecyclerView) row.findViewById(R.id.item_recyler), 1);
        // Reads the image list from the intent the screen started for the viewer.
        return started(screen, ShowImageActivity.class).getStringArrayListExtra("list");
    }

    @Test
    public void aThreadShowsItsPostImagesAttachmentAndFloors() {
        loginAs(newUser("读者甲"));
        InvitationActivity thread = openThread(101);

        assertEquals("春季养生要点", text(thread.findViewById(R.id.invi_title_text), R.id.invi_title_text));
        assertEquals("张三", text(thread.findViewById(R.id.user_invi_text), R.id.user_invi_text));
        assertEquals("第1楼 2026-03-01 09:00:00", text(thread.findViewById(R.id.time_invi_text), R.id.time_invi_text));
        RecyclerView images = thread.findViewById(R.id.invita_recyler);
        assertEquals(View.VISIBLE, images.getVisibility());
        assertEquals(1, images.getAdapter().getItemCount());
        ListView files = thread.findViewById(R.id.listview_file);
        assertEquals(View.VISIBLE, files.getVisibility());
        // The attachment list shows file names, one row per attachment.
        assertEquals(Arrays.asList("春季养生指南.pdf"), column(files, R.id.text_view));
        ListView floors = thread.findViewById(R.id.listview);
        assertEquals(Arrays.asList("很实用，感谢分享！", "请问有视频讲解吗？"), column(floors, R.id.invi_content_text));
        // The floor header joins number and time with two spaces, while the post header above uses
        // one.
        assertEquals("第2楼  2026-03-01 11:00:00", column(floors, R.id.user_num_text).get(0));
        assertEquals("李四", column(floors, R.id.user_name_text).get(0));

        Tap.on(images, 0);
        Intent viewer = started(thread, ShowImageActivity.class);
        // Only checks that the seeded file path appears somewhere in the viewer's extras, whatever
        // key holds it.
        assertTrue(viewer.toString(), viewer.getExtras().toString().contains("/files/sample.jpg"));

        // an answer that holds no post leaves the post shown
        thread.onRequestFinished(1042, ParseData.parseJson("ForumModel", NO_POST));
        assertEquals("春季养生要点", text(thread.findViewById(R.id.invi_title_text), R.id.invi_title_text));
        // a floor row bound again for another floor opens that floor's images
        assertEquals(Arrays.asList("b.jpg", "c.jpg"), tapAfterRecycling(thread,
                new InvitationAdapter(thread, twoPosts(), R.layout.item_invitation_layout, thread)));
    }

    @Test
    public void aThreadsVoicePlaysOnTap() throws Exception {
        loginAs(newUser("读者乙"));
        String url = server.fileUrl("sample.mp3");
        // Registers a 3000 ms clip with no preparation delay for this data source, so the shadow
        // player can prepare from the URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        InvitationActivity thread = openThread(102);
        assertEquals(View.VISIBLE, thread.findViewById(R.id.audio_layout).getVisibility());

        ImageView voice = thread.findViewById(R.id.voice_image);
        voice.performClick();
        // A running AnimationDrawable on the voice image is the visible sign that playback began.
        assertTrue(voice.getDrawable() instanceof AnimationDrawable);
        assertTrue(((AnimationDrawable) voice.getDrawable()).isRunning());

        // a floor's voice clip on a thread without audio of its own
        JSONObject author = newUser("语音层主");
        long quiet = newThread(author, 3, "无语音的主题", "正文");
        newReply(author, quiet, "听我说");
        // newestPostOf(author) is the reply just made, so only the floor carries a clip and the
        // thread itself has none.
        newestPostOf(author).put("audio", url);
        InvitationActivity other = openThread(quiet);
        ListView floors = other.findViewById(R.id.listview);
        idleUntilRows(floors, 1);
        // Binds the first floor into a fresh row to reach its voice image.
        ImageView floorVoice = floors.getAdapter().getView(0, null, floors).findViewById(R.id.voice_image);
        floorVoice.performClick();
        assertTrue(((AnimationDrawable) floorVoice.getDrawable()).isRunning());

        // a clip played and stopped: the screen's release() at its end lets the player go
        MediaPlayerUtils utils = new MediaPlayerUtils();
        utils.onSetPath(url);
        utils.onStop();
        // Reads the private player by reflection so its shadow state can be checked after
        // release().
        Field mp = MediaPlayerUtils.class.getDeclaredField("mp");
        mp.setAccessible(true);
        MediaPlayer player = (MediaPlayer) mp.get(utils);
        utils.release();
        // END is the MediaPlayer state that only release() reaches.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void aFloorShowsItsPhotosAndItsReplies() {
        loginAs(newUser("读者丙"));
        final InvitationMostActivity floor = start(InvitationMostActivity.class, new Intent()
                .putExtra(BasePamas.PARENID, 105L).putExtra(BasePamas.FORUMIDNAME, "李四"));
        final ListView replies = floor.findViewById(R.id.listview);
        idleUntilRows(replies, 1);

        assertEquals("李四 的评论", title(floor));
        assertEquals("很实用，感谢分享！", text(floor.findViewById(R.id.invi_content_text), R.id.invi_content_text));
        RecyclerView images = floor.findViewById(R.id.invita_recyler);
        assertEquals(View.VISIBLE, images.getVisibility());
        assertEquals(1, images.getAdapter().getItemCount());
        assertEquals(Arrays.asList("不客气，一起学习。"), column(replies, R.id.invi_content_text));

        // an answer that holds no post leaves the post shown
        floor.onRequestFinished(1042, ParseData.parseJson("ForumModel", NO_POST));
        assertEquals("很实用，感谢分享！", text(floor.findViewById(R.id.invi_content_text), R.id.invi_content_text));
        // a reply row bound again for another reply opens that reply's images
        assertEquals(Arrays.asList("b.jpg", "c.jpg"), tapAfterRecycling(floor,
                new InvitationMostAdapter(floor, twoPosts(), R.layout.item_layout_inv_most, floor)));
    }

    @Test
    public void longFloorAndReplyListsLoadPageByPage() throws Exception {
        JSONObject author = newUser("长帖作者");
        loginAs(author);
        long thread = newThread(author, 3, "长帖", "正文");
        // The first reply is the floor whose own replies are created below.
        long first = newReply(author, thread, "第2楼");
        // Gives 11 floors in the thread and 11 replies under the first floor. The test expects 10
        // rows on the first page and the eleventh row only after load more.
        for (int i = 1; i <= 10; i++) {
            newReply(author, thread, "又一楼" + i);
            newReply(author, first, "回复" + i);
        }
        newReply(author, first, "回复11");

        InvitationActivity screen = openThread(thread);
        ListView floors = screen.findViewById(R.id.listview);
        idleUntilRows(floors, 10);
        BGARefreshLayout more = screen.findViewById(R.id.mallRefreshLayout);
        // Starts loading more as a pull at the list's end would.
        more.beginLoadingMore();
        // the layout holds further triggers until the page arrives, so none skips a page
        assertTrue(more.isLoadingMore());
        idleUntilRows(floors, 11);

        // Opens the first floor, whose 11 replies page the same way.
        InvitationMostActivity floor = start(InvitationMostActivity.class, new Intent()
                .putExtra(BasePamas.PARENID, first).putExtra(BasePamas.FORUMIDNAME, "长帖作者"));
        ListView replies = floor.findViewById(R.id.listview);
        idleUntilRows(replies, 10);
        BGARefreshLayout floorMore = floor.findViewById(R.id.mallRefreshLayout);
        floorMore.beginLoadingMore();
        assertTrue(floorMore.isLoadingMore());
        idleUntilRows(replies, 11);
    }
}
