/*
 * Settings screen that opens the navigation drawer from the title bar, opens the about screen,
 * checks for app updates through the Umeng update agent and logs the user out. onCreate builds the
 * layout, then initView sets up the title bar, looks up the views, fills both action rows,
 * attaches the drawer fragment, sets the logout button's visibility and adds the click handlers.
 * Update checking keeps two pieces of state, an in-flight flag and the last response that reported
 * an update. A tap on the update row therefore does nothing, shows the stored dialog or starts a
 * new check. Every LoginEvent refreshes the logout button afterwards.
 */
package com.rensalix.baai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensalix.baai.R;
import com.rensalix.baai.cmd.Cmd;
import com.rensalix.baai.cmd.LogoutCmd;
import com.rensalix.baai.event.LoginEvent;
import com.rensalix.baai.fragment.NavigationDrawerFragment;
import com.rensalix.baai.utils.BaAiCfg;
import com.rensalix.baai.vo.Config;
import com.rensalix.baai.widgets.TitleBar;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingActivity extends BaseActivity implements TitleBar.TitleActionListener {

    /**
     * Response from the last check that reported an update. It is null before any check and after
     * a check that found none or failed, so the next tap checks again.
     */
    private UpdateResponse mUpdateInfo;
    /**
     * True from the start of checkUpdated until the listener answers; taps on the update row are
     * ignored meanwhile.
     */
    private boolean mCheckingUpdate;

    private LinearLayout aboutBaaiLayout;
    private LinearLayout updateBaaiLayout;
    private TextView logout;
    private DrawerLayout drawerLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customSetContentView(R.layout.setting_activity_layout, R.color.sides_color);
        initView();
    }

    public void initView() {
        titleBar.setTitleAppearance("", getString(R.string.user_setting_text), R.drawable.sides, 0);
        titleBar.setTitleActionListener(this);

        // Must run first: the calls after it use the views it looks up and would throw
        // NullPointerException without them.
        initVariables();
        initActionItems();
        initDrawerLayout();
        initLogoutButton();
        initListener();
    }


    @Override
    public void onEventMainThread(LoginEvent event) {
        int flag = event.getFlag();
        // Flag 1 shows a progress bar, LOGIN_COMPLETE hides it and LOGOUT sends the user to
        // MainActivity. Other flags reach only the button refresh below.
        switch (flag) {
            case 1:
                startProgressBar("正在登录");
                break;
            case BaAiCfg.LOGIN_COMPLETE:
                closeProgressBar();
                break;
            case BaAiCfg.LOGOUT:
                startActivityWithAnimation(new Intent(getApplicationContext(), MainActivity.class));
                break;
            default:
                break;
        }

        // Runs for every flag, so the logout button follows the stored login state after each
        // event.
        initLogoutButton();
    }


    public void initLogoutButton() {
        // Loads the Config through configDao on each call rather than keeping it in a field, so
        // the button tracks the latest saved login state.
        Config c = configDao.load();
        if (c.isLogin()) {
            logout.setVisibility(View.VISIBLE);
        } else {
            logout.setVisibility(View.GONE);
        }
    }

    private void initVariables() {
        aboutBaaiLayout = (LinearLayout) findViewById(R.id.about_baai_layout);
        updateBaaiLayout = (LinearLayout) findViewById(R.id.update_baai_layout);
        logout = (TextView) findViewById(R.id.logout);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    private void initActionItems() {
        setActionItem(aboutBaaiLayout, R.drawable.about_baai_icon2, R.string.about_baai_text);
        setActionItem(updateBaaiLayout, R.drawable.update_baai_icon, R.string.update_baai_text);
    }

    /**
     * Both rows share one item layout, so the icon and title are found by the same ids inside each
     * row view.
     */
    private void setActionItem(View view, int iconRes, int title) {
        ImageView settingIv = (ImageView) view.findViewById(R.id.iv);
        TextView titleTv = (TextView) view.findViewById(R.id.tv);
        settingIv.setImageResource(iconRes);
        titleTv.setText(title);
    }

    public void initDrawerLayout() {
        // The drawer fragment is declared in the layout; setUp binds it to this screen's
        // DrawerLayout, which the LEFT title action opens.
        NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout);
    }

    @Override
    public void doTitleAction(View view, TitleBar.BT_SOURCE source) {
        switch (source) {
            case LEFT:
                drawerLayout.openDrawer(Gravity.START);
                break;
            default:
                break;
        }
    }

    public void initListener() {
        aboutBaaiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivityWithAnimation(new Intent(getApplicationContext(), AboutActivity.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        updateBaaiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A check in flight ignores the tap, a stored update response shows its dialog at
                // once, and otherwise a new check starts.
                if (!mCheckingUpdate) {
                    if (mUpdateInfo != null) {
                        UmengUpdateAgent.showUpdateDialog(SettingActivity.this, mUpdateInfo);
                    } else {
                        checkUpdated();
                    }
                }
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProgressBar(R.string.logout_text);
                // The callback ignores both the error and the result, so doLogout runs whether or
                // not the logout command succeeded.
                new LogoutCmd(SettingActivity.this).exe(new Cmd.Cb() {
                    @Override
                    public void done(Throwable e, Object o) {
                        doLogout();
                    }
                });
            }
        });
    }

    private void checkUpdated() {
        mCheckingUpdate = true;
        startProgressBar(R.string.checking_update);
        // Auto popup lets the agent show its own dialog when it finds an update; turning off
        // wifi-only lets the check run on mobile data too.
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // Every status resets the in-flight flag and closes the progress bar first. Statuses
        // outside 0 to 3 leave mUpdateInfo as it was.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                mCheckingUpdate = false;
                closeProgressBar();
                switch (updateStatus) {
                    case 0: // has update
                        mUpdateInfo = updateInfo;
                        break;
                    case 1: // has no update
                        mUpdateInfo = null;
                        utilToast.show(R.string.the_lastest);
                        break;
                    case 2: // none wifi
                    case 3: // time out
                        mUpdateInfo = null;
                        utilToast.show(R.string.net_connect);
                        break;
                }
            }
        });
        // Starts the check; the answer arrives in the listener set above.
        UmengUpdateAgent.forceUpdate(this);
    }

}
