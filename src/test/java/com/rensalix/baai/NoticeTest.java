/*
 * Checks the notice screen, four TabHost tabs kept in step with a ViewPager, each page a
 * pull-to-refresh list of one kind of notice. tab finds a page's fragment by the
 * "android:switcher:<pager id>:<index>" tag that FragmentPagerAdapter gives its pages, and
 * indicator reads a tab's label through Robolectric shadows. The main test creates comments, a
 * like and follows in both directions for a new user. It checks counts, rows and paging, and
 * finally confirms through UnreadCmd that the server reports nothing unread.
 */
package com.rensalix.baai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rensalix.baai.activity.NoticeActivity;
import com.rensalix.baai.activity.SettingActivity;
import com.rensalix.baai.cmd.SendFavoriteCmd;
import com.rensalix.baai.cmd.UnreadCmd;

import java.util.HashMap;

import org.junit.Test;

public class NoticeTest extends AppTest {

    /** The list of the notice tab at the index. */
    static PullToRefreshListView tab(NoticeActivity notices, int index) {
        return notices.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index)
                .getView().findViewById(R.id.listView);
    }

    /** The visible texts of the tab's indicator. */
    static String indicator(TabHost tabs, String tag) {
        // The TabSpec is found by its tag (Ba, Ai, MyNotice or NoticeNotMe aside, exactly as
        // passed), and the texts of its indicator view give the label and any count.
        return texts(shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView());
    }

    /** Job 24: the four notice tabs with their counts, switching, paging; reading them clears the unread count. */
    @Test
    public void noticeTabsShowCountsPageAndClearUnread() throws Exception {
        SettingActivity setting = start(SettingActivity.class, new Intent());
        String me = signInNew(setting);
        Client fan = new Client("粉丝");
        Client idol = new Client("偶像");
        String post = postAsMe("我的帖");
        boolean[] done = {false};
        // SendFavoriteCmd makes the app user follow idol. Its callback only flags completion, so
        // waitFor blocks until the request ends.
        new SendFavoriteCmd(setting, idol.uId).exe((e, o) -> done[0] = true);
        waitFor(() -> done[0]);
        // There are 21 comments, one more than the 20-row first page, so the first tab holds 20
        // rows until pulled up.
        for (int i = 1; i <= 21; i++) {
            fan.call("POST", "/api/post/" + post + "/cmt", "{\"txt\":\"评论" + i + "\"}");
        }
        fan.call("POST", "/api/post/" + post + "/like", null);
        fan.call("POST", "/api/user/" + me + "/favorite", null);

        SettingActivity again = start(SettingActivity.class, new Intent());
        TextView count = again.findViewById(R.id.user_notice).findViewById(R.id.countTv);
        // 22 is 21 comments plus 1 like; the follows are not counted here.
        waitFor(() -> "22".contentEquals(count.getText()));
        again.findViewById(R.id.user_notice).performClick();
        NoticeActivity notices = open(next(again));
        TabHost tabs = notices.findViewById(android.R.id.tabhost);
        // The comment and like tabs show their counts, and the follow tabs show only their labels.
        assertEquals("扒\n21\n", indicator(tabs, "Ba"));
        assertEquals("爱\n1\n", indicator(tabs, "Ai"));
        assertEquals("我关注的\n", indicator(tabs, "MyNotice"));
        assertEquals("关注我的\n", indicator(tabs, "NoticeMe"));
        assertEquals(0, tabs.getCurrentTab());
        // These are the expected texts per tab: the newest comment, the like, the followed idol,
        // and the fan with a follow-back button.
        String[] shown = {"粉丝\n评论21\n", "粉丝\n刚刚 爱了你\n", "偶像\n", "+ 关注\n粉丝\n刚刚 关注了你\n"};
        int[] rows = {20, 1, 1, 1};
        for (int i = 0; i < 4; i++) {
            PullToRefreshListView list = tab(notices, i);
            // Each list is visible only after its first load, so visibility is awaited before rows
            // are counted.
            waitFor(() -> list.getVisibility() == View.VISIBLE);
            assertEquals(rows[i], rows(list.getRefreshableView()));
            assertTrue(texts(list), texts(list).contains(shown[i]));
        }
        ViewPager pager = notices.findViewById(R.id.pager);
        // Selecting a tab moves the pager and paging moves the tab, so the two stay in step both
        // ways.
        tabs.setCurrentTab(2);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        assertEquals(3, tabs.getCurrentTab());

        PullToRefreshListView comments = tab(notices, 0);
        // Pull up loads the 21st comment. Pull down then adds the 22nd, made after the screen
        // opened.
        pull(comments, true);
        waitFor(() -> rows(comments.getRefreshableView()) == 21);
        fan.call("POST", "/api/post/" + post + "/cmt", "{\"txt\":\"评论22\"}");
        pull(comments, false);
        waitFor(() -> rows(comments.getRefreshableView()) == 22);
        // Scrolling to the top brings the newest comment's row into view so its text can be read.
        comments.getRefreshableView().setSelection(0);
        waitFor(() -> texts(comments).contains("粉丝\n评论22\n"));
        TextView unread = notices.findViewById(R.id.user_notice).findViewById(R.id.countTv);
        waitFor(() -> unread.getVisibility() == View.GONE);
        HashMap<?, ?>[] counts = {null};
        // UnreadCmd asks the server directly, so both counts at 0 show that reading cleared them
        // there too.
        new UnreadCmd(notices).exe((e, o) -> counts[0] = o);
        waitFor(() -> counts[0] != null);
        assertEquals(0, counts[0].get("baCount"));
        assertEquals(0, counts[0].get("likeCount"));
    }

    /** The likes tab opens first only when there are likes and no comments; otherwise the comments tab. */
    @Test
    public void startTabFollowsTheCounts() throws Exception {
        // With likes only, the tab and the pager both start at index 1; once comments exist, index
        // 0 wins.
        NoticeActivity likesOnly = start(NoticeActivity.class, new Intent().putExtra("baCount", 0).putExtra("likeCount", 2));
        assertEquals(1, ((TabHost) likesOnly.findViewById(android.R.id.tabhost)).getCurrentTab());
        assertEquals(1, ((ViewPager) likesOnly.findViewById(R.id.pager)).getCurrentItem());
        NoticeActivity both = start(NoticeActivity.class, new Intent().putExtra("baCount", 3).putExtra("likeCount", 2));
        assertEquals(0, ((TabHost) both.findViewById(android.R.id.tabhost)).getCurrentTab());
    }
}
