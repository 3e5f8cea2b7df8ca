/*
 * Builds the drawer menu and keeps it matched to the sign-in state stored through ConfigDao.
 * refresh reads the stored Config and fills the header and the notice badge, asking UnreadCmd for
 * counts when signed in. It runs when the view is made, when the drawer opens, and on every
 * LoginEvent and CLearUnreadEvent. Taps close the drawer, then start the chosen screen or show the
 * sign-in dialog for rows that need a user. setUp must run before any row is tapped.
 */
package com.rensalix.baai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensalix.baai.R;
import com.rensalix.baai.activity.AddFriendsActivity;
import com.rensalix.baai.activity.AllActivityActivity;
import com.rensalix.baai.activity.BaseActivity;
import com.rensalix.baai.activity.MainActivity;
import com.rensalix.baai.activity.NoticeActivity;
import com.rensalix.baai.activity.SearchActivity;
import com.rensalix.baai.activity.SettingActivity;
import com.rensalix.baai.activity.UserMainPageActivity;
import com.rensalix.baai.cmd.Cmd;
import com.rensalix.baai.cmd.UnreadCmd;
import com.rensalix.baai.db.ConfigDao;
import com.rensalix.baai.event.CLearUnreadEvent;
import com.rensalix.baai.event.LoginEvent;
import com.rensalix.baai.utils.BaaiImageLoader;
import com.rensalix.baai.vo.Config;
import com.rensalix.baai.widgets.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * The side menu: a header with the signed-in user (or the sign-in prompt) and one row per main
 * screen. The notice row carries the unread count.
 */
public class NavigationDrawerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Both are set by setUp, and onClick uses them to close the drawer.
     */
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    /**
     * The header views and the notice row's badge are found in onCreateView and written by
     * refresh.
     */
    private CircleImageView userPicture;
    private TextView userName;
    private TextView noticeCountTv;

    /**
     * The counts of the last UnreadCmd answer, passed to NoticeActivity.
     */
    private int baCount;
    private int likeCount;

    /**
     * The config is read afresh on each refresh and click, so the menu always acts on the sign-in
     * state stored at that moment.
     */
    private ConfigDao configDao;
    private EventBus bus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configDao = new ConfigDao();
        // The default bus is the one LoginUtil posts its LoginEvents on.
        bus = EventBus.getDefault();
        // Registered for the fragment's whole life, not only while resumed, so the menu of a
        // screen further back also follows a sign-in finished on another screen.
        bus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        view.findViewById(R.id.user_info).setOnClickListener(this);
        userPicture = (CircleImageView) view.findViewById(R.id.user_picture);
        userName = (TextView) view.findViewById(R.id.user_name);

        initItem(view, R.id.user_home, R.drawable.user_home_icon, R.string.user_home_text);
        initItem(view, R.id.user_activity, R.drawable.user_activity_icon, R.string.user_activity_text);
        initItem(view, R.id.user_search, R.drawable.user_search_icon, R.string.user_search_text);
        // Kept so the badge inside the notice row can be found below.
        View notice = initItem(view, R.id.user_notice, R.drawable.user_notice_icon, R.string.user_notice_text);
        initItem(view, R.id.add_friends, R.drawable.user_add_friends_icon, R.string.add_friends_text);
        initItem(view, R.id.user_setting, R.drawable.user_setting_icon, R.string.user_setting_text);
        noticeCountTv = (TextView) notice.findViewById(R.id.countTv);

        // Fills the header and badge once now, before the drawer is ever opened.
        refresh();
        return view;
    }

    @Override
    public void onDestroy() {
        // Pairs with the register in onCreate, so events stop reaching this fragment once it is
        // destroyed.
        bus.unregister(this);
        super.onDestroy();
    }

    /**
     * fragmentId is this fragment's id in the activity layout, and so the drawer view to close.
     * The header and unread count are fetched again each time the drawer opens.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // Refreshing on open shows a sign-in or a reading of notices that happened while the
        // drawer was closed.
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                refresh();
            }
        });
    }

    @Override
    public void onEventMainThread(LoginEvent event) {
        // The flag is ignored. refresh reads Config itself, so any state change, a failed login
        // included, redraws the header from what is stored.
        refresh();
    }

    /**
     * Posted after notices are read, so the unread count is fetched again.
     */
    public void onEventMainThread(CLearUnreadEvent event) {
        refresh();
    }

    /**
     * A sides_item row: icon, text and this fragment as its click listener.
     */
    private View initItem(View root, int id, int iconRes, int textRes) {
        // The row layout must hold views with the ids sidesIv and sidesTv for the lookups below to
        // find them.
        View item = root.findViewById(id);
        ((ImageView) item.findViewById(R.id.sidesIv)).setImageResource(iconRes);
        ((TextView) item.findViewById(R.id.sidesTv)).setText(textRes);
        item.setOnClickListener(this);
        return item;
    }

    /**
     * Header and unread count from the stored Config; the count is asked only when signed in.
     */
    private void refresh() {
        Config config = configDao.load();
        if (config.isLogin()) {
            BaaiImageLoader.loadUserIcon(config.getUserIcon(), userPicture);
            userName.setText(config.getUserName());
            new UnreadCmd(getActivity()).exe(new Cmd.Cb<HashMap<Object, Integer>>() {

                @Override
                public void done(Throwable error, HashMap<Object, Integer> counts) {
                    // On error, the previous counts and the badge stay as they were.
                    if (error == null) {
                        baCount = counts.get("baCount");
                        likeCount = counts.get("likeCount");
                        // The badge shows the sum, so 2 ba and 3 like notices show 5, while
                        // NoticeActivity later gets the two counts apart.
                        showCount(baCount + likeCount);
                    }
                }
            });
        } else {
            // Forget the loaded icon's url, so the same icon loads again after the next sign-in.
            userPicture.setTag(R.id.url, null);
            userPicture.setImageResource(R.drawable.not_login);
            userName.setText(R.string.login_title);
            // Zeroed so that a later sign-in never passes a previous user's counts to
            // NoticeActivity before its own answer arrives.
            baCount = 0;
            likeCount = 0;
            showCount(0);
        }
    }

    private void showCount(int total) {
        // A total of zero or less hides the badge rather than showing 0.
        if (total > 0) {
            noticeCountTv.setText(String.valueOf(total));
            noticeCountTv.setVisibility(View.VISIBLE);
        } else {
            noticeCountTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The drawer closes on every tap, even when only the sign-in dialog follows.
        mDrawerLayout.closeDrawer(mFragmentContainerView);
        // Read at tap time, so a sign-in finished since the last refresh is honoured.
        boolean isLogin = configDao.load().isLogin();
        switch (v.getId()) {
            case R.id.user_info:
                if (isLogin) {
                    // "" opens the signed-in user's own page.
                    Intent intent = new Intent(getActivity(), UserMainPageActivity.class);
                    intent.putExtra("id", "");
                    open(intent);
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.user_home:
                open(new Intent(getActivity(), MainActivity.class));
                break;
            case R.id.user_activity:
                open(new Intent(getActivity(), AllActivityActivity.class));
                break;
            case R.id.user_search:
                open(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.user_notice:
                // Notices belong to a user, so signed out this row asks to sign in.
                if (isLogin) {
                    Intent intent = new Intent(getActivity(), NoticeActivity.class);
                    // These are the counts of the last successful UnreadCmd answer, or 0 after a
                    // sign-out.
                    intent.putExtra("baCount", baCount);
                    intent.putExtra("likeCount", likeCount);
                    open(intent);
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.add_friends:
                open(new Intent(getActivity(), AddFriendsActivity.class));
                break;
            case R.id.user_setting:
                open(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }

    /**
     * Every screen is started through BaseActivity, so the hosting activity must be one.
     */
    private void open(Intent intent) {
        ((BaseActivity) getActivity()).startActivityWithAnimation(intent);
    }

    private void showLoginDialog() {
        // The dialog is shown under its TAG on the activity's fragment manager.
        SelectLoginMethodDialogFragment sDialog = SelectLoginMethodDialogFragment.getInstance();
        sDialog.show(getActivity().getSupportFragmentManager(), SelectLoginMethodDialogFragment.TAG);
    }
}
