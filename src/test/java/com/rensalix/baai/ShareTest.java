/*
 * Checks what each share button hands to the system share sheet: a fixed phrase, the download link
 * and a picture or page URL on the app's host. loadSettings runs the fetch command that stores the
 * share settings and returns the download link it reported, so every expected text is built from
 * the server's own value. shared reads the next started intent, which must be a chooser wrapping
 * an ACTION_SEND, and returns its text. Each test therefore calls loadSettings before it opens the
 * screen under test.
 */
package com.rensalix.baai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.rensalix.baai.activity.ActivityDetailActivity;
import com.rensalix.baai.activity.AddFriendsActivity;
import com.rensalix.baai.activity.OtherActActivity;
import com.rensalix.baai.activity.PostMainPageActivity;
import com.rensalix.baai.cmd.FetchLoadUrlCmd;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.fragment.SelectLoginMethodDialogFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ShareTest extends AppTest {

    /** Stores the share settings, as the home screen does when it opens; answers the download link. */
    static String loadSettings() throws Exception {
        // A one-element array lets the callback, which runs later, hand its value back to the
        // test; null means it has not arrived yet.
        String[] download = {null};
        new FetchLoadUrlCmd(RuntimeEnvironment.getApplication()).exe((e, load) -> download[0] = load.getDownload());
        waitFor(() -> download[0] != null);
        return download[0];
    }

    /** The text of the share the screen handed to the system share sheet. */
    static String shared(Activity activity) throws Exception {
        Intent[] chooser = {null};
        // Assigning inside the condition keeps the intent the wait stopped on, instead of asking
        // for it a second time.
        waitFor(() -> (chooser[0] = next(activity)) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser carries the actual send intent as its EXTRA_INTENT, and the text lives
        // there.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Job 22: a post is shared with its text, the download link (served by the server) and its picture. */
    @Test
    public void sharePostWithTheDownloadLink() throws Exception {
        String download = loadSettings();
        Client author = new Client("作者");
        String id = author.post("好看的照片", null);
        PostMainPageActivity page = start(PostMainPageActivity.class, new Intent().putExtra("pId", id));
        // Sharing a post needs a signed-in user (see the last test), so the page is signed in
        // first.
        signInNew(page);
        waitFor(() -> texts(page.getWindow().getDecorView()).contains("好看的照片"));
        page.findViewById(R.id.person_page_share).performClick();
        String text = shared(page);
        // Another user's post starts with the new-post phrase, then the download link on its own
        // line; a picture URL under /img/ follows later in the text.
        assertTrue(text, text.startsWith("#扒爱#上有新帖子，快来看看！下载地址：" + download + "\n"));
        assertTrue(text, text.contains(APIConstance.USE_HTTP_HOST + "/img/"));
    }

    /** Job 22: a native activity is shared with the download link, a web activity with its own page. */
    @Test
    public void shareActivityAndWebActivity() throws Exception {
        String download = loadSettings();
        loadActivities();
        ActivityDetailActivity detail = start(ActivityDetailActivity.class, new Intent().putExtra("id", "a1"));
        signInNew(detail);
        detail.findViewById(R.id.rightBt).performClick();
        // A native activity gives its title without the # marks, the download link and its cover
        // picture.
        assertEquals("晒出你的吐槽照下载地址：" + download + "\n" + APIConstance.USE_HTTP_HOST + "/img/cover1.png",
                shared(detail));

        OtherActActivity web = start(OtherActActivity.class,
                new Intent().putExtra("id", "a3").putExtra("activity_url", "/act/a3.html"));
        web.findViewById(R.id.rightBt).performClick();
        // A web activity puts its own page, made absolute on the host, where the download link
        // would go.
        assertEquals("新版本上线啦下载地址：" + APIConstance.USE_HTTP_HOST + "/act/a3.html\n"
                + APIConstance.USE_HTTP_HOST + "/img/cover3.png", shared(web));
    }

    /** Job 22: each row of the invite screen shares the invitation, the download link and the QR picture. */
    @Test
    public void inviteFriendsFromEachRow() throws Exception {
        String download = loadSettings();
        AddFriendsActivity invite = start(AddFriendsActivity.class, new Intent());
        int[] rows = {R.id.add_weibo_friends_layout, R.id.add_weixin_friends_layout,
                R.id.add_weixin_circle_friends_layout, R.id.add_qq_friends_layout, R.id.add_qq_zone_friends_layout};
        // All five rows give the same text; each click's chooser is read before the next click.
        for (int row : rows) {
            invite.findViewById(row).performClick();
            assertEquals("我在#扒爱#等你，快来一起玩！下载地址：" + download + "\n" + APIConstance.USE_HTTP_HOST
                    + "/img/qrcode.png", shared(invite));
        }
    }

    /** Sharing a post asks a signed-out user to sign in; one's own post is shared with the "I posted" text. */
    @Test
    public void postShareNeedsSignInAndOwnPostSaysSo() throws Exception {
        String download = loadSettings();
        Client other = new Client("路人");
        PostMainPageActivity page = start(PostMainPageActivity.class,
                new Intent().putExtra("pId", other.post("路人的帖", null)));
        waitFor(() -> texts(page.getWindow().getDecorView()).contains("路人的帖"));
        page.findViewById(R.id.person_page_share).performClick();
        // Signed out, the tap opens the sign-in dialog and no share intent is started.
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag(SelectLoginMethodDialogFragment.TAG) != null);
        assertNull(next(page));

        signInNew(page);
        String mine = postAsMe("我自己的帖");
        PostMainPageActivity own = start(PostMainPageActivity.class, new Intent().putExtra("pId", mine));
        waitFor(() -> texts(own.getWindow().getDecorView()).contains("我自己的帖"));
        own.findViewById(R.id.person_page_share).performClick();
        assertTrue(shared(own).startsWith("我在#扒爱#发了新帖，快来看看！下载地址：" + download));
    }
}
