/*
 * Sends an empty POST to the logout endpoint and tells the callback only whether it worked; the
 * result is null either way. A failure whose throwable is an HttpResponseException with status 401
 * ends without calling the callback.
 */
package com.rensalix.baai.cmd;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.net.Net;

import org.apache.http.Header;

public class LogoutCmd extends RoboCmd<Void> {
    private static final String TAG = LogoutCmd.class.getSimpleName();

    public LogoutCmd(Context con) {
        super(con);
    }

    @Override
    public void exe(final Cb<Void> cb) {
        Net.client().post(APIConstance.USER_LOGOUT, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The Throwable overload of unAuth only checks for status 401; unlike the int
                // overload, it posts no NetEvent.
                if (unAuth(throwable)) return;
                Log.e(TAG, responseString, throwable);
                cb.done(throwable, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                cb.done(null, null);
            }
        });
    }
}
