/*
 * Exercises the home feed, a pull-to-refresh list whose wrapped adapter mixes Post rows with
 * Activity banner rows. Tests seed posts through Client, open MainActivity, and read the rows as
 * ids with feed, where a banner shows as its activity id such as a1. Within each loaded page,
 * banners take rows 1 and 6. Pull down fetches newer posts and pull up fetches older ones, and
 * waitFor polls row counts because loads finish asynchronously. official is the id the feed API
 * returns before any test post exists, and it ends the oldest page.
 */
package com.rensalix.baai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rensalix.baai.activity.ActivityDetailActivity;
import com.rensalix.baai.activity.MainActivity;
import com.rensalix.baai.activity.OtherActActivity;
import com.rensalix.baai.activity.UserMainPageActivity;
import com.rensalix.baai.vo.Activity;
import com.rensalix.baai.vo.Post;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends AppTest {

    /**
     * Job 3: the feed shows the cached posts, then the server's newest page, each with banners at
     * rows 1 and 6; pull down puts newer posts first, then pull up appends older ones with the next
     * two banners; the first-open overlay hides on a touch and stays hidden after.
     */
    @Test
    public void feedShowsCachedThenServerPostsAndPagesBothWays() throws Exception {
        // The banner rows a1–a4 depend on this call; the test without it sees no banners.
        loadActivities();
        Client ann = new Client("ann");
        String official = field(ann.call("GET", "/api/post", null), "id");
        // There are 28 posts, with ids[0] the oldest and ids[27] the newest; together with
        // official the server holds 29.
        List<String> ids = posts(ann, 28);
        // The first open caches the server's newest page.
        MainActivity first = start(MainActivity.class, new Intent());
        // The first open shows 22 rows: the newest 20 posts, ids[27] to ids[8], with banners a1
        // and a2 inserted.
        waitFor(() -> feed(first).size() == 22);
        View overlay = first.findViewById(R.id.main_fuceng);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // A single ACTION_DOWN at (10,10) is enough to hide the overlay.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, overlay.getVisibility());

        // Deleting a post inside the cached page makes the two pages differ. The cache still holds
        // ids[20] and stops at ids[8], while the server page skips it and reaches one further, to
        // ids[7].
        ann.call("DELETE", "/api/post/" + ids.get(20), null);
        // The rows are recorded at each change, so the cached ones are seen before the server's replace them.
        List<List<String>> shown = new ArrayList<List<String>>();
        // Only create() runs here, so the observer is on the feed adapter before the lifecycle
        // calls that fill it. The cached fill is recorded too.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).create();
        MainActivity main = controller.get();
        adapter(main, R.id.userListView).registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                shown.add(feed(main));
            }
        });
        controller.start().postCreate(null).resume().visible();
        // Two recorded changes: the cached page, then the server's. The overlay stays gone because
        // it was dismissed on the first open.
        waitFor(() -> shown.size() == 2);
        assertEquals(View.GONE, main.findViewById(R.id.main_fuceng).getVisibility());
        List<String> cached = shown.get(0);
        // Rows 0 to 6 of the cached page are ids[27], a1, ids[26], ids[25], ids[24], ids[23], a2.
        assertEquals(Arrays.asList(ids.get(27), "a1", ids.get(26)), cached.subList(0, 3));
        assertEquals("a2", cached.get(6));
        assertTrue(cached.contains(ids.get(20)) && !cached.contains(ids.get(7)));
        List<String> server = feed(main);
        // The deleted post lies below row 6, so the first seven rows are the same in both pages.
        assertEquals(cached.subList(0, 7), server.subList(0, 7));
        assertTrue(!server.contains(ids.get(20)) && server.get(21).equals(ids.get(7)));

        String newest = ann.post("new", null);
        // pull(…, false) is the pull down. The one new post goes in front with no extra banner, so
        // 22 rows become 23.
        pull(main.findViewById(R.id.userListView), false);
        waitFor(() -> feed(main).size() == 23);
        assertEquals(Arrays.asList(newest, ids.get(27), "a1"), feed(main).subList(0, 3));

        pull(main.findViewById(R.id.userListView), true);
        // Pull up appends 10 rows: the seven remaining posts ids[6]..ids[0] plus official, with a3
        // after the first post and a4 after the fifth. That makes 23 + 10 = 33.
        waitFor(() -> feed(main).size() == 33);
        assertEquals(Arrays.asList(ids.get(6), "a3", ids.get(5), ids.get(4), ids.get(3), ids.get(2), "a4",
                ids.get(1), ids.get(0), official), feed(main).subList(23, 33));
    }

    /**
     * Job 4: an author's picture opens that user's page; a native activity's banner opens its page;
     * the official account's picture opens its post's web activity.
     */
    @Test
    public void avatarOpensAuthorPageAndBannerOpensActivity() throws Exception {
        loadActivities();
        Client ann = new Client("ann");
        ann.post("hello", null);
        MainActivity main = start(MainActivity.class, new Intent());
        // Three rows: Ann's post, banner a1, and the official post, in that order.
        waitFor(() -> feed(main).size() == 3);

        // Row 0 is Ann's post; its left picture starts her user page with her id in the "id"
        // extra.
        row(main, R.id.userListView, 0).findViewById(R.id.left_user_icon).performClick();
        Intent user = next(main);
        assertEquals(UserMainPageActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(ann.uId, user.getStringExtra("id"));
        // open runs the captured intent, and the page's texts must contain ann as a whole line.
        UserMainPageActivity page = open(user);
        waitFor(() -> texts(page.getWindow().getDecorView()).contains("ann\n"));

        // Row 1 is banner a1, and its right picture opens the native activity detail.
        row(main, R.id.userListView, 1).findViewById(R.id.right_user_icon).performClick();
        Intent detail = next(main);
        assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("a1", detail.getStringExtra("id"));
        ActivityDetailActivity activity = open(detail);
        assertTrue(texts(activity.getWindow().getDecorView()).contains("晒出你的吐槽照"));

        // Row 2 is the official post. Its left picture opens activity a3's web page rather than a
        // user page.
        row(main, R.id.userListView, 2).findViewById(R.id.left_user_icon).performClick();
        Intent web = next(main);
        assertEquals(OtherActActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("/act/a3.html", web.getStringExtra("activity_url"));
        OtherActActivity webPage = open(web);
        assertEquals("新版本上线啦", ((TextView) webPage.findViewById(R.id.titleTv)).getText().toString());
    }

    /** Issue 8.3: once the server's page replaced the cached one, a pull down adds only the posts newer than it. */
    @Test
    public void pullDownAfterCachedFeedWasReplacedAddsOnlyNewPosts() throws Exception {
        Client ann = new Client("ann");
        String official = field(ann.call("GET", "/api/post", null), "id");
        List<String> ids = new ArrayList<String>();
        ids.add(ann.post("p0", null));
        // This first open caches official plus p0, 2 rows with no banners because activities were
        // not loaded.
        MainActivity first = start(MainActivity.class, new Intent());
        waitFor(() -> feed(first).size() == 2);
        ids.add(ann.post("p1", null));
        ids.add(ann.post("p2", null));
        // The second open shows that cache, then the server's 4 rows. The pull down that follows
        // must add only p3, leaving exactly p3, p2, p1, p0 and official, with no repeats.
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor(() -> feed(main).size() == 4);

        ids.add(ann.post("p3", null));
        pull(main.findViewById(R.id.userListView), false);
        waitFor(() -> feed(main).contains(ids.get(3)));
        assertEquals(Arrays.asList(ids.get(3), ids.get(2), ids.get(1), ids.get(0), official), feed(main));
    }

    /**
     * Issue 8.4: an older page of three posts is appended with the next banner after its first
     * post, while banners remain; that banner, a web activity, opens its web page.
     */
    @Test
    public void olderPageOfThreePostsAppendsThemWithOneBanner() throws Exception {
        loadActivities();
        Client ann = new Client("ann");
        String official = field(ann.call("GET", "/api/post", null), "id");
        // The 22 posts give a first page of ids[21]..ids[2], 20 posts, plus two banners: 22 rows.
        List<String> ids = posts(ann, 22);
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor(() -> feed(main).size() == 22);

        // Pull up fetches ids[1], ids[0] and official, with a3 placed after the first of them, so
        // 22 + 4 = 26 rows and row 23 is a3.
        pull(main.findViewById(R.id.userListView), true);
        waitFor(() -> feed(main).size() == 26);
        assertEquals(Arrays.asList(ids.get(2), ids.get(1), "a3", ids.get(0), official), feed(main).subList(21, 26));
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.userListView)).getRefreshableView();
        // Selection is counted past the header views so that row 23, the a3 banner, is on screen
        // before its picture is clicked.
        list.setSelection(list.getHeaderViewsCount() + 23);
        waitFor(() -> list.getLastVisiblePosition() >= list.getHeaderViewsCount() + 23);
        row(main, R.id.userListView, 23).findViewById(R.id.right_user_icon).performClick();
        Intent web = next(main);
        assertEquals(OtherActActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("/act/a3.html", web.getStringExtra("activity_url"));
    }

    /** Posts n pictures as this client, oldest first; one upload serves them all. */
    private static List<String> posts(Client client, int n) throws Exception {
        // One uploaded image id is reused in every body. ids.get(i) is the post with text p<i>,
        // and ids[0] is created first.
        String img = client.upload();
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            ids.add(field(client.call("POST", "/api/post", "{\"tp\":0,\"txt\":\"p" + i + "\",\"img\":\"" + img + "\"}"), "id"));
        }
        return ids;
    }

    /** The feed's rows: post ids and activity ids. */
    private static List<String> feed(MainActivity main) {
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.userListView)).getRefreshableView();
        // Unwrapping the header adapter leaves header rows out, so index 0 is the first feed row.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Anything not a Post is cast to Activity, so a row of another type would throw
            // ClassCastException.
            rows.add(item instanceof Post ? ((Post) item).getId() : ((Activity) item).getActivityId());
        }
        return rows;
    }
}
