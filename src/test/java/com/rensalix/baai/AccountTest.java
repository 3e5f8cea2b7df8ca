/*
 * Drives the account screens end to end against the backend and checks both the app's stored
 * Config and what the server reports to a separate client. Sign-in starts either from the publish
 * button's dialog or through signIn. Because the network work finishes off the main thread, each
 * test waits on the store or on a toast with waitFor before asserting. server() reads state as a
 * freshly signed-in client, while withAppSession replays the app's own cookies to see whether its
 * session is still live.
 */
package com.rensalix.baai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rensalix.baai.activity.AboutActivity;
import com.rensalix.baai.activity.LoginSuccessActivity;
import com.rensalix.baai.activity.MainActivity;
import com.rensalix.baai.activity.SettingActivity;
import com.rensalix.baai.activity.UserMainPageActivity;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.db.ConfigDao;
import com.rensalix.baai.fragment.SelectLoginMethodDialogFragment;
import com.rensalix.baai.net.Net;
import com.rensalix.baai.vo.Config;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in and out, completing the profile, and the settings screen. */
public class AccountTest extends AppTest {

    /** Job 6: the publish button asks a signed-out user to sign in; a new user then gives name and sex. */
    @Test
    public void signInFromPublishThenCompleteProfile() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        // For a signed-out user the publish button opens the login-method dialog; idling the
        // looper commits the fragment so findFragmentByTag can see it.
        main.findViewById(R.id.rightBt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(SelectLoginMethodDialogFragment.TAG);
        dialog.getDialog().findViewById(R.id.use_wei_bo_login).performClick();
        // Sign-in completes asynchronously, so the test polls the stored Config until it says
        // signed in.
        waitFor(() -> new ConfigDao().load().isLogin());
        String uId = new ConfigDao().load().getuId();
        // The server still marks the account as a first login, and the next screen the home screen
        // started is the profile one.
        assertTrue(server("/api/user/" + uId).contains("\"isFirstLogin\":1"));

        LoginSuccessActivity profile = open(next(main));
        ((EditText) profile.findViewById(R.id.input_user_name_et)).setText("Alice");
        // Choosing the woman option is what makes the stored sex 0 below.
        profile.findViewById(R.id.womanLayout).performClick();
        profile.findViewById(R.id.affirm_input).performClick();
        // Finishing marks a successful update; the failing case in the next test asserts that the
        // screen stays open.
        waitFor(() -> profile.isFinishing());
        Config config = new ConfigDao().load();
        assertEquals("Alice", config.getUserName());
        assertEquals(0, config.getSex());
        // Reading through another client shows that the name reached the server, not just the
        // local store.
        assertEquals("Alice", field(server("/api/user/" + uId), "userName"));
    }

    /** The profile screen sends nothing without a name (blank counts as none) or without a sex; a failed update can be retried. */
    @Test
    public void profileNeedsNameAndSex() throws Exception {
        // Signs in through LoginUtil directly, then starts the profile screen itself instead of
        // following the intent that sign-in produced.
        signIn(start(MainActivity.class, new Intent()));
        String uId = new ConfigDao().load().getuId();
        LoginSuccessActivity profile = start(LoginSuccessActivity.class, new Intent());
        EditText name = profile.findViewById(R.id.input_user_name_et);
        View affirm = profile.findViewById(R.id.affirm_input);

        // Whitespace only is rejected the same as an empty field.
        name.setText("  ");
        affirm.performClick();
        assertEquals(profile.getString(R.string.please_input_your_name), ShadowToast.getTextOfLatestToast());

        name.setText("Bob");
        affirm.performClick();
        // A name alone is still refused until a sex is picked.
        assertEquals(profile.getString(R.string.please_sel_sex), ShadowToast.getTextOfLatestToast());

        // Idling first lets any request the taps might have queued reach the server before
        // checking that nothing changed there.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server("/api/user/" + uId).contains("\"isFirstLogin\":1"));
        assertFalse(profile.isFinishing());

        // With the server stopped, the same valid form gets through to the network and fails; the
        // progress dialog must be closed and the screen left open so the user can tap again.
        backend.stop();
        profile.findViewById(R.id.womanLayout).performClick();
        affirm.performClick();
        waitFor(() -> profile.getString(R.string.net_connect).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(profile.isFinishing());
    }

    /** A sign-in the platform refuses (no device id) closes the spinner and stores no login. */
    @Test
    public void failedSignInStoresNoLogin() throws Exception {
        // Replaces the per-test value that startBackend stored; it has to be set before the home
        // screen starts.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "");
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.rightBt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(SelectLoginMethodDialogFragment.TAG);
        // This test takes the other login button of the same dialog.
        dialog.getDialog().findViewById(R.id.use_qq_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The latest dialog is the login's progress spinner, which its message confirms, and it
        // must be closed after the refusal.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.logining), shadowOf((ProgressDialog) spinner).getMessage());
        assertFalse(spinner.isShowing());
        assertFalse(new ConfigDao().load().isLogin());
        // No screen was started, so the profile screen is never reached.
        assertNull(next(main));
    }

    /** A 401 (the session ended on the server) reaches the screen as a toast; nothing changes. */
    @Test
    public void endedSessionIsToasted() throws Exception {
        // The user to be followed, created with its own session before the app signs in.
        Client bob = new Client("bob");
        signIn(start(MainActivity.class, new Intent()));
        // Ends the app's session on the server by replaying its cookies, while the local Config
        // still says signed in.
        assertEquals(200, withAppSession("POST", "/api/pub/logout"));
        UserMainPageActivity page = start(UserMainPageActivity.class, new Intent().putExtra("id", bob.uId));
        TextView follow = page.findViewById(R.id.person_attention_btn);
        // The follow button can be tapped only once the page has loaded the other user.
        waitFor(() -> follow.getVisibility() == View.VISIBLE && follow.isEnabled());

        follow.performClick();
        // Matched against the literal text rather than a resource string.
        waitFor(() -> "未登录或cookie失效请重新登陆".equals(ShadowToast.getTextOfLatestToast()));
        // Neither the button label nor the other user's favorites count may change after the
        // refusal.
        assertEquals(page.getString(R.string.not_attention), follow.getText().toString());
        assertTrue(server("/api/user/" + bob.uId).contains("\"favorites\":0"));
    }

    /** Job 7: logging out from Settings ends the session and returns to the home screen. */
    @Test
    public void logoutFromSettings() throws Exception {
        // Settings is opened signed out first, so the hidden logout row can be checked before
        // signIn makes it appear.
        SettingActivity setting = start(SettingActivity.class, new Intent());
        View logout = setting.findViewById(R.id.logout);
        assertEquals(View.GONE, logout.getVisibility());
        signIn(setting);
        // The row appears without restarting the screen, so Settings reacts to a login while it is
        // open.
        assertEquals(View.VISIBLE, logout.getVisibility());
        // The app's session is live on the server before logout.
        assertEquals(200, withAppSession("GET", "/api/me"));

        logout.performClick();
        // The wait covers the asynchronous logout; the row hides again once it is done.
        waitFor(() -> logout.getVisibility() == View.GONE);
        assertFalse(new ConfigDao().load().isLogin());
        assertEquals(MainActivity.class.getName(), next(setting).getComponent().getClassName());
        // The same cookies are now refused, so logout ended the session on the server as well as
        // locally.
        assertEquals(401, withAppSession("GET", "/api/me"));
    }

    /**
     * Job 8: About opens; with no newer build the update check says this is the latest version;
     * with a newer one it shows that build, and the next tap shows it again without a new check.
     */
    @Test
    public void aboutAndUpdateCheck() throws Exception {
        SettingActivity setting = start(SettingActivity.class, new Intent());
        setting.findViewById(R.id.about_baai_layout).performClick();
        AboutActivity about = open(next(setting));
        // Only the first two characters of the about text are expected as the title.
        assertEquals(about.getString(R.string.about_baai_text).substring(0, 2),
                ((TextView) about.findViewById(R.id.titleTv)).getText().toString());

        // The test controls the newest build through this property; once it is cleared the check
        // finds nothing newer and only shows a toast.
        System.clearProperty("baai.update.version");
        setting.findViewById(R.id.update_baai_layout).performClick();
        assertEquals(setting.getString(R.string.the_lastest), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The finally block clears the property even if an assertion fails, so later tests see no
        // newer build.
        System.setProperty("baai.update.version", "2");
        try {
            setting.findViewById(R.id.update_baai_layout).performClick();
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Version 2 is available."));
            ShadowDialog.getLatestDialog().dismiss();
            // The kept answer shows its dialog; it is not checked again.
            System.setProperty("baai.update.version", "1");
            // Checked again, a value of 1 would offer no update, so a dialog still naming version
            // 2 shows that the earlier answer was kept.
            setting.findViewById(R.id.update_baai_layout).performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Version 2 is available."));
        } finally {
            System.clearProperty("baai.update.version");
        }
    }

    /** What the server answers another client for the path. */
    private static String server(String path) throws Exception {
        // Each call signs in a new client, so reading never uses the app's session or any test
        // user's.
        return new Client("reader").call("GET", path, null);
    }

    /** Status of a request made with the app's own session cookie. */
    private static int withAppSession(String method, String path) throws Exception {
        // A plain connection outside the app's network layer, so only the copied cookies tie it to
        // the app's session.
        HttpURLConnection c = (HttpURLConnection) new URL(APIConstance.USE_HTTP_HOST + path).openConnection();
        c.setRequestMethod(method);
        // Each cookie goes as its own Cookie header, name and value only.
        for (Cookie cookie : Net.cookieStore().getCookies()) {
            c.addRequestProperty("Cookie", cookie.getName() + "=" + cookie.getValue());
        }
        // HttpURLConnection gives the code for error statuses without throwing, so a 401 comes
        // back as a value.
        return c.getResponseCode();
    }
}
