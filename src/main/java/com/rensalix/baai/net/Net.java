/*
 * Holds one AsyncHttpClient shared by the whole app. init must run first: it attaches a
 * PersistentCookieStore, so cookies outlast app restarts, and adds a "page-ua" header that goes
 * with each request. The other helpers read the cookies back, sort HTTP errors by status code and
 * turn a Throwable into text for the user.
 */
package com.rensalix.baai.net;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.rensalix.baai.BaAiApp;
import com.rensalix.baai.R;

import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpResponseException;
import org.apache.http.cookie.Cookie;

public class Net {

    private static AsyncHttpClient client = new AsyncHttpClient();

    private static CookieStore cookieStore;

    public static void init(Application app) {
        cookieStore = new PersistentCookieStore(app);
        client.setCookieStore(cookieStore);

        client.addHeader("page-ua", ua());
    }
    
    /**
     * cookieStore is null until init runs. Cookies are joined as name=value pairs, as a Cookie
     * header carries them.
     */
    public static String getCookieStr(){
    	List<Cookie> cookies = cookieStore.getCookies();
    	StringBuilder sb = new StringBuilder();
    	// With cookies a=1 and b=2 the result is "a=1; b=2"; with no cookies it is an empty
    	// string.
    	for(Cookie cookie : cookies){
    		if (sb.length() > 0) {
    			sb.append("; ");
    		}
    		sb.append(cookie.getName()).append('=').append(cookie.getValue());
    	}
    	return sb.toString();
    }

    private static String ua() {
        PackageInfo pInfo;
        try {
            // Failing to find the app's own package is treated as impossible and rethrown as an
            // unchecked exception.
            pInfo = BaAiApp.context.getPackageManager().getPackageInfo(BaAiApp.context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        // The fields are joined by "|": for example, maker, model, Android release "10" and
        // versionCode 42 give "maker|model|10|42".
        return String.format("%s|%s|%s|%d", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, pInfo.versionCode);
    }

    public static AsyncHttpClient client() {
        return client;
    }

    public static CookieStore cookieStore() {
        return cookieStore;
    }

    public static final boolean isNotFound(Throwable e) {
        // Only an HttpResponseException with status 404 counts; other exception types return
        // false.
        return (e != null && e instanceof HttpResponseException && ((HttpResponseException) e).getStatusCode() == 404);
    }
    
    public static final boolean isUnauthorized(Throwable e){
    	return (e != null && e instanceof HttpResponseException && ((HttpResponseException) e).getStatusCode() == 401);
    }

    public static String getThrowableMessage(Throwable e) {
        if (e == null) {
            return "";
        }

        String error = e.getMessage();
        // A missing or blank message is replaced by the net_not_available string, so the user
        // always sees a reason.
        if (error == null || error.trim().isEmpty()) {
            error = BaAiApp.context.getString(R.string.net_not_available);
        }

        return error;
    }
}
