/*
 * Collects a display name and a sex after login and sends them to the server, keeping the user
 * here until the update succeeds. initView binds the views, and initListener wires the two sex
 * toggles and the submit button. Submit checks the input and then runs UpdateUserInfoCmd. The
 * command's outcome becomes a LoginEvent posted on the default EventBus, and onEventMainThread
 * receives it on the UI thread to close the progress bar and then either finish or show a network
 * message. The Back key is intercepted, so that key cannot leave the screen.
 */
package com.rensalix.baai.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensalix.baai.R;
import com.rensalix.baai.cmd.Cmd;
import com.rensalix.baai.cmd.UpdateUserInfoCmd;
import com.rensalix.baai.event.LoginEvent;
import com.rensalix.baai.utils.BaAiCfg;

import de.greenrobot.event.EventBus;

/**
 * 类：LoginSuccessActivity
 * 功能：用户登录成功后填写个人信息
 */
public class LoginSuccessActivity extends BaseActivity {
    /**
     * Log tag for the messages this screen writes while submitting.
     */
    private String TAG = LoginSuccessActivity.class.getSimpleName();

    private RelativeLayout manLayout,womanLayout;

    private TextView manTv, womanTv, affirmTv;

    private ImageView manIv,womanIv;

    private EditText usernameEt;

    /**
     * -1 means no sex is chosen yet; the two layouts set 1 for man and 0 for woman, as
     * SelectRoleActivity reads it. Submit refuses while the value is still -1.
     */
    int sex = -1;

    /**
     * The result is posted to this bus rather than handled in the command callback, so
     * onEventMainThread can update the UI on the main thread.
     */
    EventBus bus = EventBus.getDefault();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customSetContentView(R.layout.input_user_info);
        initView();
        initListener();
    }

    public void initView(){
        // Sets the title text only; the empty string and the two 0 arguments leave the other
        // title-bar slots unset.
        titleBar.setTitleAppearance(getString(R.string.login_title), "", 0, 0);
        usernameEt  = (EditText) findViewById(R.id.input_user_name_et);
        manLayout   = (RelativeLayout) findViewById(R.id.manLayout);
        manTv       = (TextView) findViewById(R.id.manTV);
        manIv       = (ImageView) findViewById(R.id.manIV);
        womanLayout = (RelativeLayout) findViewById(R.id.womanLayout);
        womanTv     = (TextView) findViewById(R.id.womanTV);
        womanIv     = (ImageView) findViewById(R.id.womanIV);
        affirmTv    = (TextView) findViewById(R.id.affirm_input);
    }

    /**
     * 信息填写成功后的回调
     */
    @Override
    public void onEventMainThread(LoginEvent loginEvent) {
        // Only flag 4, posted below after a successful update, closes this screen. The 6 posted
        // on failure closes the progress bar and tells of the failure, so the user can retry.
        if (loginEvent.getFlag() == BaAiCfg.LOGIN_COMPLETE) {
            Log.e(TAG, "LOGIN_COMPLETE");
            closeProgressBar();
            finishWithAnimation();
        } else if (loginEvent.getFlag() == BaAiCfg.LOGIN_FAIL) {
            closeProgressBar();
            utilToast.show(R.string.net_connect);
        }
    }

    /**
     * The two sex layouts act as a radio pair. Each click sets sex and swaps visibility: the
     * chosen side shows the "selected" text and hides its icon, and the other side shows its icon
     * and hides its text. Clicking the same side again gives the same state.
     */
    public void initListener(){
        manLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = 1;
                manTv.setVisibility(View.VISIBLE);
                manTv.setText(R.string.select_succeed);
                manIv.setVisibility(View.GONE);
                womanIv.setVisibility(View.VISIBLE);
                womanTv.setVisibility(View.GONE);
            }
        });
        womanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = 0;
                womanTv.setVisibility(View.VISIBLE);
                womanTv.setText(R.string.select_succeed);
                womanIv.setVisibility(View.GONE);
                manIv.setVisibility(View.VISIBLE);
                manTv.setVisibility(View.GONE);
            }
        });


        affirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is checked before the sex. For example, "  " with sex -1 shows only the
                // name prompt. The untrimmed text is what gets sent.
                final String username = usernameEt.getText().toString();
                if (username.trim().isEmpty()) {
                    utilToast.show(R.string.please_input_your_name);
                } else if (sex == -1) {
                    utilToast.show(R.string.please_sel_sex);
                } else {
                    // The bar stays up until a LoginEvent arrives, and each branch of done below
                    // posts one.
                    startProgressBar(R.string.logining);
                    /**
                     * 完善个人信息并获得个人用户信息
                     */
                    new UpdateUserInfoCmd(LoginSuccessActivity.this, sex, username).exe(new Cmd.Cb<Integer>() {

                        @Override
                        public void done(Throwable error, Integer flag) {
                            Log.e(TAG, "e==" + error);
                            // Success is judged only by a null error; the Integer result is not
                            // read.
                            if (error == null) {
                                Log.e(TAG, "loginEvent");
                                bus.post(new LoginEvent(BaAiCfg.LOGIN_COMPLETE));
                            } else {
                                bus.post(new LoginEvent(BaAiCfg.LOGIN_FAIL));
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming Back (returning true) and showing a prompt to complete the personal info keeps
        // this screen open until submission; other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            utilToast.show("请完善个人信息");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
