/*
 * Drives the post page and the screens it opens, with Client objects acting as other users who
 * post, like and comment through the server's HTTP API before or during each test. Each test first
 * sets up the server data, then starts the activity with the post id in the "pId" extra and
 * obtains the comment list's adapter before any sign-in or tap. Results are checked twice: on
 * screen, through texts(), row() and the list adapters, and on the server, by reading the same
 * endpoints back. waitFor covers changes that arrive after a server reply, while a fixed idle of
 * the main looper shows that nothing further happens.
 */
package com.rensalix.baai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rensalix.baai.activity.AboutActivity;
import com.rensalix.baai.activity.AllLikeActivity;
import com.rensalix.baai.activity.CmtActivity;
import com.rensalix.baai.activity.PostMainPageActivity;
import com.rensalix.baai.activity.UserMainPageActivity;
import com.rensalix.baai.db.ConfigDao;
import com.rensalix.baai.db.PostListDao;
import com.rensalix.baai.fragment.SelectLoginMethodDialogFragment;
import com.rensalix.baai.vo.User;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The post page and what starts from it: likes, comments, comment likes, deleting, all likers. */
public class PostTest extends AppTest {

    /** Job 9: the post page shows the post, its author and likers, and pages its comments. */
    @Test
    public void postPageShowsPostLikersAndPagesComments() throws Exception {
        // Two likes, from Bob and then Cat, and 25 comments c0 to c24, all by Cat, so that the
        // first comment page cannot hold them all.
        String pId = new Client("Ann").post("sunset", null);
        new Client("Bob").call("POST", "/api/post/" + pId + "/like", null);
        Client cat = new Client("Cat");
        cat.call("POST", "/api/post/" + pId + "/like", null);
        for (int i = 0; i < 25; i++) {
            cat.call("POST", "/api/post/" + pId + "/cmt", "{\"txt\":\"c" + i + "\"}");
        }
        PostMainPageActivity page = start(PostMainPageActivity.class, new Intent().putExtra("pId", pId));
        BaseAdapter cmts = adapter(page, R.id.post_cmt_lv);
        // The page's visible text, joined line by line; only the post header shows here, because
        // the comments sit in their own list.
        assertEquals("帖子详情\nAnn\n刚刚\n+ 关注\nsunset\n", texts(page.getWindow().getDecorView()));
        GridView likers = (GridView) page.findViewById(R.id.person_love_gv);
        assertEquals(2, likers.getCount());
        // Cat liked after Bob and is listed first, so likers run newest first.
        assertEquals("Cat", ((User) likers.getItemAtPosition(0)).getUserName());
        // 20 of the 25 comments load at first, newest first: row 0 is c24.
        assertEquals(20, cmts.getCount());
        assertEquals("Cat 刚刚\nc24\n \n", texts(row(page, R.id.post_cmt_lv, 0)));

        // Pulling loads the older comments: 20 + 5 = 25, and the last row is c0, the first comment
        // sent.
        pull(page.findViewById(R.id.post_cmt_lv), true);
        waitFor(() -> cmts.getCount() == 25);
        assertEquals("Cat 刚刚\nc0\n \n", texts(row(page, R.id.post_cmt_lv, 24)));
        // The oldest page repeats only the edge comment, so a further pull adds nothing.
        pull(page.findViewById(R.id.post_cmt_lv), true);
        // A fixed idle gives a reply time to arrive, so an unchanged count afterwards shows that
        // the second pull really added nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(25, cmts.getCount());
    }

    /** Job 10 on the post page: a like puts me first among the likers, an unlike takes me out. */
    @Test
    public void likeAndUnlikeOnPostPage() throws Exception {
        Client ann = new Client("Ann");
        String pId = ann.post("sunset", null);
        new Client("Bob").call("POST", "/api/post/" + pId + "/like", null);
        PostMainPageActivity page = start(PostMainPageActivity.class, new Intent().putExtra("pId", pId));
        // The adapter is obtained, as in every test here, before signing in; its value is not
        // needed.
        adapter(page, R.id.post_cmt_lv);
        signIn(page);
        // The signed-in user's id, as the app stored it locally, to be found among the likers.
        String me = new ConfigDao().load().getuId();
        GridView likers = (GridView) page.findViewById(R.id.person_love_gv);

        page.findViewById(R.id.person_page_love).performClick();
        waitFor(() -> likers.getCount() == 2);
        assertEquals(me, ((User) likers.getItemAtPosition(0)).getuId());
        assertTrue(ann.call("GET", "/api/post/" + pId + "/like", null).contains(me));

        // The same control toggles: a second tap unlikes and the count drops back to Bob alone.
        page.findViewById(R.id.person_page_love).performClick();
        waitFor(() -> likers.getCount() == 1);
        assertFalse(ann.call("GET", "/api/post/" + pId + "/like", null).contains(me));
    }

    /** Job 10 on a row of a user's page: the like is sent and stored in the PostList, then the post page opens. */
    @Test
    public void likeAndUnlikeFromUserPageRow() throws Exception {
        Client ann = new Client("Ann");
        String pId = ann.post("sunset", null);
        // signInNew answers the id of the user it creates; the about screen serves only as the
        // screen from which to sign in.
        String me = signInNew(start(AboutActivity.class, new Intent()));
        UserMainPageActivity user = start(UserMainPageActivity.class, new Intent().putExtra("id", ann.uId));
        BaseAdapter posts = adapter(user, R.id.all_activity_listView);
        waitFor(() -> posts.getCount() == 1);
        View love = row(user, R.id.all_activity_listView, 0).findViewById(R.id.person_page_love);

        // A tap on a row's like control both sends the like and opens that post's page, so the
        // started activity is awaited first.
        love.performClick();
        waitFor(() -> shadowOf(user).peekNextStartedActivity() != null);
        assertEquals(pId, next(user).getStringExtra("pId"));
        assertTrue(ann.call("GET", "/api/post/" + pId + "/like", null).contains(me));
        // The liked state is kept per row in the local PostList; 1 marks row 0 as liked.
        assertEquals(Integer.valueOf(1), new PostListDao().load().getLikeList().get(0));

        love.performClick();
        waitFor(() -> shadowOf(user).peekNextStartedActivity() != null);
        assertEquals(pId, next(user).getStringExtra("pId"));
        // After the second tap the server's like list is an empty JSON array, so the tap unliked
        // the post.
        assertEquals("[]", ann.call("GET", "/api/post/" + pId + "/like", null));
    }

    /** Job 12: a comment with a tool on a vent post; the post page then rotates the tool line. */
    @Test
    public void commentWithToolOnVentPost() throws Exception {
        Client ann = new Client("Ann");
        // A vent post (tp 1) with character 4, tool 2 and an uploaded image, made directly through
        // the API; field() takes its "id" from the reply.
        String pId = field(ann.call("POST", "/api/post", "{\"tp\":1,\"character\":4,\"tool\":2,\"txt\":\"grr\",\"img\":\""
                + ann.upload() + "\"}"), "id");
        PostMainPageActivity page = start(PostMainPageActivity.class, new Intent().putExtra("pId", pId));
        adapter(page, R.id.post_cmt_lv);
        signIn(page);
        page.findViewById(R.id.person_page_ba).performClick();
        Intent it = next(page);
        // The extra is read with a default of -1, so 0 proves the page set it, rather than it
        // simply being absent.
        assertEquals(0, it.getIntExtra("isJump", -1));
        CmtActivity cmt = open(it);
        // The tool row appears only once the comment screen has loaded a vent post; a photo post
        // keeps it hidden, as emptyCommentIsRefused shows.
        waitFor(() -> cmt.findViewById(R.id.select_faxieLayout).getVisibility() == View.VISIBLE);

        cmt.findViewById(R.id.pub_hammer).performClick();
        ((EditText) cmt.findViewById(R.id.pub_msg_ed)).setText("take that");
        cmt.findViewById(R.id.sendpub_iv).performClick();
        waitFor(() -> cmt.isFinishing());
        String sent = ann.call("GET", "/api/post/" + pId + "/cmt", null);
        // The hammer is stored as tool 1, whatever tool the post itself carried.
        assertTrue(sent, sent.contains("\"txt\":\"take that\",\"tool\":1"));
        // Pulled up, the page's "no comments" row gives way to the comment.
        ListView cmts = ((PullToRefreshListView) page.findViewById(R.id.post_cmt_lv)).getRefreshableView();
        // Scrolls to the first row after the list headers and waits until it is visible, so that
        // the list is at its end before it is pulled.
        cmts.setSelection(cmts.getHeaderViewsCount());
        waitFor(() -> cmts.getLastVisiblePosition() >= cmts.getHeaderViewsCount());
        pull(page.findViewById(R.id.post_cmt_lv), true);
        waitFor(() -> texts(cmts).contains("take that"));

        PostMainPageActivity again = start(PostMainPageActivity.class, new Intent().putExtra("pId", pId));
        adapter(again, R.id.post_cmt_lv);
        // Three seconds of idling let the page's rotating tool line come round to the new
        // comment's line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String me = new ConfigDao().load().getUserName();
        // The line names the commenter by my user name, as stored in the local config.
        assertEquals("   他的好友 “" + me + "” 给了他一锤！！",
                ((TextView) again.findViewById(R.id.show_ba_tv)).getText().toString());
    }

    /** Job 13: a comment's praise icon likes and unlikes it; the count follows. */
    @Test
    public void likeAndUnlikeComment() throws Exception {
        Client ann = new Client("Ann");
        String pId = ann.post("sunset", null);
        ann.call("POST", "/api/post/" + pId + "/cmt", "{\"txt\":\"nice\"}");
        PostMainPageActivity page = start(PostMainPageActivity.class, new Intent().putExtra("pId", pId));
        adapter(page, R.id.post_cmt_lv);
        signIn(page);
        View row = row(page, R.id.post_cmt_lv, 0);
        // The praise count of the only comment's row; the assertions below read it as text.
        TextView count = (TextView) row.findViewById(R.id.person_comment_praise_num);

        row.findViewById(R.id.person_comment_praise_iv).performClick();
        waitFor(() -> count.getText().toString().equals("1"));
        assertTrue(ann.call("GET", "/api/post/" + pId + "/cmt", null).contains("\"likeNum\":1"));

        row.findViewById(R.id.person_comment_praise_iv).performClick();
        // With no praise left, the count shows empty text rather than "0", while the server
        // reports likeNum 0.
        waitFor(() -> count.getText().toString().isEmpty());
        assertTrue(ann.call("GET", "/api/post/" + pId + "/cmt", null).contains("\"likeNum\":0"));
    }

    /** Job 14: deleting one's own post goes to one's own page, and the post is gone. */
    @Test
    public void deleteOwnPost() throws Exception {
        // Posting as myself needs a signed-in user, so sign-in comes first.
        String me = signInNew(start(AboutActivity.class, new Intent()));
        String pId = postAsMe("mine");
        PostMainPageActivity page = start(PostMainPageActivity.class, new Intent().putExtra("pId", pId));
        adapter(page, R.id.post_cmt_lv);

        page.findViewById(R.id.delete_post).performClick();
        waitFor(() -> page.isFinishing());
        Intent it = next(page);
        assertEquals(UserMainPageActivity.class.getName(), it.getComponent().getClassName());
        // The own page is opened with an empty "id" extra and FLAG_ACTIVITY_CLEAR_TOP, so it
        // replaces the screens above it.
        assertEquals("", it.getStringExtra("id"));
        assertTrue((it.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Another user, reading my posts from the server, finds an empty list.
        assertEquals("[]", new Client("Bob").call("GET", "/api/user/" + me + "/post", null));
    }

    /** Job 15: the 14th liker cell opens all likers, 20 at a time. */
    @Test
    public void allLikersPaged() throws Exception {
        String pId = new Client("Ann").post("sunset", null);
        // 40 likers, fan0 first and fan39 last, enough for two full pages of 20 in the list of all
        // likers.
        Client[] fans = new Client[40];
        for (int i = 0; i < 40; i++) {
            fans[i] = new Client("fan" + i);
            fans[i].call("POST", "/api/post/" + pId + "/like", null);
        }
        PostMainPageActivity page = start(PostMainPageActivity.class, new Intent().putExtra("pId", pId));
        adapter(page, R.id.post_cmt_lv);
        GridView likers = (GridView) page.findViewById(R.id.person_love_gv);
        // The grid stops at 14 cells even with 40 likers; position 13, the last, opens the full
        // list.
        assertEquals(14, likers.getCount());
        likers.performItemClick(null, 13, 13);
        Intent it = next(page);
        assertEquals(pId, it.getStringExtra("pId"));

        AllLikeActivity all = open(it);
        BaseAdapter rows = adapter(all, R.id.likeList);
        waitFor(() -> rows.getCount() == 20);
        // fan39 liked last and heads the list.
        assertEquals("fan39\n刚刚 爱了你\n+ 关注\n", texts(row(all, R.id.likeList, 0)));
        pull(all.findViewById(R.id.likeList), true);
        // 39 rather than 40: the second page adds only 19 new likers, fan19 down to fan1, so fan0
        // is still unseen.
        waitFor(() -> rows.getCount() == 39);
        // The last like shown is taken back, so the next page holds just the one older like.
        fans[1].call("DELETE", "/api/post/" + pId + "/like", null);
        pull(all.findViewById(R.id.likeList), true);
        // fan0, the oldest like, becomes row 39, the last of the 40 rows.
        waitFor(() -> rows.getCount() == 40);
        assertEquals("fan0\n刚刚 爱了你\n+ 关注\n", texts(row(all, R.id.likeList, 39)));

        // My like puts me first; the grid still ends with "more" as its 14th cell.
        signIn(page);
        String me = new ConfigDao().load().getuId();
        page.findViewById(R.id.person_page_love).performClick();
        waitFor(() -> me.equals(((User) likers.getItemAtPosition(0)).getuId()));
        // With my like added the grid still holds 14 cells, so one more liker does not grow it.
        assertEquals(14, likers.getCount());
    }

    /** The delete button shows on one's own post only, and the follow button on others' posts only. */
    @Test
    public void deleteOnlyOnOwnPostFollowOnlyOnOthers() throws Exception {
        // signInNew is needed for postAsMe; its id is not used here.
        signInNew(start(AboutActivity.class, new Intent()));
        String mine = postAsMe("mine");
        String anns = new Client("Ann").post("sunset", null);
        PostMainPageActivity own = start(PostMainPageActivity.class, new Intent().putExtra("pId", mine));
        adapter(own, R.id.post_cmt_lv);
        // My post: delete shown, follow hidden.
        assertEquals(View.VISIBLE, own.findViewById(R.id.delete_post).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.person_attention_btn).getVisibility());

        PostMainPageActivity other = start(PostMainPageActivity.class, new Intent().putExtra("pId", anns));
        adapter(other, R.id.post_cmt_lv);
        assertEquals(View.GONE, other.findViewById(R.id.delete_post).getVisibility());
        // Ann's post: the reverse.
        assertEquals(View.VISIBLE, other.findViewById(R.id.person_attention_btn).getVisibility());
    }

    /** Signed out, like, comment and comment praise ask to sign in and send nothing. */
    @Test
    public void signedOutTapsAskToSignIn() throws Exception {
        Client ann = new Client("Ann");
        String pId = ann.post("sunset", null);
        ann.call("POST", "/api/post/" + pId + "/cmt", "{\"txt\":\"nice\"}");
        PostMainPageActivity page = start(PostMainPageActivity.class, new Intent().putExtra("pId", pId));
        adapter(page, R.id.post_cmt_lv);

        // Three taps made while signed out: like, comment and comment praise.
        page.findViewById(R.id.person_page_love).performClick();
        page.findViewById(R.id.person_page_ba).performClick();
        row(page, R.id.post_cmt_lv, 0).findViewById(R.id.person_comment_praise_iv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        long dialogs = page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SelectLoginMethodDialogFragment).count();
        // Each tap opens its own sign-in dialog, so three are counted; none of them starts a
        // screen or sends anything to the server.
        assertEquals(3, dialogs);
        assertNull(next(page));
        assertEquals("[]", ann.call("GET", "/api/post/" + pId + "/like", null));
        // The comment is still at likeNum 0, so the praise tap sent nothing.
        assertTrue(ann.call("GET", "/api/post/" + pId + "/cmt", null).contains("\"likeNum\":0"));
    }

    /** An empty comment is refused; a photo post offers no tools; the left "cancel" text leaves. */
    @Test
    public void emptyCommentIsRefused() throws Exception {
        Client ann = new Client("Ann");
        String pId = ann.post("sunset", null);
        // Started directly with only a pId, as the post page would start it.
        CmtActivity cmt = start(CmtActivity.class, new Intent().putExtra("pId", pId));
        signIn(cmt);
        // The send control gets its listener only once the screen has loaded the post, so tapping
        // earlier would prove nothing.
        waitFor(() -> cmt.findViewById(R.id.sendpub_iv).hasOnClickListeners());
        // A plain photo post offers no tool row.
        assertEquals(View.GONE, cmt.findViewById(R.id.select_faxieLayout).getVisibility());

        cmt.findViewById(R.id.sendpub_iv).performClick();
        assertEquals("请输入评论内容！！！", ShadowToast.getTextOfLatestToast());
        assertFalse(cmt.isFinishing());
        // The refused comment never reaches the server: Ann's comment list stays empty.
        assertEquals("[]", ann.call("GET", "/api/post/" + pId + "/cmt", null));
        cmt.findViewById(R.id.leftTv).performClick();
        assertTrue(cmt.isFinishing());
    }

    /** A like on a post deleted meanwhile reports the network error and leaves the likers as they were. */
    @Test
    public void likeOfVanishedPostReportsError() throws Exception {
        Client ann = new Client("Ann");
        String pId = ann.post("sunset", null);
        PostMainPageActivity page = start(PostMainPageActivity.class, new Intent().putExtra("pId", pId));
        adapter(page, R.id.post_cmt_lv);
        signIn(page);
        // The post is deleted on the server after the page has loaded it, so the page still shows
        // it and its like control.
        ann.call("DELETE", "/api/post/" + pId, null);

        View love = page.findViewById(R.id.person_page_love);
        love.performClick();
        // The control stays disabled while the request is out; its re-enabling marks that the
        // failure has been handled.
        waitFor(() -> love.isEnabled());
        assertEquals(page.getString(R.string.net_connect), ShadowToast.getTextOfLatestToast());
        // The liker grid is left empty, as it was before the tap.
        assertEquals(0, ((GridView) page.findViewById(R.id.person_love_gv)).getCount());
    }
}
