/*
 * Runs the splash screen twice in one process. The first run must leave four activities in the
 * local table and open the guide, LauncherActivity, while the second goes to MainActivity. Each
 * run advances the main looper by a second so the splash's delayed step can run before the test
 * waits for the screen to finish.
 */
package com.rensalix.baai;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.rensalix.baai.activity.LauncherActivity;
import com.rensalix.baai.activity.MainActivity;
import com.rensalix.baai.activity.SplashActivity;
import com.rensalix.baai.db.ActivityDao;

import java.time.Duration;

import org.junit.Test;

public class StartTest extends AppTest {

    /** Job 1: the launcher waits, loads the activities, opens the guide the first time, the home screen after. */
    @Test
    public void splashOpensGuideOnFirstRunThenHome() throws Exception {
        SplashActivity splash = start(SplashActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> splash.isFinishing());
        assertEquals(4, new ActivityDao().loadActivities().size());
        assertEquals(LauncherActivity.class.getName(), next(splash).getComponent().getClassName());

        SplashActivity again = start(SplashActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> again.isFinishing());
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
    }
}
