/*
 * Checks three rules directly, with no screen. It covers the labels DateUtils.timeString gives a
 * time some span before now, and how JsonUtils.parsePostList tells an empty JSON array from a
 * reply that is not JSON. It also covers the bounds and order PostDao.loadPosts applies to saved
 * posts.
 */
package com.rensalix.baai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rensalix.baai.db.PostDao;
import com.rensalix.baai.utils.DateUtils;
import com.rensalix.baai.utils.JsonUtils;
import com.rensalix.baai.vo.Post;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/** The rules under the jobs: time labels, reading the server's JSON, the cached feed's bounds. */
public class RulesTest extends AppTest {

    private static String ago(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis() - millis);
        return DateUtils.timeString(cal);
    }

    @Test
    public void timeLabelsCountInTheirOwnUnit() {
        long minute = 60 * 1000L, hour = 60 * minute, day = 24 * hour;
        assertEquals("刚刚", ago(10 * 1000L));
        assertEquals("5分钟前", ago(5 * minute + 1000));
        assertEquals("3小时前", ago(3 * hour + 1000));
        assertEquals("10天前", ago(10 * day + 1000));
        // 45 and 340 days give 1 and 11 months, the whole months in each span.
        assertEquals("1个月前", ago(45 * day));
        assertEquals("11个月前", ago(340 * day));
        // Two years back is past the relative labels, so the label is that day in the short date
        // format.
        Calendar old = Calendar.getInstance();
        old.add(Calendar.YEAR, -2);
        assertEquals(DateUtils.SHORT_DATE_FORMATOR.format(old.getTime()), DateUtils.timeString(old));
    }

    @Test
    public void jsonListsAreEmptyForNothingAndNullForText() {
        assertTrue(JsonUtils.parsePostList("[]").isEmpty());
        assertNull(JsonUtils.parsePostList("<html>502</html>"));
    }

    @Test
    public void cachedPostsAreBoundedExclusivelyNewestFirst() {
        PostDao dao = new PostDao();
        for (int ct = 100; ct <= 500; ct += 100) {
            dao.save(JsonUtils.parsePostFromStr("{\"id\":\"p" + ct + "\",\"ct\":" + ct + "}"));
        }
        // Saving p500 again still leaves five posts and replaces its text, so a repeated id
        // overwrites the earlier post rather than adding one.
        dao.save(JsonUtils.parsePostFromStr("{\"id\":\"p500\",\"ct\":500,\"txt\":\"again\"}"));
        // The calls below show how loadPosts reads its arguments: the first is an exclusive lower
        // ct bound, the second an exclusive upper bound and the third a limit, each unused at 0.
        // For example, (100, 500, 0) keeps 400, 300 and 200.
        assertEquals("[500, 400, 300, 200, 100]", cts(dao.loadPosts(0, 0, 0)));
        assertEquals("[500, 400]", cts(dao.loadPosts(0, 0, 2)));
        assertEquals("[500, 400, 300]", cts(dao.loadPosts(200, 0, 0)));
        assertEquals("[200, 100]", cts(dao.loadPosts(0, 300, 0)));
        assertEquals("[400, 300, 200]", cts(dao.loadPosts(100, 500, 0)));
        assertEquals("again", dao.loadPost("p500").getTxt());
    }

    private static String cts(List<Post> posts) {
        List<Long> cts = new ArrayList<Long>();
        for (Post post : posts) {
            cts.add(post.getCt());
        }
        return cts.toString();
    }
}
