/*
 * Covers the activity screens: the list of all activities, a native activity's page of posts, a
 * web activity's page, and an activity with no posts. Data comes from the backend, either fetched
 * by the screen itself or stored beforehand with loadActivities. Posts are made by a separate
 * Client, so the screens read real server state. clickRow is the shared way to tap a list row once
 * it has been scrolled into view.
 */
package com.rensalix.baai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rensalix.baai.activity.ActivityDetailActivity;
import com.rensalix.baai.activity.AllActivityActivity;
import com.rensalix.baai.activity.OtherActActivity;
import com.rensalix.baai.activity.PostMainPageActivity;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.utils.BaAiCfg;

import org.junit.Test;

public class ActivityTest extends AppTest {

    /** Scrolls the row at the list position into view and taps it. */
    static void clickRow(AbsListView list, int position) throws Exception {
        // setSelection only requests the row, and layout happens on the looper, so waitFor idles
        // it until the position falls in the visible range.
        list.setSelection(position);
        waitFor(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        // getChildAt counts only visible children, so the position is turned into a child index:
        // position 12 with first visible 9 is child 3.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
    }

    /** Job 19: all activities are listed, fetched by the screen when none are stored; a native one opens its page, a web one the web view. */
    @Test
    public void allActivitiesOpenNativeAndWebPages() throws Exception {
        AllActivityActivity all = start(AllActivityActivity.class, new Intent());
        ListView list = all.findViewById(R.id.all_activity_listView);
        // More than one child means rows have been laid out, not just that the list is shown.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 1);
        // Row 0 is expected to be a native activity and row 2 a web one.
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(texts(list).contains("#晒出你的吐槽照#"));
        clickRow(list, 0);
        Intent detail = next(all);
        assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("a1", detail.getStringExtra("id"));
        ActivityDetailActivity page = open(detail);
        assertEquals("晒出你的吐槽照", ((TextView) page.findViewById(R.id.titleTv)).getText().toString());
        // The first intent was already taken by next, so the next call below sees only this tap's
        // intent.
        clickRow(list, 2);
        Intent web = next(all);
        assertEquals(OtherActActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("/act/a3.html", web.getStringExtra("activity_url"));
        OtherActActivity other = open(web);
        assertEquals("新版本上线啦", ((TextView) other.findViewById(R.id.titleTv)).getText().toString());
    }

    /** Job 20: the page shows the activity's text and cover, its posts two to a row, paged; a cell opens the post. */
    @Test
    public void activityPageShowsPostsTwoToARowAndOpensOne() throws Exception {
        // The page needs the activities stored locally before it opens.
        loadActivities();
        Client client = new Client("晒图");
        String newest = null;
        // 21 posts fill ten rows of two on the first page and leave one for the next page; the
        // last one made is the newest.
        for (int i = 1; i <= 21; i++) {
            newest = client.post("第" + i + "张", "a1");
        }
        // A post on another activity, which must not show on this page.
        client.post("别的活动", "a2");
        ActivityDetailActivity page = start(ActivityDetailActivity.class, new Intent().putExtra("id", "a1"));
        PullToRefreshListView ptr = page.findViewById(R.id.take_part_in_activity);
        ListView list = ptr.getRefreshableView();
        ImageView cover = page.findViewById(R.id.faxie_pic_iv);
        // The cover is checked through the url tag on its image view, so the test does not wait
        // for the picture itself.
        waitFor(() -> rows(list) == 10
                && (APIConstance.USE_HTTP_HOST + "/img/cover1.png").equals(cover.getTag(R.id.url)));
        assertTrue(texts(list).contains("#晒出你的吐槽照# 拍下让你想吐槽的瞬间，加上活动水印发出来。"));

        pull(ptr, true);
        // The eleventh data row comes after the list's headers, so its list position is the header
        // count plus ten.
        int last = list.getHeaderViewsCount() + 10;
        waitFor(() -> rows(list) == 11);
        list.setSelection(last);
        waitFor(() -> list.getLastVisiblePosition() == last);
        ViewGroup row = (ViewGroup) list.getChildAt(last - list.getFirstVisiblePosition());
        // The lone 21st post still gets a two-cell row; tapping its empty second cell starts
        // nothing.
        assertEquals(2, row.getChildCount());
        row.getChildAt(1).performClick();
        assertNull(next(page));

        list.setSelection(list.getHeaderViewsCount());
        waitFor(() -> list.getFirstVisiblePosition() == list.getHeaderViewsCount());
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        Intent post = next(page);
        assertEquals(PostMainPageActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(newest, post.getStringExtra("pId"));
        PostMainPageActivity postPage = open(post);
        waitFor(() -> texts(postPage.getWindow().getDecorView()).contains("第21张"));
    }

    /** Job 21: a web activity's page, served by the server, loads in the web view and keeps its links there. */
    @Test
    public void webActivityLoadsItsPageInTheWebView() throws Exception {
        loadActivities();
        OtherActActivity page = start(OtherActActivity.class,
                new Intent().putExtra("id", "a3").putExtra("activity_url", "/act/a3.html"));
        WebView web = page.findViewById(R.id.webView);
        String url = APIConstance.USE_HTTP_HOST + "/act/a3.html";
        // The activity_url extra is relative, and the screen prefixes the host.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Robolectric does not finish page loads, so the callback is called by hand to check that
        // the progress bar hides.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, page.findViewById(R.id.refreshBar).getVisibility());
        String link = APIConstance.USE_HTTP_HOST + "/download.html";
        // Returning true means the client took the link and loaded it in the same view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
    }

    /** Issue 8, case 1: an activity without posts opens and shows none; its empty page is cached under its id. */
    @Test
    public void activityWithoutPostsOpensEmpty() throws Exception {
        loadActivities();
        ActivityDetailActivity page = start(ActivityDetailActivity.class, new Intent().putExtra("id", "a2"));
        // The cache is named per activity id by BaAiCfg.setActivityPost, and the screen stores its
        // raw page there under parseString once the fetch is answered.
        SharedPreferences cache = page.getSharedPreferences(BaAiCfg.setActivityPost("a2"), 0);
        waitFor(() -> cache.getString("parseString", null) != null);
        // An empty answer is still cached, as an empty JSON array.
        assertEquals("[]", cache.getString("parseString", null));
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.take_part_in_activity)).getRefreshableView();
        assertEquals(0, rows(list));
        // The list stays visible with no rows instead of being hidden.
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
