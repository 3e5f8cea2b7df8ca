package com.rensalix.baai.cmd;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.net.Net;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 发评论接口
 */
public class SendCmtCmd extends RoboCmd<String> {

    private static final String TAG = SendCmtCmd.class.getSimpleName();
    private Context context;
    private String postId;  //帖子id
    private String txt; //评论内容
    private int tool;   //道具id

    public SendCmtCmd(Context context, String postId, String txt, int tool) {
        super(context);
        this.context = context;
        this.postId = postId;
        this.txt = txt;
        this.tool = tool;
    }

    /**
     * Sends the comment as a UTF-8 JSON body; empty text and a zero tool are left out, so with
     * neither the body is just "{}".
     */
    @Override
    public void exe(final Cb<String> cb) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (txt != null && !txt.isEmpty()) {
                Log.e(TAG, txt);
                jsonObject.put("txt", txt);
            }
            // Zero means no item chosen and keeps "tool" out of the body.
            if (tool != 0) {
                jsonObject.put("tool", tool);
            }

            StringEntity stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
            // postId fills the placeholder in the POST_CMT pattern to form the comment URL.
            String url = String.format(APIConstance.POST_CMT, postId);
            Net.client().post(context, url, stringEntity, "application/json", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
                    // When unAuth accepts the status, cb is not called from here.
                    if (!unAuth(statusCode)) {
                        System.out.println("FFFFFFFFFFFFFFFFFFF =" + statusCode + "  =" + responseString);
                        cb.done(throwable, null);
                    }
                }

                @Override
                public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
                    System.out.println("SSSSSSSSSSSSSSSSSSSS =" + statusCode + "  =" + responseString);

                    cb.done(null, responseString);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
