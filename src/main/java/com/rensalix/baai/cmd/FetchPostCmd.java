/*
 * Fetches one post by id from the POST_DETAIL URL and returns a map holding the parsed Post under
 * "post" and the parsed user list under "users". The body is read as a JSON object, and each part
 * is turned back into a string and handed to JsonUtils. Any exception in that step reaches cb as
 * the error with a null map. Request failures reach cb unless unAuth returns true for the status.
 */
package com.rensalix.baai.cmd;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.net.Net;
import com.rensalix.baai.utils.JsonUtils;
import com.rensalix.baai.vo.Post;
import com.rensalix.baai.vo.User;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class FetchPostCmd extends RoboCmd<Map<String,Object>> {

    private static final String TAG = FetchPostCmd.class.getSimpleName();
    private Context context;
    private String postId;

    public FetchPostCmd(Context context, String postId) {
        super(context);
        this.context = context;
        this.postId = postId;
    }

    @Override
    public void exe(final Cb<Map<String,Object>> cb) {

        String url = String.format(APIConstance.POST_DETAIL, postId);
        Net.client().get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (!unAuth(i)) {
                    Log.e(TAG, "comment fail, " + s, throwable);
                    cb.done(throwable, null);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {

                // Hashtable rejects null values, so a null Post or user list from JsonUtils throws
                // NullPointerException on put, and the catch hands that to cb.
                Map<String,Object> map=new Hashtable<>();
                try {
                    // The body must be an object holding a post object and a users array. If
                    // either is missing, optJSONObject or optJSONArray returns null and toString
                    // throws, and cb gets that error.
                    JSONObject obj = new JSONObject(s);
                    Post p=JsonUtils.parsePostFromStr(obj.optJSONObject("post").toString());
                    List<User> users=JsonUtils.parseUserListFromStr(obj.optJSONArray("users").toString());
                    map.put("post",p);
                    map.put("users",users);
                } catch (Exception e) {
                    e.printStackTrace();
                    cb.done(e, null);
                    return;
                }
                // This line is reached only after both entries were stored.
                cb.done(null, map);
            }


        });
    }
}
