/*
 * Checks that following a user from one screen and unfollowing from another reaches the server and
 * shows in each screen's button label. Each test makes its users with Client, which calls the
 * server's API paths, signs the app in as a new user, and starts screens with extras naming the
 * post or user. A button's state is read from its label, which moves between "+ 关注" and "已关注", or
 * "互相关注" for a mutual follow. followers() then checks the server side by parsing the favorites
 * count from the user's record. Clicks answer asynchronously, so results are polled with waitFor.
 */
package com.rensalix.baai;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rensalix.baai.activity.AboutActivity;
import com.rensalix.baai.activity.AllLikeActivity;
import com.rensalix.baai.activity.AllUserSearchActivity;
import com.rensalix.baai.activity.NoticeActivity;
import com.rensalix.baai.activity.PostMainPageActivity;
import com.rensalix.baai.activity.UserMainPageActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Job 11: following and unfollowing a user from each place that offers it. */
public class FollowTest extends AppTest {

    /**
     * Ann's post page follows her, and a freshly started user page for her must load the followed
     * label rather than default to the follow label; unfollowing there brings her server count
     * back to 0.
     */
    @Test
    public void followFromPostPageUnfollowFromUserPage() throws Exception {
        Client ann = new Client("Ann");
        String pId = ann.post("sunset", null);
        signInNew(start(AboutActivity.class, new Intent()));
        PostMainPageActivity page = start(PostMainPageActivity.class, new Intent().putExtra("pId", pId));
        adapter(page, R.id.post_cmt_lv);
        TextView follow = (TextView) page.findViewById(R.id.person_attention_btn);
        assertEquals("+ 关注", follow.getText().toString());
        follow.performClick();
        // performClick returns before the follow request completes, so the label is polled rather
        // than asserted at once.
        waitFor(() -> follow.getText().toString().equals("已关注"));
        // The signed-in app user is Ann's only possible follower here, so the count must be
        // exactly 1.
        assertEquals(1, followers(ann, ann.uId));

        // The user page is keyed by the "id" extra, while the post page used "pId".
        UserMainPageActivity user = start(UserMainPageActivity.class, new Intent().putExtra("id", ann.uId));
        TextView header = (TextView) user.findViewById(R.id.person_attention_btn);
        waitFor(() -> header.getText().toString().equals("已关注"));
        header.performClick();
        waitFor(() -> header.getText().toString().equals("+ 关注"));
        assertEquals(0, followers(ann, ann.uId));
    }

    /**
     * Bob likes Ann's post so that the likers list has exactly one row, Bob. He is followed from
     * that row and unfollowed from a user search.
     */
    @Test
    public void followFromLikersUnfollowFromUserSearch() throws Exception {
        Client ann = new Client("Ann");
        String pId = ann.post("sunset", null);
        Client bob = new Client("Bob");
        bob.call("POST", "/api/post/" + pId + "/like", null);
        signInNew(start(AboutActivity.class, new Intent()));
        AllLikeActivity likers = start(AllLikeActivity.class, new Intent().putExtra("pId", pId));
        BaseAdapter likes = adapter(likers, R.id.likeList);
        waitFor(() -> likes.getCount() == 1);
        TextView follow = (TextView) row(likers, R.id.likeList, 0).findViewById(R.id.attentionTv);
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("已关注"));
        // Ann's client reads Bob's count; the 1 is the app user's follow.
        assertEquals(1, followers(ann, bob.uId));

        AllUserSearchActivity search = start(AllUserSearchActivity.class, new Intent().putExtra("q", "Bob"));
        BaseAdapter users = adapter(search, R.id.all_activity_search);
        waitFor(() -> users.getCount() == 1);
        // A later search for the same name stores its own copy of Bob.
        BaseAdapter later = adapter(start(AllUserSearchActivity.class, new Intent().putExtra("q", "Bob")), R.id.all_activity_search);
        // The second search list must be filled before clicking in the first. The unfollow then
        // happens while two separate row objects describe Bob, and the final assertion checks that
        // the first list's row data, not just the clicked button, was updated.
        waitFor(() -> later.getCount() == 1);
        TextView unfollow = (TextView) row(search, R.id.all_activity_search, 0).findViewById(R.id.attentionTv);
        assertEquals("已关注", unfollow.getText().toString());
        unfollow.performClick();
        waitFor(() -> unfollow.getText().toString().equals("+ 关注"));
        assertEquals(0, followers(ann, bob.uId));
        // Drawn again, the first list's row keeps the new state.
        assertEquals("+ 关注", ((TextView) row(search, R.id.all_activity_search, 0).findViewById(R.id.attentionTv)).getText().toString());
    }

    /**
     * Bob follows the signed-in user first, so the notices' follows-me tab lists him with a
     * follow-back button. Following back gives the mutual label, and unfollowing returns the plain
     * one.
     */
    @Test
    public void followBackAndUnfollowFromFollowersNotice() throws Exception {
        String me = signInNew(start(AboutActivity.class, new Intent()));
        Client bob = new Client("Bob");
        bob.call("POST", "/api/user/" + me + "/favorite", null);
        TextView follow = followerRow();
        assertEquals("+ 关注", follow.getText().toString());

        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("互相关注"));
        // Bob's follower count rises to 1 only because the app user followed him back.
        assertEquals(1, followers(bob, bob.uId));
        // Reopened, the tab shows its cached first page; the row follows the stored status.
        TextView again = followerRow();
        assertEquals("互相关注", again.getText().toString());
        again.performClick();
        waitFor(() -> again.getText().toString().equals("+ 关注"));
        assertEquals(0, followers(bob, bob.uId));
    }

    /** Opens the notices on the "follows me" tab; answers its first row's follow button. */
    private static TextView followerRow() throws Exception {
        // With likeCount 0 the screen opens on the comments tab, and setCurrentTab(3) then moves
        // to the fourth, follows-me tab.
        NoticeActivity notices = start(NoticeActivity.class, new Intent().putExtra("likeCount", 0));
        ((TabHost) notices.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // The fragment is found by its notice_type argument of 3 rather than by list position. If
        // no such fragment exists, get() throws NoSuchElementException.
        Fragment followersTab = notices.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments() != null && f.getArguments().getInt("notice_type", -1) == 3)
                .findFirst().get();
        ListView list = ((PullToRefreshListView) followersTab.getView().findViewById(R.id.listView)).getRefreshableView();
        // The pull-to-refresh list wraps the row adapter in a HeaderViewListAdapter, so it is
        // unwrapped to count only the data rows.
        BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> rows.getCount() == 1);
        // The row is built straight from getView with no recycled view, so the button reflects the
        // adapter's current item even if the list has not drawn it.
        return (TextView) rows.getView(0, null, list).findViewById(R.id.attentionTv);
    }

    /** The follower count the server holds for the user. */
    private static int followers(Client reader, String uId) throws Exception {
        // Takes the first "favorites":<digits> pair in the raw JSON; for example, …"favorites":1,…
        // gives 1. If the field is absent, m.group throws IllegalStateException and the test
        // fails.
        Matcher m = Pattern.compile("\"favorites\":(\\d+)").matcher(reader.call("GET", "/api/user/" + uId, null));
        m.find();
        return Integer.parseInt(m.group(1));
    }
}
