/*
 * Main feed screen: a pull-to-refresh list whose adapter holds both activities and posts, a
 * navigation drawer, and a title bar with drawer and publish buttons. onCreate binds the views and
 * shows a first-launch overlay. It loads activities from activityDao and, in a background task,
 * stored posts from postDao, then starts a network refresh through PostTimeLineCmd. A pull-down
 * asks for posts after the adapter's since mark and adds them in front; a pull-up asks for posts
 * before its until mark and adds them at the back. onResume calls checkUpdate and reloads
 * activities each time the screen returns.
 */
package com.rensalix.baai.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rensalix.baai.R;
import com.rensalix.baai.adapter.MainListAdapter;
import com.rensalix.baai.cmd.Cmd;
import com.rensalix.baai.cmd.FetchLoadUrlCmd;
import com.rensalix.baai.cmd.PostTimeLineCmd;
import com.rensalix.baai.fragment.NavigationDrawerFragment;
import com.rensalix.baai.fragment.SelectLoginMethodDialogFragment;
import com.rensalix.baai.vo.Activity;
import com.rensalix.baai.vo.Config;
import com.rensalix.baai.vo.Load;
import com.rensalix.baai.vo.Post;
import com.rensalix.baai.widgets.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class MainActivity  extends BaseActivity implements TitleBar.TitleActionListener{

    private final static String TAG = MainActivity.class.getSimpleName();

    /**
     * Direction passed to refresh: this one appends the results at the back of the list.
     */
    private static final int BACKWARD_REFRESH = 1;

    /**
     * Direction passed to refresh: this one puts the results in front, and clears the list first
     * when since is 0.
     */
    private static final int FORWARD_REFRESH  = 0;

    private PullToRefreshListView mList;

    private MainListAdapter mainListAdapter;

    ProgressBar refreshBar;

    /**
     * Overlay shown only on the first launch and hidden by its first touch.
     */
    private RelativeLayout mainFuCeng;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Preferences file that holds the "firstOpen" flag read in initView.
     */
    private static final String BAIAISHAREP = "baai_sp";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customSetContentView(R.layout.main_activity);
        initView();
        mainFuCeng.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mainFuCeng.setVisibility(View.GONE);
                // Returning false leaves the touch unconsumed by the overlay after hiding it.
                return false;
            }
        });


        // onResume runs right after onCreate and calls initActivityData again, so the activity
        // list is loaded twice at startup.
        initActivityData();
        initPostData();

        new FetchLoadUrlCmd(this).exe(new Cmd.Cb<Load>() {
            @Override
            public void done(Throwable error, Load info) {
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        checkUpdate();
        initActivityData();
    }

    public void initView(){
        titleBar.setTitleAppearance("", "", R.drawable.sides, R.drawable.publish);
        titleBar.setTitleBarTitleDra();
        titleBar.setTitleActionListener(this);

        mList       = (PullToRefreshListView) findViewById(R.id.userListView);
        refreshBar  = (ProgressBar) findViewById(R.id.refreshBar);
        mainFuCeng  = (RelativeLayout) findViewById(R.id.main_fuceng);

        preferences = getSharedPreferences(BAIAISHAREP, Context.MODE_PRIVATE);
        editor = preferences.edit();
        // A missing key reads as true, so a fresh install shows the overlay. The flag is committed
        // as false at once, so later launches skip it even if the overlay was never touched.
        boolean isFrist = preferences.getBoolean("firstOpen", true);
        if(isFrist){
            mainFuCeng.setVisibility(View.VISIBLE);
            editor.putBoolean("firstOpen", false);
            editor.commit();
        }else{
            mainFuCeng.setVisibility(View.GONE);
        }

        initDrawerLayout();
        initHeadView();
        // The adapter must exist before initActivityData and initPostData use it, which is why
        // onCreate calls initView first.
        mainListAdapter = new MainListAdapter(getDefaultCallback());
        mList.setAdapter(mainListAdapter);
        // 下拉刷新
        mList.setVisibility(View.GONE);
        // The list stays hidden behind refreshBar until onPostExecute of initPostData makes it
        // visible.
        postListViewRefresh();
    }

    public void initActivityData(){
        List<Activity> activityList = activityDao.loadActivities();
        // A null result from the dao becomes an empty list, so setAtData never receives null.
        if(activityList == null){
            activityList = new ArrayList<Activity>();
        }
        mainListAdapter.setAtData(activityList);
    }

    public void initPostData(){
        new AsyncTask<Void, Void, List<Post>>() {

            @Override
            protected List<Post> doInBackground(Void... params) {
                List<Post> list = new ArrayList<Post>();
                // Stored posts are read only while the adapter is empty; otherwise an empty list
                // is returned.
                if(mainListAdapter.getCount() == 0) {
                    list = postDao.loadPosts(0, 0, 20);
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<Post> list) {
                mainListAdapter.addDataInFront(list);
                refreshBar.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
                // After the stored posts show, a forward refresh with since 0 runs. It clears the
                // adapter and puts in the server's posts, but only when the server returns at
                // least one. Both flags are false because no pull gesture is active and the list
                // is already visible.
                refresh(0, 0, FORWARD_REFRESH, false, false);
            }
        }.execute();
    }

    public void initDrawerLayout(){
        NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer,(DrawerLayout)findViewById(R.id.drawer_layout));
    }

    public void initHeadView(){
        View headView = LayoutInflater.from(this).inflate(R.layout.main_head_view, null);
        mList.getRefreshableView().addHeaderView(headView);
    }


    @Override
    public void doTitleAction(View v, TitleBar.BT_SOURCE src) {
        // LEFT opens the drawer. RIGHT opens the publish screen when the stored config says logged
        // in, and otherwise shows the login-method dialog.
        switch (src) {
            case LEFT: {
                DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawerLayout.openDrawer(Gravity.START);
            }
            break;
            case RIGHT:{
                Config config = configDao.load();
                if(!config.isLogin()){
                    SelectLoginMethodDialogFragment sDialog = SelectLoginMethodDialogFragment.getInstance();
                    sDialog.show(getSupportFragmentManager(), SelectLoginMethodDialogFragment.TAG);
                }else{
                    startActivityWithAnimation(new Intent(getApplicationContext(), SelectPubActivity.class));
                }
            }
                break;
            default:
                break;
        }
    }
    private void postListViewRefresh() {
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The adapter supplies the since and until marks, so each pull asks only for posts
                // beyond what it already holds.
                long since = mainListAdapter.getCommonSince();
                refresh(since, 0, FORWARD_REFRESH, false, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                long until = mainListAdapter.getCommonUntil();
                refresh(0, until, BACKWARD_REFRESH, false, true);
            }
        });
    }


    /**
     * Only a non-empty result changes the list. For example, a pull-down with since 1000 prepends
     * without clearing, while since 0 clears and then prepends. A failed or empty result leaves
     * the list as it was.
     */
    private void refresh(final long since, long until, final int direction, final boolean isInitial, final boolean isManual) {
        Log.e(TAG, "REF " + since + " " + until + " " + direction);
        new PostTimeLineCmd(this, "", since, until, 0).exe(new Cmd.Cb<List<Post>>() {
            @Override
            public void done(Throwable error, List<Post> posts) {
                Log.e(TAG, "e.error ", error);
                if (error == null) {
                    if (prepareAndValidPosts(posts)) {
                        if (direction == FORWARD_REFRESH) {
                            if(since == 0){
                                mainListAdapter.clearAdapter();
                            }
                            mainListAdapter.addDataInFront(posts);
                        } else {
                            mainListAdapter.addDataInBack(posts);
                        }
                    }

                }
                // Runs outside the error check, so the pull indicator and the initial spinner are
                // cleared on failure too.
                finishRefresh(isManual, isInitial);
            }
        });
    }


    private boolean prepareAndValidPosts(List<Post> posts) {
        // True only for a non-null list with at least one post.
        return posts != null && !posts.isEmpty() && posts.size() > 0;
    }


    /**
     * isInitial swaps the spinner for the list, and isManual ends the pull-to-refresh animation.
     * initPostData passes false for both, because no pull started that refresh.
     */
    private void finishRefresh(boolean isManual, boolean isInitial) {
        Log.e(TAG, "MAN " + isManual + " init  " + isInitial);
        if (isInitial) {
            refreshBar.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);

        }

        if (isManual) {
            mList.onRefreshComplete();
        }
    }
}
