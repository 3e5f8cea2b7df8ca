/*
 * Runs the publishing flows end to end with native graphics, so the app's real decoding, scaling,
 * watermarking and compression produce pictures that the test downloads and inspects. A photo post
 * goes from the camera screen through gallery pick and crop, the activity picker and the publish
 * screen; a vent post goes through the role picker and the publish screen. Robolectric does not
 * return results between activities, so the test writes the JPEG the crop app would leave and
 * forwards the publish screen's result to the screen that started it. Camera tests call the
 * surface callbacks in the order the system uses and replace Camera's behaviour with shadow
 * classes to model a busy camera or one that is still taking a picture.
 */
package com.rensalix.baai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;


import com.rensalix.baai.activity.PubActivity;
import com.rensalix.baai.activity.SelectActiActivity;
import com.rensalix.baai.activity.SelectPubActivity;
import com.rensalix.baai.activity.SelectRoleActivity;
import com.rensalix.baai.activity.UserMainPageActivity;
import com.rensalix.baai.cmd.FetchActivityCmd;
import com.rensalix.baai.db.ActivityDao;
import com.rensalix.baai.db.ConfigDao;
import com.rensalix.baai.fragment.SelectLoginMethodDialogFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Real pictures: the app decodes, scales, stamps and compresses them with Android's own graphics. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest extends AppTest {

    /** Job 17: a gallery picture, cropped, an activity with a watermark, text; posted and shown on my page. */
    @Test
    public void photoPostFromGalleryShowsOnMyPage() throws Exception {
        SelectPubActivity select = start(SelectPubActivity.class, new Intent());
        signInNew(select);
        // Fetches the activity list now, with a callback that does nothing, and waits until it is
        // stored locally so that the activity picker has entries to show.
        new FetchActivityCmd(select, true).exe((e, list) -> { });
        waitFor(() -> new ActivityDao().loadActivities() != null);

        select.findViewById(R.id.photo_album_iv).performClick();
        Intent pick = next(select);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Every pixel of a new TYPE_INT_RGB image is zero, so the photo is plain black.
        File photo = jpeg(new File(select.getCacheDir(), "photo.jpg"), 1200, 900);
        shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = next(select);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(photo), crop.getData());
        // Writes an 800x800 JPEG at the path the crop intent asked for, which is the file the crop
        // app would leave.
        jpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 800, 800);
        shadowOf(select).receiveResult(crop, Activity.RESULT_OK, new Intent());

        // The type-0 activities (a1, a2, a4) are offered; the first, a1, has a watermark.
        SelectActiActivity acti = open(next(select));
        ViewGroup row = (ViewGroup) ((ViewGroup) acti.findViewById(R.id.sel_acti_lv)).getChildAt(0);
        // The picker fills its first row asynchronously, so the test waits for all three entries
        // before tapping.
        waitFor(() -> row.getChildCount() == 3);
        row.getChildAt(0).performClick();
        ImageView preview = acti.findViewById(R.id.acti_iv);
        waitFor(() -> preview.getDrawable() != null);
        // a2 has no watermark: its preview is empty; a1 then shows its own again.
        row.getChildAt(1).performClick();
        // a2 has no watermark, so its preview is cleared at once with no wait.
        assertNull(preview.getDrawable());
        row.getChildAt(0).performClick();
        waitFor(() -> preview.getDrawable() != null);
        acti.findViewById(R.id.next_iv).performClick();
        waitFor(() -> shadowOf(acti).peekNextStartedActivity() != null);
        Intent toPub = next(acti);
        PubActivity pub = open(toPub);
        ((EditText) pub.findViewById(R.id.pub_msg_ed)).setText("my photo");
        pub.findViewById(R.id.sendpub_iv).performClick();
        waitFor(pub::isFinishing);
        // Robolectric does not deliver an activity result by itself, so the publish screen's
        // result code and intent are handed to the picker, which then opens my page.
        shadowOf(acti).receiveResult(toPub, shadowOf(pub).getResultCode(), shadowOf(pub).getResultIntent());

        UserMainPageActivity mine = open(next(acti));
        waitFor(() -> texts(mine.findViewById(R.id.all_activity_listView)).contains("my photo"));
        String posts = myPosts();
        assertTrue(posts, posts.contains("\"txt\":\"my photo\",\"tp\":0,"));
        assertTrue(posts, posts.contains("\"activityId\":\"a1\""));
        // 800 wide, with the purple watermark (wm1.png) stamped at the bottom left of the black photo.
        BufferedImage pic = picture(field(posts, "img"));
        assertEquals(800, pic.getWidth());
        // getRGB packs ARGB into an int, and >> 16 & 0xff keeps the red byte: a pixel 0xFFA020C0
        // gives 0xA0 = 160. Over a black photo, red above 150 can only come from the watermark;
        // the hex string is the failure message.
        assertTrue(Integer.toHexString(pic.getRGB(20, 760)), (pic.getRGB(20, 760) >> 16 & 0xff) > 150);
    }

    /** With no activity chosen the cropped picture is only scaled to 800; from my page (jumpNum 1) the post returns there. */
    @Test
    public void photoPostWithoutActivityReturnsToMyPage() throws Exception {
        // A 1000x1000 square, as if already cropped, to show scaling to 800x800 with the square
        // shape kept.
        File cropped = jpeg(new File(BaAiApp.context.getCacheDir(), "crop.jpg"), 1000, 1000);
        SelectActiActivity acti = start(SelectActiActivity.class,
                new Intent().putExtra("picuri", Uri.fromFile(cropped).toString()).putExtra("jumpNum", 1));
        signInNew(acti);
        acti.findViewById(R.id.next_iv).performClick();
        waitFor(() -> shadowOf(acti).peekNextStartedActivity() != null);
        PubActivity pub = open(next(acti));
        ((EditText) pub.findViewById(R.id.pub_msg_ed)).setText("no activity");
        pub.findViewById(R.id.sendpub_iv).performClick();
        waitFor(pub::isFinishing);

        Intent back = next(pub);
        assertEquals(UserMainPageActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("", back.getStringExtra("id"));
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        String posts = myPosts();
        assertTrue(posts, posts.contains("\"txt\":\"no activity\",\"tp\":0,"));
        // No activity was chosen, so the server holds a null activityId.
        assertTrue(posts, posts.contains("\"activityId\":null"));
        BufferedImage pic = picture(field(posts, "img"));
        assertEquals(800, pic.getWidth());
        assertEquals(800, pic.getHeight());
    }

    /** Job 18: a role, a tool whose sound plays, text; the composed picture is posted as a vent post. */
    @Test
    public void ventPostWithRoleAndToolIsPosted() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every sound gets a duration of 1000 ms with no preparation delay, so each player can
        // reach STARTED; the create listener collects the players' shadows in the order they are
        // made.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        SelectPubActivity select = start(SelectPubActivity.class, new Intent());
        signInNew(select);

        select.findViewById(R.id.faxie_iv).performClick();
        SelectRoleActivity role = open(next(select));
        // One upward fling moves the picker from its first page to the second.
        fling(role, -200);
        role.findViewById(R.id.affirm_btn).performClick();
        Intent toPub = next(role);
        PubActivity pub = open(toPub);
        pub.findViewById(R.id.pub_hammer).performClick();
        // The hammer tap plays its sound; the first player made must be started before its source
        // is checked.
        waitFor(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        // A new user has sex 0: women first, so the second page is role 5, with the women's sounds.
        assertEquals(R.raw.hammerwoman, players.get(0).getSourceResId());
        ((EditText) pub.findViewById(R.id.pub_msg_ed)).setText("so angry");
        pub.findViewById(R.id.sendpub_iv).performClick();
        waitFor(pub::isFinishing);
        // The result is handed back by hand, as with the activity picker in the photo flow.
        shadowOf(role).receiveResult(toPub, shadowOf(pub).getResultCode(), shadowOf(pub).getResultIntent());

        UserMainPageActivity mine = open(next(role));
        waitFor(() -> texts(mine.findViewById(R.id.all_activity_listView)).contains("so angry"));
        String posts = myPosts();
        // The post is stored as a vent post (tp 1) with role 5 and tool 1, the hammer.
        assertTrue(posts, posts.contains("\"txt\":\"so angry\",\"tp\":1,\"character\":5,\"tool\":1,"));
        // The role is drawn over the background.
        BufferedImage pic = picture(field(posts, "img"));
        assertEquals(800, pic.getWidth());
        // A background alone would give a uniform picture, so the corner differing from the centre
        // shows that the role was drawn on top.
        assertNotEquals(pic.getRGB(5, 5), pic.getRGB(400, 400));
    }

    /** The role picker turns six pages by vertical flings and goes no further either way. */
    @Test
    public void rolePickerStopsAtBothEnds() throws Exception {
        SelectRoleActivity role = start(SelectRoleActivity.class, new Intent());
        // A downward fling on the first page leaves the picker there, so it confirms role 4.
        fling(role, 200);
        role.findViewById(R.id.affirm_btn).performClick();
        assertEquals(4, next(role).getIntExtra("roleId", 0));
        // Seven upward flings are more than the five steps from the first page to the sixth, so
        // the last page, role 3, is reached and kept.
        for (int i = 0; i < 7; i++) {
            fling(role, -200);
        }
        role.findViewById(R.id.affirm_btn).performClick();
        // getIntExtra's default of 0 would reveal a missing extra.
        assertEquals(3, next(role).getIntExtra("roleId", 0));
    }

    /** Publishing asks to sign in first, refuses a vent post with no tool and a post with empty text. */
    @Test
    public void publishRefusesWithoutLoginToolOrText() throws Exception {
        PubActivity loggedOut = start(PubActivity.class, new Intent().putExtra("type", 1));
        loggedOut.findViewById(R.id.sendpub_iv).performClick();
        // Tapping send while signed out shows the sign-in dialog, found under its tag.
        waitFor(() -> loggedOut.getSupportFragmentManager().findFragmentByTag(SelectLoginMethodDialogFragment.TAG) != null);
        signInNew(loggedOut);

        PubActivity vent = start(PubActivity.class, new Intent().putExtra("type", 1));
        ((EditText) vent.findViewById(R.id.pub_msg_ed)).setText("no tool");
        vent.findViewById(R.id.sendpub_iv).performClick();
        // A vent post with text but no tool is refused with a toast.
        assertEquals("请选择发泄工具！！", ShadowToast.getTextOfLatestToast());

        File photo = jpeg(new File(vent.getCacheDir(), "photo.jpg"), 800, 800);
        // A photo post with an existing picture but no text.
        PubActivity photoPub = start(PubActivity.class, new Intent().putExtra("type", 0).putExtra("url", Uri.fromFile(photo).toString()));
        photoPub.findViewById(R.id.sendpub_iv).performClick();
        assertEquals("发帖内容不能为空！！", ShadowToast.getTextOfLatestToast());
        assertFalse(photoPub.isFinishing());
        // Neither refused post reached the server.
        assertEquals("[]", myPosts());
    }

    /** Cancelling the crop stays on the camera screen, even when the crop app hands back an intent. */
    @Test
    public void cancelledCropStaysOnCameraScreen() throws Exception {
        SelectPubActivity select = start(SelectPubActivity.class, new Intent());
        select.findViewById(R.id.photo_album_iv).performClick();
        File photo = jpeg(new File(select.getCacheDir(), "photo.jpg"), 100, 100);
        // The first started intent is the gallery pick; handing back the photo leads to the crop
        // request.
        shadowOf(select).receiveResult(next(select), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The crop is cancelled while a non-null intent still comes back.
        shadowOf(select).receiveResult(next(select), Activity.RESULT_CANCELED, new Intent());
        // No further screen starts and the camera screen stays, so the cancel code alone decides.
        assertNull(next(select));
        assertFalse(select.isFinishing());
    }

    /** Leaving the screen (home, or another screen over it) frees the camera; coming back previews again. */
    @Test
    public void hiddenCameraScreenFreesCameraAndPreviewsAgainOnReturn() {
        SelectPubActivity select = start(SelectPubActivity.class, new Intent());
        Camera first = showSurface(select);
        // Destroying the surface, as the system does when the screen is hidden, must release the
        // camera it held.
        surface(select).surfaceDestroyed(((SurfaceView) select.findViewById(R.id.camera_sv)).getHolder());
        assertTrue(shadowOf(first).isReleased());
        // The next created-and-changed cycle opens a fresh camera that previews and is not
        // released.
        Camera again = showSurface(select);
        assertTrue(shadowOf(again).isPreviewing());
        assertFalse(shadowOf(again).isReleased());
    }

    /** The settings applied after focusing use only what the camera supports (here "auto" focus alone). */
    @Test
    public void cameraSettingsKeepToSupportedFocusModes() {
        SelectPubActivity select = start(SelectPubActivity.class, new Intent());
        Camera camera = showSurface(select);
        // Completes the autofocus with success; the parameters applied then are read back from the
        // camera.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        Camera.Parameters p = camera.getParameters();
        assertTrue(p.getFocusMode(), p.getSupportedFocusModes().contains(p.getFocusMode()));
    }

    /** A camera that another app holds: opening it fails. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Opening fails as on a device whose camera is held elsewhere.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** When the camera cannot be opened, the surface still comes up without a crash. */
    @Test
    @Config(shadows = BusyCamera.class)
    public void busyCameraSurvivesSurfaceChange() {
        SelectPubActivity select = start(SelectPubActivity.class, new Intent());
        // The screen's camera field stays null, and the surface callbacks ran without throwing.
        assertNull(showSurface(select));
    }

    /** A camera that, as on a device, stops its preview to take a picture and refuses another until it previews again. */
    @Implements(Camera.class)
    public static class CapturingCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Taking a picture without a running preview fails, as on a device.
            if (!isPreviewing()) {
                throw new RuntimeException("takePicture failed");
            }
            // The preview stops for the capture and is not restarted here, so a second takePicture
            // would throw.
            stopPreview();
        }
    }

    /** A second tap on the shutter while the picture is still being taken does nothing. */
    @Test
    @Config(shadows = CapturingCamera.class)
    public void secondShutterTapDuringCaptureIsIgnored() {
        SelectPubActivity select = start(SelectPubActivity.class, new Intent());
        showSurface(select);
        // With no assertions, the test passes only if the second tap does not call takePicture
        // again, since that call would throw.
        select.findViewById(R.id.camera_take_btn).performClick();
        select.findViewById(R.id.camera_take_btn).performClick();
    }

    /** The camera screen's surface callback, which the system calls as the screen shows and hides. */
    private static SurfaceHolder.Callback surface(SelectPubActivity select) {
        // The first callback registered on the camera surface's holder, which is the screen's own.
        return shadowOf((SurfaceView) select.findViewById(R.id.camera_sv)).getFakeSurfaceHolder().getCallbacks().iterator().next();
    }

    /** Brings the surface up as the system does, created then sized; answers the camera the screen then holds. */
    private static Camera showSurface(SelectPubActivity select) {
        SurfaceHolder holder = ((SurfaceView) select.findViewById(R.id.camera_sv)).getHolder();
        // The created and changed calls come in the system's order, with a 480x640 surface.
        surface(select).surfaceCreated(holder);
        surface(select).surfaceChanged(holder, PixelFormat.OPAQUE, 480, 640);
        // The camera the screen holds, read from its field named "camera"; null if opening failed.
        return ReflectionHelpers.getField(select, "camera");
    }

    /** Drags a finger dy px up (negative) or down across the screen, quickly enough to fling. */
    private static void fling(Activity screen, int dy) {
        // Three events 10 ms apart, down, halfway and up, so 200 px take 20 ms, a speed of 10,000
        // px per second.
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 300 + dy / 2, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150, 300 + dy, 0));
    }

    /** The signed-in user's posts as the server holds them. */
    private static String myPosts() throws Exception {
        // Read as another user, which the server allows for anyone's post list.
        return new Client("Eve").call("GET", "/api/user/" + new ConfigDao().load().getuId() + "/post", null);
    }

    /** A real JPEG of the given size, as a gallery or the crop app would leave it. */
    private static File jpeg(File file, int width, int height) throws Exception {
        // The crop output path's directory may not yet exist, so it is created first.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /**
     * Downloads the picture at the given URL from the server and decodes it with ImageIO for pixel
     * checks.
     */
    private static BufferedImage picture(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return ImageIO.read(in);
        }
    }
}
