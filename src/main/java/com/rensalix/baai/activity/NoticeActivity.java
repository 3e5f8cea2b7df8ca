/*
 * Four-tab notice screen. TabsAdapter links a TabHost and a ViewPager, and each tab is a
 * NoticeFragment told its type by a "notice_type" argument from 0 to 3. The launching intent
 * supplies baCount and likeCount, which appear as badges on the first two tabs and decide which
 * tab opens first. A tab tag saved before recreation overrides that choice. The title bar's left
 * button opens the navigation drawer.
 */
package com.rensalix.baai.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.rensalix.baai.R;
import com.rensalix.baai.adapter.TabsAdapter;
import com.rensalix.baai.fragment.NavigationDrawerFragment;
import com.rensalix.baai.fragment.NoticeFragment;
import com.rensalix.baai.widgets.TitleBar;

public class NoticeActivity extends BaseActivity implements TitleBar.TitleActionListener {
    TabHost mTabHost;

    ViewPager mViewPager;

    TabsAdapter mTabsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customSetContentView(R.layout.notice_activity);

        Bundle bundle = getIntent().getExtras();
        // A missing count key reads as 0, which hides that tab's badge and counts as nothing new
        // when the opening tab is chosen.
        int baCount = bundle.getInt("baCount", 0);
        int likeCount = bundle.getInt("likeCount", 0);


        titleBar.setTitleAppearance("", getString(R.string.user_notice_text), R.drawable.sides, 0);
        titleBar.setTitleActionListener(this);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must be called before tabs are added to a TabHost found by id.
        mTabHost.setup();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

        // The order of addTab calls sets the indices: Ba 0, Ai 1, MyNotice 2, NoticeMe 3. These
        // match both the notice_type values and the setCurrentTab numbers below.
        mTabsAdapter.addTab(mTabHost.newTabSpec("Ba").
                        setIndicator(initTabIndicator(R.layout.notice_activity_tab_indicator, R.string.ba, baCount)),
                NoticeFragment.class, getFragmentArgs(0));

        mTabsAdapter.addTab(mTabHost.newTabSpec("Ai").
                        setIndicator(initTabIndicator(R.layout.notice_activity_tab_indicator, R.string.ai, likeCount)),
                NoticeFragment.class, getFragmentArgs(1));

        mTabsAdapter.addTab(mTabHost.newTabSpec("MyNotice").
                        setIndicator(initTabIndicator(R.layout.notice_activity_tab_indicator, R.string.my_notice, 0)),
                NoticeFragment.class, getFragmentArgs(2));

        mTabsAdapter.addTab(mTabHost.newTabSpec("NoticeMe").
                        setIndicator(initTabIndicator(R.layout.notice_activity_tab_indicator, R.string.notice_me, 0)),
                NoticeFragment.class, getFragmentArgs(3));
        // Opens Ba if it has a count, else Ai if it has one, else Ba. For example, baCount 0 and
        // likeCount 3 open tab 1, while baCount 2 and likeCount 5 open tab 0.
        if(baCount == 0){
            if(likeCount != 0) {
                mTabHost.setCurrentTab(1);
            }else{
                mTabHost.setCurrentTab(0);
            }
        }else{
            mTabHost.setCurrentTab(0);
        }

        // Comes after the default choice so a restored tag wins; the tags are the strings given to
        // newTabSpec above.
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }

        initDrawerLayout();
    }

    public void initDrawerLayout(){
        NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    @Override
    public void doTitleAction(View v, TitleBar.BT_SOURCE src) {
        // Only the left button is handled; the title bar was given no right icon.
        switch (src){
            case LEFT:{
                DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawerLayout.openDrawer(Gravity.START);
            }
            break;

            default:
                break;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current tag so the check in onCreate can restore the same tab.
        outState.putString("tab", mTabHost.getCurrentTabTag());
    }

    private Bundle getFragmentArgs(int index){
        Bundle bundle = new Bundle();
        bundle.putInt("notice_type", index);
        return bundle;
    }

    /**
     * A count of 0 hides the badge, and any other value shows as text, e.g. 7 shows "7". The last
     * two tabs always pass 0, so they never show one.
     */
    private View initTabIndicator(int layoutView , int text , int count){
        View indicator = LayoutInflater.from(this).inflate(layoutView, null);
        TextView barTextCount = (TextView) indicator.findViewById(R.id.indicatorCountTv);
        TextView textTv = (TextView) indicator.findViewById(R.id.indicatorTextTv);
        textTv.setText(text);

        if (count == 0){
            barTextCount.setVisibility(View.GONE);
        }else{
            barTextCount.setVisibility(View.VISIBLE);
            barTextCount.setText(""+count);
        }
        return indicator;
    }
}
