/*
 * Splash screen that waits one second, makes sure activities are stored locally, then opens the
 * launcher screen on first run or MainActivity afterwards. When no activities are stored, it
 * fetches them and starts the app in the callback whether or not the fetch failed. A boolean in
 * private SharedPreferences records whether the launcher has been shown.
 */
package com.rensalix.baai.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.rensalix.baai.R;
import com.rensalix.baai.cmd.Cmd;
import com.rensalix.baai.cmd.FetchActivityCmd;
import com.rensalix.baai.db.ActivityDao;
import com.rensalix.baai.vo.Activity;

import java.util.List;

public class SplashActivity extends BaseActivity {

    private static final String BAIAISHAREPRE = "baiai_sp";
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    boolean firstLogin;

    private Runnable mFinishRunnable = null;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        preferences = getSharedPreferences(BAIAISHAREPRE, MODE_PRIVATE);
        editor = preferences.edit();
        // Defaults to true when the key was never written, so the very first start goes to
        // LauncherActivity.
        firstLogin = preferences.getBoolean("firstLogin", true);
        mFinishRunnable = new Runnable() {
            @Override
            public void run() {
                ActivityDao activityDao = new ActivityDao();
                List<Activity> activities = activityDao.loadActivities();
                // Only a null list triggers a fetch; an empty non-null list starts the app at
                // once.
                if (activities != null) {
                    startApp();
                } else {
                    new FetchActivityCmd(SplashActivity.this, true).exe(new Cmd.Cb<List<Activity>>() {
                        @Override
                        public void done(Throwable e, List<Activity> o) {
                            startApp();
                        }
                    });
                }
            }
        };
        mHandler.postDelayed(mFinishRunnable, 1000);
    }

    private void startApp() {
        if (firstLogin) {
            startActivity(new Intent(getApplicationContext(), LauncherActivity.class));
            // Cleared after the launcher starts so later starts go to MainActivity; commit writes
            // synchronously.
            editor.putBoolean("firstLogin", false);
            editor.commit();
        } else {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
        }
        finish();
        // Set right after finish so the fade replaces the default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left before its delay starts nothing afterwards.
        mHandler.removeCallbacks(mFinishRunnable);
    }
    
}
