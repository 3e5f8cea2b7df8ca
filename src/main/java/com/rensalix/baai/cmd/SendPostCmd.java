package com.rensalix.baai.cmd;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.net.Net;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/*发帖接口*/
public class SendPostCmd extends RoboCmd<String> {

    private static final String TAG = SendPostCmd.class.getSimpleName();
    private Context context;
    private int tp;  //帖子类型
    private String txt;  //帖子内容
    private String imgId;   //帖子图片id
    private String activityId;  //所属活动id
    private int character;  //头像id
    private int tool;  //装饰id


    public SendPostCmd(Context context, int tp, String txt, String imgId, String activityId, int character, int tool) {
        super(context);
        this.context = context;
        this.tp = tp;
        this.txt = txt;
        this.imgId = imgId;
        this.activityId = activityId;
        this.character = character;
        this.tool = tool;
    }


    @Override
    public void exe(final Cb<String> cb) {
        JSONObject jsonObject = new JSONObject();
        try {
            // "tp" is the only field always sent; every other field is added only when non-empty
            // or non-zero. For example, tp=2, txt="hi", no image, no activity, character 0 and
            // tool 5 send only tp, txt and tool.
            jsonObject.put("tp", tp);
            if (txt != null && !txt.isEmpty()) {
                Log.e(TAG, txt);
                jsonObject.put("txt", txt);
            }
            if (imgId != null && !imgId.isEmpty()) {
                jsonObject.put("img", imgId);
            }
            if (activityId != null && !activityId.isEmpty()) {
                jsonObject.put("activity", activityId);
            }
            // A zero character or tool id is treated as none and never sent.
            if (character != 0) {
                jsonObject.put("character", character);
            }
            if (tool != 0) {
                jsonObject.put("tool", tool);
            }

            StringEntity stringEntity = new StringEntity(jsonObject.toString(), "utf-8");

            // The post goes to the fixed MAIN_PAGE_POST URL; no id is substituted.
            Net.client().post(context, APIConstance.MAIN_PAGE_POST, stringEntity, "application/json", new TextHttpResponseHandler() {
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
