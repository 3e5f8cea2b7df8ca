package com.rensalix.baai.cmd;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.net.Net;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看未读消息
 */
public class UnreadCmd extends RoboCmd<HashMap<Object, Integer>> {

    private static final String TAG = UnreadCmd.class.getSimpleName();

    public UnreadCmd(Context context) {
        super(context);
    }

    @Override
    public void exe(final Cb<HashMap<Object, Integer>> cb) {
        try {
            // Unlike the other commands, failures here skip the unAuth check, so every failure
            // reaches cb.
            Net.client().get(APIConstance.UN_READ_NUM, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    Log.e(TAG, s, throwable);
                    cb.done(throwable, null);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Log.e(TAG, "s==" + s);
                    if (!s.isEmpty()) {
                        HashMap<Object, Integer> map = new HashMap<>();
                        int total = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // The server key "cmt" is stored as "baCount" and "like" as
                            // "likeCount"; a missing key reads as 0 through optInt.
                            map.put("baCount", jsonObject.optInt("cmt"));
                            map.put("likeCount", jsonObject.optInt("like"));
                            total = jsonObject.optInt("cmt") + jsonObject.optInt("like");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            cb.done(e, null);
                            return;
                        }

                        cb.done(null, map);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
