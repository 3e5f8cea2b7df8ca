/*
 * Logs a user in by POSTing a JSON body with id, source, name and img to the login endpoint. On
 * success the body is parsed into a User, and its fields are copied into a new Config marked as
 * logged in. Both objects are then saved through their DAOs before the callback receives the
 * Config. An empty body or an HTTP failure reaches the callback as an error with a null Config.
 */
package com.rensalix.baai.cmd;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.db.ConfigDao;
import com.rensalix.baai.db.UserDao;
import com.rensalix.baai.net.Net;
import com.rensalix.baai.utils.JsonUtils;
import com.rensalix.baai.vo.Config;
import com.rensalix.baai.vo.User;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class LoginCmd extends RoboCmd<Config> {
    private static final String TAG = LoginCmd.class.getSimpleName();
    String id;
    int source;
    String name;
    String img;
    /**
     * Both DAOs are created once in the constructor and used later from the response handler.
     */
    UserDao mUserDao;
    ConfigDao mConfigDao;
    /**
     * The Context is kept here as well, because the post overload that sends an entity needs one
     * and RoboCmd's copy is private.
     */
    private Context context;

    public LoginCmd(Context context, String id, int source, String name, String img) {
        super(context);
        this.context = context;
        this.id = id;
        this.source = source;
        this.name = name;
        this.img = img;
        Log.e(TAG, "context"+context);
        mUserDao = new UserDao();
        mConfigDao = new ConfigDao();
    }


    @Override
    public void exe(final Cb<Config> cb) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id",id);
            jsonObject.put("source",source);
            jsonObject.put("name",name);
            jsonObject.put("img",img);
            // The JSON is encoded as UTF-8 so non-ASCII names survive. The "application/json"
            // content type is passed separately to post.
            StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");
            Net.client().post(context, APIConstance.USER_LOGIN,entity,  "application/json", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.e(TAG, responseString, throwable);
                    cb.done(throwable, null);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // An empty body is an error for the callback.
                    if(responseString.isEmpty()) {
                        cb.done(new Exception("empty body"), null);
                        return;
                    }
                    User u = JsonUtils.parseUserFromStr(responseString);
                    // The Config is built fresh, not loaded, so any field not copied below keeps
                    // whatever a new Config holds.
                    Config cfg = new Config();
                    cfg.setLogin(true);
                    cfg.setIsFirstLogin(u.getIsFirstLogin());
                    cfg.setuId(u.getuId());
                    cfg.setUserName(u.getUserName());
                    cfg.setUserType(u.getUserType());
                    cfg.setSource(u.getSource());
                    cfg.setUserCreateTime(u.getUserCreateTime());
                    cfg.setUserIcon(u.getUserIcon());
                    cfg.setFavorites(u.getFavorites());
                    cfg.setFavoriteStatus(u.getFavoriteStatus());
                    Log.e(TAG,"user.getIsFirstLogin()"+u.getIsFirstLogin());
                    // The User is saved before the Config, and the callback runs only after both
                    // saves.
                    mUserDao.saveUser(u);
                    mConfigDao.save(cfg);
                    cb.done(null, cfg);
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }

    }
}
