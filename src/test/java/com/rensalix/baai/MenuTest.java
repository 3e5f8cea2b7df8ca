/*
 * Checks the home screen's side drawer: its header before and after sign-in, the screen each row
 * starts, the unread notice count, and the sign-in dialog when signed out. openMenu clicks the
 * title's button and settles the drawer. tap clicks a row, settles, and returns the next started
 * intent, or null when the row started nothing. settle advances the main looper and steps the
 * drawer's scroll by hand, since no frames are drawn.
 */
package com.rensalix.baai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.rensalix.baai.activity.AddFriendsActivity;
import com.rensalix.baai.activity.AllActivityActivity;
import com.rensalix.baai.activity.MainActivity;
import com.rensalix.baai.activity.NoticeActivity;
import com.rensalix.baai.activity.SearchActivity;
import com.rensalix.baai.activity.SettingActivity;
import com.rensalix.baai.activity.UserMainPageActivity;
import com.rensalix.baai.db.ConfigDao;
import com.rensalix.baai.fragment.SelectLoginMethodDialogFragment;
import com.rensalix.baai.vo.Config;

import java.time.Duration;

import org.junit.Test;

public class MenuTest extends AppTest {

    /**
     * Job 5: the menu's header turns from the sign-in look to the signed-in user; each row opens
     * its screen; the notice row counts the comments and likes another user left on my post.
     */
    @Test
    public void menuShowsUserOpensScreensAndCountsUnreadNotices() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        View menu = main.findViewById(R.id.navigation_drawer);
        ImageView picture = menu.findViewById(R.id.user_picture);
        // Signed out, the header picture comes from the not_login drawable resource.
        assertEquals(R.drawable.not_login, shadowOf(picture.getDrawable()).getCreatedFromResId());
        openMenu(main);
        // The header's first text line is the sign-in title.
        assertTrue(texts(menu).startsWith(main.getString(R.string.login_title) + "\n"));

        signIn(main);
        // The stored config supplies the name and icon url that the header must show after
        // sign-in.
        Config me = new ConfigDao().load();
        // The image loader marks the view with the url it has shown.
        waitFor(() -> texts(menu).startsWith(me.getUserName() + "\n") && me.getUserIcon().equals(picture.getTag(R.id.url)));
        // Bob leaves one comment and one like on the user's post, so there are two unread notices
        // of different kinds.
        String post = postAsMe("mine");
        Client bob = new Client("bob");
        bob.call("POST", "/api/post/" + post + "/cmt", "{\"txt\":\"nice\"}");
        bob.call("POST", "/api/post/" + post + "/like", null);

        // Each tap goes through settle; only the started screen's class is compared for these
        // rows.
        assertEquals(AllActivityActivity.class.getName(), tap(main, R.id.user_activity).getComponent().getClassName());
        assertEquals(SearchActivity.class.getName(), tap(main, R.id.user_search).getComponent().getClassName());
        assertEquals(AddFriendsActivity.class.getName(), tap(main, R.id.add_friends).getComponent().getClassName());
        Intent own = tap(main, R.id.user_info);
        assertEquals(UserMainPageActivity.class.getName(), own.getComponent().getClassName());
        assertEquals("", own.getStringExtra("id"));
        Intent setting = tap(main, R.id.user_setting);
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());

        // Opened again on the home screen, the menu fetches the count that grew since sign-in.
        openMenu(main);
        View notice = main.findViewById(R.id.navigation_drawer).findViewById(R.id.user_notice);
        // The notice row shows its label and the total 2, one comment plus one like. Tapping it
        // passes the two counts separately as baCount and likeCount.
        waitFor(() -> texts(notice).equals(main.getString(R.string.user_notice_text) + "\n2\n"));
        Intent notices = tap(main, R.id.user_notice);
        assertEquals(NoticeActivity.class.getName(), notices.getComponent().getClassName());
        assertEquals(1, notices.getIntExtra("baCount", -1));
        assertEquals(1, notices.getIntExtra("likeCount", -1));
    }

    /** Signed out, the notice row and the header ask to sign in. */
    @Test
    public void signedOutMenuAsksToSignIn() throws Exception {
        // Both rows need a signed-in user: each starts nothing and shows the login dialog. The
        // dialog is dismissed and its removal awaited, so the next row's lookup cannot find the
        // previous one.
        MainActivity main = start(MainActivity.class, new Intent());
        openMenu(main);
        for (int row : new int[] {R.id.user_notice, R.id.user_info}) {
            assertNull(tap(main, row));
            SelectLoginMethodDialogFragment dialog = (SelectLoginMethodDialogFragment)
                    main.getSupportFragmentManager().findFragmentByTag(SelectLoginMethodDialogFragment.TAG);
            assertNotNull(dialog);
            dialog.dismiss();
            waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(SelectLoginMethodDialogFragment.TAG) == null);
        }
    }

    /** Taps the title's menu button and lets the drawer slide open. */
    private static void openMenu(Activity screen) {
        screen.findViewById(R.id.leftBt).performClick();
        assertTrue(settle(screen).isDrawerOpen(Gravity.START));
    }

    /** Taps a row of the screen's side menu, which closes it; answers the screen it started, if any. */
    private static Intent tap(Activity screen, int row) {
        // The row is looked up inside navigation_drawer because ids such as user_notice also
        // appear on other screens' layouts.
        screen.findViewById(R.id.navigation_drawer).findViewById(row).performClick();
        settle(screen);
        return next(screen);
    }

    /** Lets the drawer's slide end; no frames are drawn here, so it is stepped by hand. */
    private static DrawerLayout settle(Activity screen) {
        // The first idle runs work already delayed by the click, computeScroll completes the
        // slide, and the second idle runs what that final step posts before the drawer state is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        return drawer;
    }
}
