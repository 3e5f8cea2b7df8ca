/*
 * Walks the app's start-up as the launcher would: it finds the launcher activity through the
 * package manager, opens it, lets it run, then follows each activity it starts until one starts
 * none. For every screen it prints the visible view tree with ids, texts and drawable names. The
 * walk runs twice within one test, so the second pass starts from what the first one stored.
 */
package com.rensalix.baai;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The host's part in starting the app: resolves the launcher activity from the manifest, starts
 * it (BaAiApp is already up), follows the screens it opens and prints what each shows.
 * Run it with: mvn test -Dtest=AppHost
 */
public class AppHost extends AppTest {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only the first match is used; if the manifest declares no launcher activity, get(0)
        // throws and the test fails.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        // The first start opens the guide; a second one, as a returning user, the home screen.
        for (int run = 1; run <= 2; run++) {
            Intent intent = new Intent(main).setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
            while (intent != null) {
                Activity screen = open(intent);
                // One simulated second lets tasks posted with delays of up to a second run.
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // Then up to three real seconds for work on other threads to post back and start
                // the next screen.
                long end = System.currentTimeMillis() + 3000;
                while (Shadows.shadowOf(screen).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
                    Shadows.shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(10);
                }
                System.out.println("== start " + run + ": " + screen.getClass().getSimpleName() + " shows:");
                show(screen.getWindow().getDecorView(), "");
                // next takes the started intent; null ends this pass.
                intent = next(screen);
            }
        }
    }

    /** Prints each visible view with its id, and its text or the picture it shows. */
    private static void show(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = view.getClass().getSimpleName();
        // Views without an id report -1; only ids whose top byte is 0x7f are looked up by entry
        // name, and the rest print as the class alone.
        if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            line += " " + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // A drawable not created from a resource gives 0 and prints as a plain picture.
            int res = Shadows.shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            line += res > 0 ? " [" + view.getResources().getResourceEntryName(res) + "]" : " [picture]";
        }
        System.out.println(indent + line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
