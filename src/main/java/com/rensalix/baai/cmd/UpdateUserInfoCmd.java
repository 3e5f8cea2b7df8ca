package com.rensalix.baai.cmd;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.db.ConfigDao;
import com.rensalix.baai.net.Net;
import com.rensalix.baai.vo.Config;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/*编辑个人信息接口*/
public class UpdateUserInfoCmd extends RoboCmd<Integer> {

    private static final String TAG = UpdateUserInfoCmd.class.getSimpleName();
    private Context context;
    int sex;
    String userName;

    public UpdateUserInfoCmd(Context context, int sex, String userName) {
        super(context);
        this.context = context;
        this.sex = sex;
        this.userName = userName;
    }

    @Override
    public void exe(final Cb<Integer> cb) {

        try {
            JSONObject jsonObject = new JSONObject();
            // Name and sex are always sent, unlike the optional fields of the post commands.
            jsonObject.put("name", userName);
            jsonObject.put("sex", sex);
            StringEntity stringEntity = new StringEntity(jsonObject.toString(), "utf-8");

            Log.e(TAG, "name" + userName + "  sex" + sex);
            Net.client().post(context, APIConstance.UPDATE_USER_INFO, stringEntity, "application/json", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    // Failures bypass unAuth and always reach cb.
                    Log.e(TAG, s, throwable);
                    cb.done(throwable, null);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {

                    // On success the saved Config is updated to the values just sent.
                    ConfigDao configDao = new ConfigDao();
                    Config config = configDao.load();
                    // The login flag is set only when getIsFirstLogin() is 0; otherwise it stays
                    // as loaded.
                    if(config.getIsFirstLogin() ==0){
                        config.setLogin(true);
                    }
                    config.setUserName(userName);
                    config.setSex(sex);
                    configDao.save(config);

                     // cb receives the HTTP status code, not the response body.
                     cb.done(null, i);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
