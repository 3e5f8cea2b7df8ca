/*
 * Base for every app test. Before each test it starts Backend on the port in
 * APIConstance.USE_HTTP_HOST and gives the device a fresh ANDROID_ID; after each it stops the
 * server and drops the app's static database and event bus. The helpers drive screens the way a
 * user would: start and open build activities through Robolectric, next reads what a screen
 * started, and waitFor idles the main looper until an asynchronous result shows. Client talks to
 * the server over HTTP as another user with its own cookie, field pulls string values out of JSON
 * replies, and png supplies the upload picture.
 */
package com.rensalix.baai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rensalix.baai.activity.LoginSuccessActivity;
import com.rensalix.baai.cmd.FetchActivityCmd;
import com.rensalix.baai.cmd.SendPostCmd;
import com.rensalix.baai.cmd.UpCmd;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.db.ConfigDao;
import com.rensalix.baai.db.Db;
import com.rensalix.baai.utils.LoginUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against a fresh backend stand-in on the port that baai.host names, and an empty
 * store; the app itself starts from the manifest (BaAiApp) as Robolectric sets it up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Backend backend;

    @Before
    public void startBackend() {
        // The port comes from the app's own host constant, so both the app's requests and Client's
        // reach this server.
        backend = Backend.start(URI.create(APIConstance.USE_HTTP_HOST).getPort());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device" + System.nanoTime());
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
        // The app keeps its container and bus in statics: the next test starts with new ones.
        Db.close();
        // defaultInstance is private, so it is nulled by reflection; subscribers registered by
        // this test's screens stay with the old bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Runs the main looper and waits (10 s at most) until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is checked only after the condition, so a condition that is already true
        // returns at once; a timeout fails through assertTrue rather than throwing an exception.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before every check runs whatever background threads have posted to the main
            // thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep lets worker threads make progress between idles.
            Thread.sleep(10);
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // The class is set on the caller's intent, so its extras are kept and it gains a
        // component.
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        // setup takes the activity through create, start, resume and visible, so its views exist
        // when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen the given activity started last, or null. */
    protected static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so repeated calls give successive
        // starts and then null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        // Needs an explicit component; an implicit intent has none, and this line fails on it.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Signs in from the given screen through LoginUtil and waits for the stored config. */
    protected static void signIn(Activity activity) throws Exception {
        new LoginUtil(activity).login(0);
        waitFor(() -> new ConfigDao().load().isLogin());
    }

    /** Signs in as a new user and takes away the name-and-sex screen sign-in then opens; answers the user's id. */
    protected static String signInNew(Activity activity) throws Exception {
        signIn(activity);
        // Taking the intent here keeps a later next on the same screen from seeing it.
        assertEquals(LoginSuccessActivity.class.getName(), next(activity).getComponent().getClassName());
        return new ConfigDao().load().getuId();
    }

    /** Posts a picture as the signed-in user through the app's own upload and post commands; answers the post id. */
    protected static String postAsMe(String txt) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "mine.png");
        // Written to the app's cache dir because UpCmd takes a file path.
        Files.write(file.toPath(), png());
        String[] reply = new String[1];
        // The post command runs inside the upload's callback, with the image value that callback
        // hands back.
        new UpCmd(app, file.getPath()).exe((e, img) ->
                new SendPostCmd(app, 0, txt, img, null, 0, 0).exe((e2, json) -> reply[0] = json));
        // The array cell lets the lambda store the reply; waiting on it covers both network calls.
        waitFor(() -> reply[0] != null);
        return field(reply[0], "id");
    }

    /** Fills the store with the server's activities, as the splash does on a first start. */
    protected static void loadActivities() throws Exception {
        boolean[] done = {false};
        // The callback sets done whatever its error value is, so this only waits for the fetch to
        // end.
        new FetchActivityCmd(RuntimeEnvironment.getApplication(), true).exe((e, o) -> done[0] = true);
        waitFor(() -> done[0]);
    }

    /** Pulls the list up (older) or down (newer) as the gesture does: the list starts refreshing, then its screen's listener runs. */
    @SuppressWarnings("unchecked")
    protected static void pull(PullToRefreshListView list, boolean up) throws Exception {
        // The listener field is private; reading it lets the test call the screen's handler
        // directly instead of simulating a drag.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
        list.setRefreshing(false);
        if (up) {
            l.onPullUpToRefresh(list);
        } else {
            l.onPullDownToRefresh(list);
        }
    }

    /** The screen's own adapter of a pull-to-refresh list; waits for it if the screen sets it later. */
    protected static BaseAdapter adapter(Activity screen, int id) throws Exception {
        ListView list = ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
        if (list.getAdapter() == null) {
            waitFor(() -> list.getAdapter() != null);
        }
        // ListView wraps the screen's adapter in a HeaderViewListAdapter once it has headers or
        // footers, as a PullToRefreshListView does; the cast relies on that.
        return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Row i of a pull-to-refresh list, as the list would build it. */
    protected static View row(Activity screen, int id, int i) throws Exception {
        ListView list = ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
        // Each call builds a fresh view with no recycled one, apart from whatever the list is
        // showing.
        return adapter(screen, id).getView(i, null, list);
    }

    /** The rows the list shows, without its headers and footers. */
    protected static int rows(ListView list) {
        // Example: a wrapped count of 13 with 2 headers and 1 footer gives 10 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Every visible text under the view, one per line. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A hidden view hides its whole subtree, so recursion stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /**
     * Another client of the backend: a user of its own, with its own session, acting over HTTP.
     */
    protected static class Client {
        /**
         * Only the name=value part of the last Set-Cookie seen; it is sent back on every later
         * request.
         */
        String cookie;
        public String uId;

        public Client(String name) throws Exception {
            // The name plus nanoTime makes a new third-party id, so every Client is a new user
            // even when names repeat.
            String user = call("POST", "/api/pub/thirdParty/login",
                    "{\"id\":\"" + name + System.nanoTime() + "\",\"source\":0,\"name\":\"" + name + "\"}");
            uId = field(user, "uId");
            // Sent with the cookie that read saved from the login reply.
            call("POST", "/api/me", "{\"name\":\"" + name + "\",\"sex\":1}");
        }

        /** Uploads a small picture and posts it; answers the new post's id. */
        public String post(String txt, String activityId) throws Exception {
            String img = upload();
            // When activityId is null the activity key is left out entirely, making an ordinary
            // post.
            String json = "{\"tp\":0,\"txt\":\"" + txt + "\",\"img\":\"" + img + "\""
                    + (activityId == null ? "" : ",\"activity\":\"" + activityId + "\"") + "}";
            return field(call("POST", "/api/post", json), "id");
        }

        public String upload() throws Exception {
            String boundary = "b" + System.nanoTime();
            HttpURLConnection c = open("POST", "/api/pub/up");
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                // The multipart body is built by hand: one part named bin holding the picture,
                // then the closing boundary with its trailing dashes.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"bin\"; filename=\"p.png\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(png());
                out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            // The reply body is used as the image value as it is.
            return read(c);
        }

        public String call(String method, String path, String json) throws Exception {
            HttpURLConnection c = open(method, path);
            if (json != null) {
                // A body is written only when json is given, so GET calls send none.
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            return read(c);
        }

        private HttpURLConnection open(String method, String path) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(APIConstance.USE_HTTP_HOST + path).openConnection();
            c.setRequestMethod(method);
            if (cookie != null) {
                c.setRequestProperty("Cookie", cookie);
            }
            return c;
        }

        private String read(HttpURLConnection c) throws Exception {
            String set = c.getHeaderField("Set-Cookie");
            if (set != null) {
                // Keeps only the first pair before ';' and drops attributes such as Path.
                cookie = set.split(";")[0];
            }
            // The status is checked before getInputStream, and any status of 300 or more fails the
            // test with the code in the message.
            assertTrue("HTTP " + c.getResponseCode(), c.getResponseCode() < 300);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
    }

    protected static String field(String json, String key) {
        // Matches only quoted string values and takes the first occurrence: {"uId":"u7","n":3}
        // gives u7 for uId but fails for n.
        Matcher m = Pattern.compile("\"" + key + "\":\"([^\"]*)\"").matcher(json);
        assertTrue(key + " in " + json, m.find());
        return m.group(1);
    }

    /** A picture file as the server stand-in ships them. */
    protected static byte[] png() throws Exception {
        // The path is relative, so the tests must run from the directory that holds stubs.
        return Files.readAllBytes(java.nio.file.Path.of("stubs/server/data/user.png"));
    }
}
