/*
 * Feeds push messages to the app by broadcasting the push service's message intent, then checks
 * what the notification manager holds. shown() tells the shadow activity manager whether the app's
 * process counts as foreground or cached, and must be called before push(), since the receiver's
 * decision depends on it. The receiver keeps a static count of pending pushes, so it is cleared
 * before every test; the count decides whether a notification shows the message text or the title
 * alone. Logging out in the settings screen also removes the notification.
 */
package com.rensalix.baai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.rensalix.baai.activity.MainActivity;
import com.rensalix.baai.activity.SettingActivity;
import com.rensalix.baai.cmd.PushReceiver;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages as the push service broadcasts them to cmd/PushReceiver. */
public class PushTest extends AppTest {

    /**
     * The test application, whose notification manager and activity manager are both shadowed
     * below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** The count of pending pushes is static: a new process starts at none. */
    @Before
    public void freshCount() {
        // Without this reset, pushes counted in an earlier test would change which text the next
        // notification shows.
        PushReceiver.clearNotification();
    }

    /** Job 25: in the background a push shows a notification that opens the home screen; logout clears it. */
    @Test
    public void backgroundPushNotifiesAndLogoutClearsIt() throws Exception {
        SettingActivity setting = start(SettingActivity.class, new Intent());
        signIn(setting);
        shown(false);
        // The first background push after the reset, so its text is shown.
        push("新评论");
        Notification n = notifications.getNotification(PushReceiver.NOTIFICATION_ID);
        assertEquals(app.getString(R.string.post_share), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("新评论", n.extras.getString(Notification.EXTRA_TEXT));

        // Sends the notification's pending intent as a tap would; the next activity started from
        // the application is then opened.
        n.contentIntent.send();
        MainActivity main = open(shadowOf(app).getNextStartedActivity());
        assertEquals(MainActivity.class, main.getClass());

        View logout = setting.findViewById(R.id.logout);
        logout.performClick();
        // The logout control hides once logout finishes, and only then is the notification checked
        // as gone.
        waitFor(() -> logout.getVisibility() == View.GONE);
        assertNull(notifications.getNotification(PushReceiver.NOTIFICATION_ID));
    }

    /** In the foreground a push shows nothing; later pushes in the background show the title only. */
    @Test
    public void onlyFirstBackgroundPushShowsItsText() throws Exception {
        shown(true);
        push("one");
        // In the foreground the push posts nothing at all.
        assertEquals(0, notifications.size());

        shown(false);
        push("two");
        push("three");
        Notification n = notifications.getNotification(PushReceiver.NOTIFICATION_ID);
        // Both background pushes use NOTIFICATION_ID, so only one notification remains; the later
        // one carries the title with no text.
        assertEquals(1, notifications.size());
        assertNull(n.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.post_share), n.extras.getString(Notification.EXTRA_TITLE));
    }

    private void push(String content) {
        app.sendBroadcast(new Intent("android.mpushservice.action.media.MESSAGE")
                .putExtra("message_string", "{\"content\":\"" + content + "\",\"ex\":{\"from\":\"u1\"}}"));
        // Idling the main looper lets the receiver run before the caller makes its checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's task stays on top of its own task list, as Android 5 and later report it; its process is seen or not. */
    private void shown(boolean foreground) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app.getPackageName(), MainActivity.class.getName());
        // The app's own process, found by package name and process id; only its importance changes
        // between the two states.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ShadowActivityManager manager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        manager.setTasks(Collections.singletonList(task));
        manager.setProcesses(Collections.singletonList(process));
    }
}
