/*
 * Tests a user's page against the app's backend: the profile and first 20 posts, and paging by
 * pulling up. It also covers reloading after sign-in, one's own page, and the cached first page
 * once the server no longer knows the user. Posts are read from the MsgListAdapter wrapped behind
 * the list's header adapter, which the posts helper at the end reaches.
 */
package com.rensalix.baai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import backend.Backend;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rensalix.baai.activity.AboutActivity;
import com.rensalix.baai.activity.SelectPubActivity;
import com.rensalix.baai.activity.UserMainPageActivity;
import com.rensalix.baai.adapter.MsgListAdapter;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.db.ConfigDao;

import java.net.URI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class UserPageTest extends AppTest {

    /** Job 16: a user's page shows the profile and the newest 20 posts; a pull up adds the older ones. */
    @Test
    public void userPageShowsProfileAndPagesPosts() throws Exception {
        Client ann = new Client("Ann");
        for (int i = 1; i <= 22; i++) {
            ann.post("post " + i, null);
        }
        UserMainPageActivity page = start(UserMainPageActivity.class, new Intent().putExtra("id", ann.uId));
        MsgListAdapter posts = posts(page);
        waitFor(() -> posts.getCount() == 20);
        String shown = texts(page.findViewById(R.id.all_activity_listView));
        // The header shows the name and the not_attention string, and the first row is post 22, so
        // posts are listed newest first.
        assertTrue(shown, shown.contains("Ann\n" + page.getString(R.string.not_attention) + "\npost 22\n"));

        pull(page.findViewById(R.id.all_activity_listView), true);
        waitFor(() -> posts.getCount() == 22);
        // After the second page, the 22nd entry is post 1, the oldest.
        assertEquals("post 1", posts.getmData().get(21).getTxt());
    }

    /**
     * Signing in on a user's page reloads its posts once; a page left before that sign-in takes the
     * new session when it comes back, so its rows like without asking to sign in.
     */
    @Test
    public void signInReloadsPostsOnceAndReturningPageTakesIt() throws Exception {
        Client ann = new Client("Ann");
        for (int i = 1; i <= 20; i++) {
            ann.post("post " + i, null);
        }
        UserMainPageActivity page = start(UserMainPageActivity.class, new Intent().putExtra("id", ann.uId));
        waitFor(() -> posts(page).getCount() == 20);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMainPageActivity.class).putExtra("id", ann.uId);
        // A second page is built, loaded, then paused and stopped, like a page left in the back
        // stack before the sign-in below.
        ActivityController<UserMainPageActivity> left = Robolectric.buildActivity(UserMainPageActivity.class, intent).setup();
        waitFor(() -> posts(left.get()).getCount() == 20);
        left.pause().stop();

        String me = signInNew(page);
        // The test waits a full second after sign-in, then expects exactly 20 posts, so a reload
        // that added to the list instead of replacing it would show more.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(20, posts(page).getCount());

        // Bringing the left page back through restart, start and resume is what lets it pick up
        // the session made while it was stopped.
        left.restart().start().resume();
        String pId = posts(left.get()).getmData().get(0).getId();
        row(left.get(), R.id.all_activity_listView, 0).findViewById(R.id.person_page_love).performClick();
        // The tap counts as done once the page starts another activity; only then are the post's
        // likes read from the server.
        waitFor(() -> shadowOf(left.get()).peekNextStartedActivity() != null);
        // The like must be recorded for the id signInNew returned.
        assertTrue(ann.call("GET", "/api/post/" + pId + "/like", null).contains(me));
    }

    /** Job 16: one's own page ("" as id) shows one's name and posts, no follow button, and publishes from the title. */
    @Test
    public void ownPageShowsMyPostsAndPublishes() throws Exception {
        AboutActivity about = start(AboutActivity.class, new Intent());
        signIn(about);
        postAsMe("my post");

        UserMainPageActivity page = start(UserMainPageActivity.class, new Intent().putExtra("id", ""));
        waitFor(() -> posts(page).getCount() == 1);
        String shown = texts(page.findViewById(R.id.all_activity_listView));
        // One's own page names the user stored in the local config, since the intent carries an
        // empty id.
        assertTrue(shown, shown.contains(new ConfigDao().load().getUserName() + "\nmy post\n"));
        assertEquals(View.GONE, page.findViewById(R.id.person_attention_btn).getVisibility());

        page.findViewById(R.id.rightBt).performClick();
        Intent publish = next(page);
        assertEquals(SelectPubActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(1, publish.getIntExtra("jumpNum", 0));
    }

    /** The first page is cached: a later visit still shows it when the server cannot give the user. */
    @Test
    public void cachedFirstPageShowsWhenServerFails() throws Exception {
        Client ann = new Client("Ann");
        ann.post("cached", null);
        UserMainPageActivity page = start(UserMainPageActivity.class, new Intent().putExtra("id", ann.uId));
        waitFor(() -> posts(page).getCount() == 1);

        // A new, empty server: Ann is unknown there (404).
        backend.stop();
        backend = Backend.start(URI.create(APIConstance.USE_HTTP_HOST).getPort());
        UserMainPageActivity again = start(UserMainPageActivity.class, new Intent().putExtra("id", ann.uId));
        // The post still appears although the server no longer has it, so it comes from what the
        // first visit cached.
        waitFor(() -> posts(again).getCount() == 1);
        assertEquals("cached", posts(again).getmData().get(0).getTxt());
    }

    /**
     * The pull-to-refresh view holds a ListView whose adapter is a HeaderViewListAdapter because
     * of the header rows; the posts sit in the adapter wrapped inside it.
     */
    private static MsgListAdapter posts(UserMainPageActivity page) {
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.all_activity_listView)).getRefreshableView();
        return (MsgListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}
