package cn.brasazo.customer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.ui.ClipImageActivity;
import cn.brasazo.customer.ui.NickNameActivity;
import cn.brasazo.customer.ui.PersonInfoActivity;
import cn.brasazo.customer.ui.PersonInfoOtherActivity;

import com.alibaba.fastjson.JSONObject;
import com.garvodor.ZhongYiTrain.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;

/** Job 7: the profile, its nickname and avatar, and another user's profile. */
public class PersonInfoTest extends AccountTestBase {

    /**
     * Waits until the nickname row shows the given name, which only happens once the profile has
     * arrived from the server, so later assertions do not read empty rows.
     */
    private PersonInfoActivity openProfile(final String nickname) {
        final PersonInfoActivity info = start(PersonInfoActivity.class);
        idleUntil(() -> nickname.equals(rightText(info.findViewById(R.id.nickname))));
        return info;
    }

    @Test
    public void theProfileShowsWhatTheServerHolds() {
        JSONObject user = newUser("看资料");
        loginAs(user);
        PersonInfoActivity info = openProfile("看资料");
        assertEquals("测试分公司", rightText(info.findViewById(R.id.company)));
        assertEquals("测试看资料", rightText(info.findViewById(R.id.name_layout)));
        assertEquals("测试门诊部", rightText(info.findViewById(R.id.branches)));
        // The code is "FA" followed by the numeric id, so an idStr of 42 shows as "FA42".
        assertEquals("FA" + user.getLongValue("idStr"), rightText(info.findViewById(R.id.faCode)));
    }

    @Test
    public void aNewNicknameIsSavedAndShown() {
        JSONObject user = newUser("旧昵称");
        loginAs(user);
        final PersonInfoActivity info = openProfile("旧昵称");
        click(info, R.id.nickname);
        // The tap only asks Robolectric to start the edit screen; the test launches it with that
        // same intent.
        ShadowActivity.IntentForResult toNickname = startedForResult(info);
        NickNameActivity edit = start(NickNameActivity.class, toNickname.intent);
        assertEquals(edit.getString(R.string.nickname), title(edit));
        setText(edit, R.id.nickname_et, "新昵称");
        clickRightButton(edit);
        assertTrue(edit.isFinishing());

        // receiveResult matches the intent to the request the profile made, so the profile's
        // result handler runs as if the edit screen had returned.
        shadowOf(info).receiveResult(toNickname.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idleUntil(() -> "新昵称".equals(rightText(info.findViewById(R.id.nickname))));
        // The server's record changed as well as the screen, so the new name went through the
        // server.
        assertEquals("新昵称", user.getString("nickname"));
        assertEquals("新昵称", AppContext.getInstance().getUserInfo().getNickname());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCameraPhotoIsCroppedAndBecomesTheAvatar() throws Exception {
        JSONObject user = newUser("换头像");
        loginAs(user);
        PersonInfoActivity info = openProfile("换头像");
        // storage could not be written when the page opened, so its photo folder was not made then
        File folder = new File(Environment.getExternalStorageDirectory(), "image");
        // The folder made when the page opened is deleted here; the assertion at 96 then shows the
        // camera choice makes it again once writing is allowed. delete only succeeds on an
        // existing, empty folder.
        assertTrue(folder.delete());
        click(info, R.id.personImg);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Granting the write permission before the tap lets the camera choice go straight on to
        // the capture intent.
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        popup.getContentView().findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult camera = startedForResult(info);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content URI under the app's provider authority, not a file URI.
        assertEquals("com.garvodor.ZhongYiTrain.provider", output.getAuthority());
        assertTrue(folder.isDirectory());

        // the camera writes its photo where the app asked (the provider's "image" path)
        File photo = new File(Environment.getExternalStorageDirectory(), "image/" + output.getLastPathSegment());
        // A 300 by 200 picture; the crop checked below comes back 200 by 200, the length of its
        // shorter side.
        writeJpeg(photo, 300, 200);
        // The result carries no data, as a camera that was given EXTRA_OUTPUT returns none, so the
        // profile must use the location it chose.
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult toClip = startedForResult(info);
        // The cropper is handed a file URI to the photo, not the provider URI the camera wrote to.
        assertEquals(Uri.fromFile(photo), toClip.intent.getData());
        ClipImageActivity clip = start(ClipImageActivity.class, toClip.intent);
        // The crop is confirmed with no gestures, so the default square is taken.
        clickRightButton(clip);
        assertTrue(clip.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        Uri cropped = shadowOf(clip).getResultIntent().getData();
        assertEquals("file", cropped.getScheme());
        FileInputStream in = new FileInputStream(cropped.getPath());
        Bitmap square = BitmapFactory.decodeStream(in);
        in.close();
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());

        shadowOf(info).receiveResult(toClip.intent, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
        // Both conditions are needed: the server's record must hold a URL, and the app's cached
        // user must show the same one, so the upload and the local update have both finished.
        idleUntil(() -> !user.getString("headImgUrl").isEmpty()
                && user.getString("headImgUrl").equals(AppContext.getInstance().getUserInfo().getHeadImgUrl()));
        String url = user.getString("headImgUrl");
        // The uploaded bytes are keyed by the URL's last path segment.
        byte[] stored = server.files.get(url.substring(url.lastIndexOf('/') + 1));
        Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(200, uploaded.getWidth());
        assertEquals(200, uploaded.getHeight());
        // The avatar save leaves the nickname as it was.
        assertEquals("换头像", user.getString("nickname"));
    }

    @Test
    public void aGalleryPictureGoesToTheCropper() throws Exception {
        loginAs(newUser("选相册"));
        PersonInfoActivity info = openProfile("选相册");
        click(info, R.id.personImg);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        popup.getContentView().findViewById(R.id.btn_photo).performClick();
        ShadowActivity.IntentForResult gallery = startedForResult(info);
        // The started intent wraps the pick; its EXTRA_INTENT holds the ACTION_PICK intent.
        Intent pick = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked file need not exist, because only its URI is passed on to the cropper
        // unchanged.
        Uri picked = Uri.fromFile(new File(info.getCacheDir(), "picked.jpg"));
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult toClip = startedForResult(info);
        assertEquals(ClipImageActivity.class.getName(), toClip.intent.getComponent().getClassName());
        assertEquals(picked, toClip.intent.getData());
    }

    @Test
    public void anotherUsersProfileIsShownAndARestrictedOneSaysSo() {
        loginAs(newUser("访客"));
        final PersonInfoOtherActivity other = start(PersonInfoOtherActivity.class,
                new Intent(AppContext.getInstance(), PersonInfoOtherActivity.class).putExtra("userid", 2L));
        idleUntil(() -> "李药师".equals(rightText(other.findViewById(R.id.nickname))));
        assertEquals("华北分公司", rightText(other.findViewById(R.id.company)));
        assertEquals(View.GONE, other.findViewById(R.id.no_permission_text).getVisibility());
        // Viewing another profile leaves the logged-in user's cached info as it was.
        assertEquals("访客", AppContext.getInstance().getUserInfo().getNickname());

        final PersonInfoOtherActivity hidden = start(PersonInfoOtherActivity.class,
                new Intent(AppContext.getInstance(), PersonInfoOtherActivity.class).putExtra("userid", 3L));
        // User 3's profile is restricted: its nickname loads, but the screen shows the
        // no-permission note and an empty company.
        idleUntil(() -> "王护士".equals(rightText(hidden.findViewById(R.id.nickname))));
        assertEquals(View.VISIBLE, hidden.findViewById(R.id.no_permission_text).getVisibility());
        assertEquals("", rightText(hidden.findViewById(R.id.company)));
    }

    /**
     * Makes the parent folders, fills a bitmap of the given size with red and writes it as a JPEG
     * at quality 90.
     */
    private static void writeJpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }
}
