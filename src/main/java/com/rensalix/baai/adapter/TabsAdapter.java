/*
 * Binds a TabHost and a ViewPager to one list of TabInfo, so a tab index and a page index always
 * name the same fragment. The constructor makes this adapter the pager's adapter and the listener
 * of both widgets. addTab then grows the list, the pager and the TabHost together. A tab change
 * moves the pager, and a page selection moves the tab, each passing the index to the other.
 */
package com.rensalix.baai.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages a ViewPager with one fragment per TabHost tab and keeps the two in step: choosing a tab
 * shows its page and swiping to a page selects its tab.
 */
public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener,
        ViewPager.OnPageChangeListener {

    private final Context mContext;
    private final TabHost mTabHost;
    private final ViewPager mViewPager;
    /**
     * Page order equals tab order only while every tab comes through addTab. A tab added to the
     * TabHost directly would shift the indexes apart.
     */
    private final List<TabInfo> mTabs = new ArrayList<TabInfo>();

    /**
     * What getItem needs to build a page: the fragment class and the arguments to give it.
     */
    static final class TabInfo {
        private final Class<?> clss;
        private final Bundle args;

        TabInfo(Class<?> clss, Bundle args) {
            this.clss = clss;
            this.args = args;
        }
    }

    /**
     * The pages show the content, so each tab gets an empty view.
     */
    static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /**
     * tabHost must already be set up.
     */
    public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        mContext = activity;
        mTabHost = tabHost;
        mViewPager = pager;
        mTabHost.setOnTabChangedListener(this);
        mViewPager.setAdapter(this);
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * The tab's fragment is made from clss with args as its arguments.
     */
    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        // TabHost rejects a tab spec that has no way to make content, so the dummy factory is
        // attached before the spec is added.
        tabSpec.setContent(new DummyTabFactory(mContext));
        mTabs.add(new TabInfo(clss, args));
        // The pager learns of the page before the first tab is added, because adding it selects
        // it and so moves the pager.
        notifyDataSetChanged();
        // Every page keeps its view: a page loads its list once per fragment, so a re-created
        // view would stay empty.
        mViewPager.setOffscreenPageLimit(mTabs.size());
        mTabHost.addTab(tabSpec);
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = mTabs.get(position);
        // FragmentPagerAdapter calls this only for a position whose fragment it has not made yet.
        // Fragment.instantiate builds clss by its class name and sets args as its arguments.
        return Fragment.instantiate(mContext, info.clss.getName(), info.args);
    }

    @Override
    public void onTabChanged(String tabId) {
        // The tab index is used as the page index, which holds because addTab grows both lists in
        // step.
        mViewPager.setCurrentItem(mTabHost.getCurrentTab());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mTabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
