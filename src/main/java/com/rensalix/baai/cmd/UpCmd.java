package com.rensalix.baai.cmd;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.net.Net;

import java.io.FileInputStream;

import org.apache.http.Header;

/*单张图片上传命令*/
public class UpCmd extends RoboCmd<String>{

    private static final String TAG = UpCmd.class.getSimpleName();
    private String path;    //图片路径

    public UpCmd(Context context,String path) {
        super(context);
        this.path = path;
    }

    /**
     * A null path throws before the try block, so the caller sees it rather than cb.
     */
    @Override
    public void exe(final Cmd.Cb<String> cb) {
        Log.e(TAG, "UP PAHT " + path);
        // The upload name is the last path segment, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg"; a
        // path without "/" is used whole.
        String[] strings = path.split("/");
        String fileName = strings[strings.length - 1];
        RequestParams params = new RequestParams();
        try {
            params.put("bin", new FileInputStream(path), fileName);
            Net.client().post(APIConstance.PUB_PICTURE, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    if (!unAuth(i)) {
                        cb.done(throwable, null);
                    }
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    cb.done(null, s);
                }
            });
        }catch (Exception e){
            // Errors from opening the file reach cb, unlike the other commands, which only print
            // them.
            cb.done(e,null);
        }
    }
}
