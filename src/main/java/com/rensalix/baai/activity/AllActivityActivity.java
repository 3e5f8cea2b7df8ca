/*
 * Shows the list of activities, first from the local store and then from the server, with a side
 * drawer and a publish button in the title bar. onCreate hides the list, wires the drawer and the
 * row click handler, then calls getActivityData. That method reads cached rows on a background
 * thread, shows them on the main thread, and then hands off to loadActivities for the server
 * fetch. Either source swaps the progress bar for the list once it delivers rows. A row click
 * opens one of two detail screens by activity type, and the title bar buttons open the drawer or
 * start publishing.
 */
package com.rensalix.baai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.rensalix.baai.R;
import com.rensalix.baai.adapter.ActivityListAdapter;
import com.rensalix.baai.cmd.Cmd;
import com.rensalix.baai.cmd.FetchActivityCmd;
import com.rensalix.baai.fragment.NavigationDrawerFragment;
import com.rensalix.baai.fragment.SelectLoginMethodDialogFragment;
import com.rensalix.baai.vo.Activity;
import com.rensalix.baai.vo.Config;
import com.rensalix.baai.widgets.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AllActivityActivity extends BaseActivity implements TitleBar.TitleActionListener{

    private List<Activity> mData;

    private ListView mList;

    private ActivityListAdapter activityListAdapter;


    ProgressBar refreshBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which return null for views
        // it does not contain.
        customSetContentView(R.layout.all_activity);
        titleBar.setTitleAppearance("", getString(R.string
                .user_activity_text), R.drawable.sides, R.drawable.publish);
        titleBar.setTitleActionListener(this);
        mList = (ListView) findViewById(R.id.all_activity_listView);
        refreshBar= (ProgressBar)findViewById(R.id.refreshBar);
        activityListAdapter = new ActivityListAdapter(getDefaultCallback());
        mList.setAdapter(activityListAdapter);
        // The list stays hidden until one of the two loads delivers rows.
        mList.setVisibility(View.GONE);

        initDrawerLayout();
        // The click handler is set before any data arrives, and it reads rows through mData, which
        // holds whatever getData returned at this point.
        initListener();
        getActivityData();
    }


    /**
     * Binds the drawer fragment declared in the layout to the DrawerLayout. findFragmentById
     * returns null if the layout lacks that fragment, and setUp would then throw.
     */
    public void initDrawerLayout() {
        NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    /**
     * Runs the cache read off the main thread and starts the server fetch after it, so cached rows
     * can show before the server answers.
     */
    public void getActivityData() {
        AsyncTask<Void, Void, List<Activity>> task = new AsyncTask<Void, Void, List<Activity>>() {
            @Override
            protected List<Activity> doInBackground(Void... params) {
                List<Activity> activities = new ArrayList<Activity>();
                // The cache is read only while the adapter is empty. Otherwise the empty list
                // makes onPostExecute skip straight to the server fetch.
                if(activityListAdapter.getCount() == 0)
                    activities = activityDao.loadActivities();
                return activities;
            }

            @Override
            protected void onPostExecute(List<Activity> activities) {
                // Visibility switches only when cached rows exist; an empty or missing (null) cache
                // leaves the progress bar up until the server's rows arrive.
                if (activities != null && !activities.isEmpty()) {
                    refreshBar.setVisibility(View.GONE);
                    mList.setVisibility(View.VISIBLE);
                    activityListAdapter.setData(activities);
                }
                // The server fetch runs whether or not cached rows were found.
                loadActivities();
            }
        };
        task.execute();

    }

    public void loadActivities() {
        // Neither branch of the callback touches the progress bar on error, so with an empty cache
        // it stays shown after a failed fetch.
        FetchActivityCmd fetchActivityCmd = new FetchActivityCmd(this, true);
        fetchActivityCmd.exe(new Cmd.Cb<List<Activity>>() {
            @Override
            public void done(Throwable e, List<Activity> o) {
                if (e == null) {
                    // On success the server list replaces whatever is shown, and the list shows;
                    // on error the cached rows stay.
                    refreshBar.setVisibility(View.GONE);
                    mList.setVisibility(View.VISIBLE);
                    activityListAdapter.clearAdapter();
                    activityListAdapter.setData(o);
                }
            }
        });
    }
    public void initListener() {
        mData = activityListAdapter.getData();
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight to mData, because this plain ListView has no header row.
                Activity activity = mData.get(position);
                Context context = getApplicationContext();
                Intent it = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("id", activity.getActivityId());
                // Type 0 opens the native detail screen with just the id. Any other type opens
                // OtherActActivity, which also receives the activity's URL.
                if(activity.getActivityType()== 0)
                    it.setClass(context, ActivityDetailActivity.class);
                else {
                    it.setClass(context, OtherActActivity.class);
                    bundle.putString("activity_url",activity.getUrl());
                }

                it.putExtras(bundle);
                startActivityWithAnimation(it);
            }
        });
    }
    @Override
    public void doTitleAction(View v, TitleBar.BT_SOURCE source) {
        switch (source) {
            case LEFT:
                DrawerLayout mDrawerLayout = ((DrawerLayout) findViewById(R.id.drawer_layout));
                // Gravity.START opens the drawer on the start side of the current layout
                // direction.
                mDrawerLayout.openDrawer(Gravity.START);
                break;

            case RIGHT:
                // Login state is read from the stored config on each tap rather than kept in a
                // field.
                Config config = configDao.load();
                if (!config.isLogin()) {
                    SelectLoginMethodDialogFragment sDialog = SelectLoginMethodDialogFragment.getInstance();
                    sDialog.show(getSupportFragmentManager(), SelectLoginMethodDialogFragment.TAG);
                } else {
                    Intent it = new Intent(getApplicationContext(), SelectPubActivity.class);
                    startActivityWithAnimation(it);
                }
                break;

            default:
                break;

        }

    }


}
