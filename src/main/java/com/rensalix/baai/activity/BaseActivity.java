/*
 * Shared base for the app's screens. onCreate builds the data-access objects, a callback that
 * forwards progress-dialog requests back to this activity, and a toast helper. Subclasses then
 * call customSetContentView, which also creates the title bar. Between onResume and onPause the
 * activity is registered on the default EventBus, so login and network events arriving in that
 * window open or close the single progress dialog and show toasts. onPause also closes the dialog,
 * unregisters and commits the database, while doLogout clears login state in the background before
 * posting a logout event.
 */
package com.rensalix.baai.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.mrocker.push.PushManager;
import com.rensalix.baai.BaAiApp;
import com.rensalix.baai.R;
import com.rensalix.baai.cmd.PushReceiver;
import com.rensalix.baai.db.ActivityDao;
import com.rensalix.baai.db.ConfigDao;
import com.rensalix.baai.db.Db;
import com.rensalix.baai.db.LoadDao;
import com.rensalix.baai.db.PostDao;
import com.rensalix.baai.event.LoginEvent;
import com.rensalix.baai.event.NetEvent;
import com.rensalix.baai.utils.BaAiCfg;
import com.rensalix.baai.vo.Config;
import com.rensalix.baai.widgets.TitleBar;

import de.greenrobot.event.EventBus;

/**
 * 所有Activity的基类 能处理一些公用的东西
 */
public class BaseActivity extends FragmentActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Ten minutes in milliseconds (10 * 60 * 1000 = 600000). checkUpdate skips the update call
     * until this much time has passed since the app-wide last check time.
     */
    protected static final int CHECK_APP_UPDATE_INTERVAL = 10 * 60 * 1000;

    /**
     * Passed to startProgressBarAllowCancel; doCancel runs after the dialog has been dismissed by
     * a user cancel.
     */
    public static interface ProgressBarCancelCallBack {
        public void doCancel();
    }

    /**
     * Lets helpers reach this activity's context, resources and progress dialog without knowing
     * the subclass. The anonymous implementation built in onCreate forwards each method to this
     * activity.
     */
    public static interface ActivityCallBack {
        public Context getActivityContext();

        public Resources getActivityRes();

        public BaseActivity getBaseActivity();

        public void startProgressBar(String mess);

        public void startProgressBar(int meess);

        public void closeProgressBar();
    }

    /**
     * Created in initVariable, which runs inside super.onCreate, so subclasses can use these right
     * after calling it.
     */
    protected ConfigDao configDao;
    protected ActivityDao activityDao;
    protected PostDao postDao;
    protected LoadDao loadDao;

    /**
     * Holds only the latest dialog. Each startProgressBar variant replaces the reference, so
     * closeProgressBar dismisses only the most recent one.
     */
    protected ProgressDialog progressDialog;

    /**
     * Read by onBackPressed: while true, back only hides the keyboard instead of finishing with
     * animation.
     */
    public boolean isKeyBoardVisible;

    // 标题栏
    protected TitleBar titleBar;

    /**
     * The default bus. This activity is registered only between onResume and onPause, so its
     * onEventMainThread handlers receive nothing while it is paused.
     */
    protected EventBus bus = EventBus.getDefault();

    //action callback
    protected ActivityCallBack defaultCallback;

    //util toast
    public class UtilsToast {

        public void show(int txtResId, int length) {
            Toast.makeText(defaultCallback.getActivityContext(), txtResId, length).show();
        }

        public void show(String txt, int length) {
            Toast.makeText(defaultCallback.getActivityContext(), txt, length).show();
        }

        public void show(int txtResId) {
            show(txtResId, Toast.LENGTH_LONG);
        }

        public void show(String txt) {
            show(txt, Toast.LENGTH_LONG);
        }
    }

    public UtilsToast utilToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DAOs are created before the callback and the toast helper exist.
        initVariable();
        defaultCallback = new ActivityCallBack() {

            @Override
            public Context getActivityContext() {
                return BaseActivity.this;
            }

            @Override
            public Resources getActivityRes() {
                return getResources();
            }

            @Override
            public BaseActivity getBaseActivity() {
                return BaseActivity.this;
            }

            @Override
            public void startProgressBar(String mess) {
                BaseActivity.this.startProgressBar(mess);
            }

            @Override
            public void startProgressBar(int mess) {
                BaseActivity.this.startProgressBar(mess);
            }

            @Override
            public void closeProgressBar() {
                BaseActivity.this.closeProgressBar();
            }
        };

        // utilToast is null until here; requestFailed and the NetEvent handler depend on it.
        utilToast = new UtilsToast();
    }

    public void initVariable() {
        configDao = new ConfigDao();
        activityDao = new ActivityDao();
        postDao = new PostDao();
        loadDao = new LoadDao();
    }

    /**
     * 使用自定义的界面设置功能, 与setContentView 用法一致
     *
     * @param layoutResID
     * @return 返回原始的根布局对象
     */
    protected View customSetContentView(int layoutResID, int bgId) {
        final View actRootView = this.getLayoutInflater().inflate(layoutResID, null);
        // bgId is a color resource id; it is resolved to a color before being applied to the
        // inflated root.
        actRootView.setBackgroundColor(getResources().getColor(bgId));
        this.setContentView(actRootView);

        // titleBar stays null until this runs, so subclasses must call customSetContentView before
        // touching titleBar, as CmtActivity.initView does.
        titleBar = new TitleBar(this);
        return actRootView;
    }

    protected View customSetContentView(int layoutResID) {
        // The default background is R.color.sides_color.
        return customSetContentView(layoutResID, R.color.sides_color);
    }

    /**
     * Unchecked cast to whatever type the caller assigns to; a wrong view type fails with
     * ClassCastException at that assignment.
     */
    protected <T extends View> T findById(int id) {
        return (T) findViewById(id);
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "on destory");
        // Dismisses any dialog still showing before the activity is torn down, and drops the
        // reference.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    public ActivityCallBack getDefaultCallback() {
        return defaultCallback;
    }

    public EventBus getEventBus() {
        return bus;
    }

    /**
     * Unlike the other variants, this dialog is cancelable. Its cancel listener dismisses the
     * dialog, then calls cancelCallBack, which must be non-null.
     */
    public void startProgressBarAllowCancel(int msgResId, final ProgressBarCancelCallBack cancelCallBack) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(msgResId));
        progressDialog.show();
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                cancelCallBack.doCancel();
            }
        });
    }

    /**
     * 开始一个进度条
     *
     * @param msgResId
     */
    public void startProgressBar(int msgResId) {
        // Not cancelable, so it stays until closeProgressBar runs, either directly or from onPause
        // or an event handler, or until onDestroy.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(msgResId));
        progressDialog.show();
        progressDialog.setCancelable(false);
    }

    public void startProgressBar(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
        progressDialog.show();
        progressDialog.setCancelable(false);
    }

    /**
     * 关闭进度条
     */
    public synchronized void closeProgressBar() {
        // Dismisses the dialog but keeps the reference, so a second call only dismisses the same
        // dialog again.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PushManager.onResume(this);
        // Registration here pairs with unregister in onPause, keeping one registration per visible
        // period.
        bus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PushManager.onPause(this);
        // Closes any dialog so none outlives the foreground period, then unregisters and calls
        // Db.commit.
        closeProgressBar();
        bus.unregister(this);
        Db.commit();
    }

    protected void checkUpdate() {
        checkUpdate(false);
    }

    protected void checkUpdate(boolean force) {
        // Example: if the last check was at 0 and now is 599999 ms, the difference is below 600000
        // and nothing happens. At 600000 the new time is stored before the update call, so further
        // calls within ten minutes skip it. force bypasses the interval entirely.
        if (force || (System.currentTimeMillis() - BaAiApp.getInstance().lastCheckAppUpdateTime) >= CHECK_APP_UPDATE_INTERVAL) {
            BaAiApp.getInstance().lastCheckAppUpdateTime = System.currentTimeMillis();
            PushManager.update(this, false);
        }
    }

    public void onEventMainThread(LoginEvent e) {
        int flag = e.getFlag();
        // Flag 1 opens a non-cancelable spinner with the logining text. LOGIN_COMPLETE and
        // LOGIN_FAIL both close it. Any other flag is ignored.
        switch (flag) {
            case 1:
                this.startProgressBar(R.string.logining);
                break;
            case BaAiCfg.LOGIN_COMPLETE:
                this.closeProgressBar();
                break;
            case BaAiCfg.LOGIN_FAIL:
                this.closeProgressBar();
                break;
        }
    }

    public void onEventMainThread(NetEvent e) {
        // Every network event closes the progress dialog first, then shows the event's text as a
        // long toast.
        closeProgressBar();
        utilToast.show(e.getTxt(), Toast.LENGTH_LONG);
    }

    /**
     * 带动画启动
     *
     * @param it
     */
    public void startActivityForResultWithAnimation(Intent it, int requestCode) {
        // The new screen slides in from the right while this one slides out to the left;
        // finishWithAnimation uses the reverse pair.
        startActivityForResult(it, requestCode);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    public void startActivityWithAnimation(Intent it) {
        startActivity(it);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    public void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    protected void doLogout() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // Runs off the main thread with its own ConfigDao rather than the field. It marks
                // the user logged out, drops the icon and saves.
                ConfigDao configDao = new ConfigDao();
                Config config = configDao.load();
                config.setLogin(false);
                config.setUserIcon(null);
                configDao.save(config);

                // Clears five preference files, indices 0 through 4 inclusive, each named by
                // BaAiCfg.setNoticeType(i). The blocking commit runs on the background thread.
                for (int i = 0; i <= 4; i++) {
                    SharedPreferences pref = getSharedPreferences(BaAiCfg.setNoticeType(i), Context.MODE_PRIVATE);
                    pref.edit().clear().commit();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Back on the main thread, notifications are cleared, any dialog is closed, and
                // LOGOUT is posted so registered screens react.
                PushReceiver.clearNotification(BaseActivity.this);
                closeProgressBar();
                bus.post(new LoginEvent(BaAiCfg.LOGOUT));
            }
        }.execute();

    }

    @Override
    public void onBackPressed() {
        // While the keyboard flag is set, back only hides the keyboard; the activity finishes on a
        // later press, once the flag is false.
        if (isKeyBoardVisible) {
            hideInputMethod();
        } else {
            finishWithAnimation();
        }
    }

    /**
     * 收起键盘
     */
    public void hideInputMethod() {
        InputMethodManager iimm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so this works whichever view has focus.
        // HIDE_NOT_ALWAYS leaves the keyboard up if it was explicitly forced open.
        iimm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 切换输入法软键盘
     */
    public void switchInputMethod() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //提示网络请求失败
    public void requestFailed() {
        // Shows a fixed long toast; it needs utilToast, so it works only after onCreate.
        utilToast.show("Request Failed");
    }

}
