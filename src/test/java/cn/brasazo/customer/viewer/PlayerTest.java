/*
 * Starts the player screen with a bundle of attachment id, title, address, decode type and start
 * position. Robolectric's shadow media player is primed for each served address. The first test
 * waits until the play button is enabled and checks the action-bar title, the time label and the
 * pause/play toggle. It then checks that finishing returns RESULT_OK with the position and that
 * destroying the screen posts a study record. The second test schedules a playback error and polls
 * while advancing the looper clock until the screen shows its cannot-play message with the button
 * disabled.
 */
package cn.brasazo.customer.viewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import cn.brasazo.customer.video.PlayerActivity;

import com.garvodor.ZhongYiTrain.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The player as the course screen starts it; Robolectric's shadow media player stands in for the
 * device's decoder: it is told the length of the served file, or that it fails to play it.
 */
public class PlayerTest extends ViewerTestBase {

    /**
     * Title and attachment id are fixed, so the tests assert against "第一课 音频" and 41. decode_type
     * 1 and positionMs are passed through unchanged.
     */
    private ActivityController<PlayerActivity> open(String url, int positionMs) {
        Bundle bundle = new Bundle();
        bundle.putLong("ATTACTMENT_ID", 41L);
        bundle.putString("TITLE", "第一课 音频");
        bundle.putString("URI", url);
        bundle.putInt("decode_type", 1);
        bundle.putInt("currentPosition", positionMs);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtras(bundle);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    @Test
    public void playsFromTheGivenPositionReturnsItAndRecordsTheStudyTime() throws Exception {
        login();
        String url = server.seedFile("sample.mp3");
        // The media info is keyed by the same DataSource the screen will set. MediaInfo(60000, 0)
        // gives a 60 s duration and no preparation delay, so preparation completes on the next
        // idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<PlayerActivity> controller = open(url, 5000);
        PlayerActivity activity = controller.get();
        final Button play = activity.findViewById(R.id.btn_player_play);
        TextView time = activity.findViewById(R.id.tv_player_time);

        // The button becomes enabled once the player is prepared. It reads "暂停" because playback
        // starts at once. The label combines start and duration: 5000 ms as 00:05 and 60000 ms as
        // 01:00.
        idleUntil(() -> play.isEnabled());
        assertEquals("第一课 音频", ((TextView) activity.getBaseActionBar().findViewById(R.id.tv_actionbar_title)).getText().toString());
        assertEquals("暂停", play.getText().toString());
        assertEquals("00:05 / 01:00", time.getText().toString());
        play.performClick();
        assertEquals("播放", play.getText().toString());

        // finish() records the result on the shadow activity before the lifecycle is run down.
        // currentPosition is checked against the 5000 ms the screen was opened at.
        activity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(5000, shadowOf(activity).getResultIntent().getIntExtra("currentPosition", -1));

        int before = server.studyRecords.size();
        // Unlike the other viewer tests, this one also destroys the screen, and the record for
        // attachment 41 is awaited after that.
        controller.pause().stop().destroy();
        assertEquals(41L, nextStudyRecord(before).getLongValue("courseAttachmentId"));
    }

    @Test
    public void aFileThatIsNotMediaShowsThatItCannotPlay() throws Exception {
        String url = server.seedFile("sample.pdf");
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
        // The error is scheduled 1 ms into playback with MEDIA_ERROR_UNKNOWN and the extra
        // MEDIA_ERROR_UNSUPPORTED.
        info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        PlayerActivity activity = open(url, 0).get();
        final TextView msg = activity.findViewById(R.id.tv_player_msg);

        idleUntil(() -> {
            // Each poll advances the main looper clock by 10 ms. Without this, the error scheduled
            // 1 ms into playback would not come due while waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return "无法播放该文件".equals(msg.getText().toString());
        });
        assertEquals(false, ((Button) activity.findViewById(R.id.btn_player_play)).isEnabled());
    }
}
