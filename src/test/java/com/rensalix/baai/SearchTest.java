/*
 * Drives the search screen against the app's backend. Clients create users and posts in
 * activities, then a word is typed and searched. The test checks the user and post sections, their
 * "more" links and the full paged lists those links open. The search helper hides the results
 * section before each search, so the section becoming visible again marks that search's reply.
 */
package com.rensalix.baai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rensalix.baai.activity.AllActivitySearchActivity;
import com.rensalix.baai.activity.AllUserSearchActivity;
import com.rensalix.baai.activity.SearchActivity;
import com.rensalix.baai.vo.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class SearchTest extends AppTest {

    /** Types the word into the search box and taps search; waits for the results section. */
    static void search(SearchActivity search, String word) throws Exception {
        View results = search.findViewById(R.id.search_result_layout);
        // Hiding the section first means the wait below can only end on this search's reply;
        // otherwise a second search would pass at once on the previous results.
        results.setVisibility(View.GONE);
        ((EditText) search.findViewById(R.id.searchEt)).setText(word);
        search.findViewById(R.id.search).performClick();
        waitFor(() -> results.getVisibility() == View.VISIBLE);
    }

    /** Job 23: recommended activities; users and posts for a word; all its users, paged, and all its posts. */
    @Test
    public void searchShowsUsersAndPostsThenAllOfThem() throws Exception {
        loadActivities();
        // Twenty-two users match 猫 and one does not. Only 猫友0 posts: four cat posts, even-numbered
        // ones into a1 and odd ones into a3, and one dog post into a1.
        Client first = new Client("猫友0");
        for (int i = 1; i <= 21; i++) {
            new Client("猫友" + i);
        }
        new Client("狗友");
        for (int i = 1; i <= 4; i++) {
            first.post("我家猫" + i, i % 2 == 0 ? "a1" : "a3");
        }
        first.post("我家狗", "a1");

        // Background work runs at once here, the order in which the screen crashed when it made its
        // grid's adapter only after starting the task that reads it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SearchActivity search = start(SearchActivity.class, new Intent());
        GridView recommended = search.findViewById(R.id.choice_activity);
        waitFor(() -> recommended.getAdapter().getCount() == 3);
        search(search, "猫");
        ListView list = search.findViewById(R.id.search_choice_activity_result);
        String shown = texts(list);
        // Of the 22 matching users the preview lists only three, newest first (猫友21, 20, 19),
        // followed by the more link.
        assertTrue(shown, shown.contains("猫友21\n0 人关注\n猫友20\n0 人关注\n猫友19\n0 人关注\n查看更多"));
        assertEquals(3, rows(list));
        // The header is not selectable, so no tap or key reaches the row listener with it.
        assertFalse(list.getAdapter().isEnabled(0));
        // Selection skips past the header rows; the wait then expects each post shown with its
        // activity's title, 我家猫4 first.
        list.setSelection(list.getHeaderViewsCount());
        waitFor(() -> texts(list).contains("#晒出你的吐槽照# 我家猫4\n0 人参与\n#新版本上线啦#\n#新版本上线啦# 我家猫3"));
        // Four matching posts are more than the preview shows, so the post section's more link is
        // visible.
        assertEquals(View.VISIBLE, search.findViewById(R.id.more_activity_search_result).getVisibility());

        search.findViewById(R.id.more_user_search_result).performClick();
        AllUserSearchActivity allUsers = open(next(search));
        ListView users = ((PullToRefreshListView) allUsers.findViewById(R.id.all_activity_search)).getRefreshableView();
        // The full user list starts with a page of 20 of the 22 matches.
        waitFor(() -> rows(users) == 20);
        // A pull down has nothing to add and ends at once.
        pull(allUsers.findViewById(R.id.all_activity_search), false);
        assertFalse(((PullToRefreshListView) allUsers.findViewById(R.id.all_activity_search)).isRefreshing());
        // Pulling up adds the remaining two, and the last row is 猫友0, the first user made, so the
        // full list keeps the newest-first order.
        pull(allUsers.findViewById(R.id.all_activity_search), true);
        waitFor(() -> rows(users) == 22);
        assertEquals("猫友0", ((User) users.getItemAtPosition(users.getHeaderViewsCount() + 21)).getUserName());

        search.findViewById(R.id.more_activity_search_result).performClick();
        AllActivitySearchActivity allPosts = open(next(search));
        ListView posts = ((PullToRefreshListView) allPosts.findViewById(R.id.all_activity_search)).getRefreshableView();
        // Only the four cat posts match; 我家狗 does not contain 猫.
        waitFor(() -> rows(posts) == 4);
        assertTrue(texts(posts).contains("#晒出你的吐槽照# 我家猫4"));
    }

    /** Fewer than four results are all shown, with no "more"; a word nothing matches shows no section. */
    @Test
    public void fewResultsHaveNoMoreAndNoneHideTheSections() throws Exception {
        loadActivities();
        new Client("狗友").post("我家狗", "a1");
        SearchActivity search = start(SearchActivity.class, new Intent());
        search(search, "狗");
        assertEquals(View.VISIBLE, search.findViewById(R.id.user_search_result_layout).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.more_user_search_result).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.activity_search_result_layout).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.more_activity_search_result).getVisibility());
        ListView list = search.findViewById(R.id.search_choice_activity_result);
        assertEquals(1, rows(list));

        // Searching again on the same screen replaces the earlier results: both sections hide and
        // the list has no rows.
        search(search, "鱼");
        assertEquals(View.GONE, search.findViewById(R.id.user_search_result_layout).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.activity_search_result_layout).getVisibility());
        assertEquals(0, rows(list));
    }
}
