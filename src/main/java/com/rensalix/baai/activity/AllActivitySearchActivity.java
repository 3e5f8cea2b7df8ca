/*
 * Shows posts matching a search keyword, paged by timestamps through a pull-to-refresh list. The
 * keyword comes from the launching intent's "q" extra and is passed to each PostAllSearchPostCmd
 * built in refresh. The first load runs from onCreate with no since or until and reveals the list.
 * A pull down asks for posts after the adapter's since mark and puts them in front; a pull up asks
 * for posts before its until mark and appends them. finishRefresh ends every request, whether it
 * succeeded or not.
 */
package com.rensalix.baai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rensalix.baai.R;
import com.rensalix.baai.adapter.SearchActivityListAdapter;
import com.rensalix.baai.cmd.Cmd;
import com.rensalix.baai.cmd.PostAllSearchPostCmd;
import com.rensalix.baai.vo.Activity;
import com.rensalix.baai.vo.Post;
import com.rensalix.baai.widgets.TitleBar;

import java.util.List;

public class AllActivitySearchActivity extends BaseActivity implements TitleBar.TitleActionListener {

	private static final String TAG = AllActivitySearchActivity.class.getSimpleName();

	private SearchActivityListAdapter mAdapter;

	private String keyword;
	
	private static final int FORWARD_REFRESH = 0;

	private static final int BACKWARD_REFRESH = 1;
	
	private PullToRefreshListView mList;
	
	ProgressBar refreshBar;
	
	List<Post> posts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customSetContentView(R.layout.all_search_activity);
		titleBar.setTitleAppearance("", getString(R.string.activity_search_result), R.drawable.back, 0);
		titleBar.setTitleActionListener(this);
		// getExtras() returns null when the intent has no extras, so the launcher must pass "q".
		keyword = getIntent().getExtras().getString("q");
		// This request starts before initView runs. Its callback uses mAdapter, mList and
		// refreshBar, so it must not fire until initView has run.
		refresh(0, 0, FORWARD_REFRESH, true, false);
		initView();
		postListViewRefresh();

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent();
				Bundle bundle = new Bundle();
				// position counts the header row that PullToRefreshListView adds, hence the minus
				// one.
				String itemActivityID=mAdapter.getData().get(position-1).getActivityId();
				// The type and URL come from the stored Activity with that id, not from the
				// adapter's Post row, so loadActivity must find it.
				Activity activity = activityDao.loadActivity(itemActivityID);
				bundle.putString("id", itemActivityID);
				if(activity.getActivityType()==0)
					it.setClass(getApplicationContext(),ActivityDetailActivity.class);
					else {
					it.setClass(getApplicationContext(),OtherActActivity.class);
					bundle.putString("activity_url",activity.getUrl());
				}
				it.putExtras(bundle);
				startActivityWithAnimation(it);
			}
		});
	}

	public void initView () {
		mList=(PullToRefreshListView)findViewById(R.id.all_activity_search);
		refreshBar=(ProgressBar)findViewById(R.id.refreshBar);
		mList.setVisibility(View.GONE);
		mAdapter=new SearchActivityListAdapter(getDefaultCallback());
		mList.setAdapter(mAdapter);
	}

	@Override
	public void doTitleAction(View v, TitleBar.BT_SOURCE source) {
		switch (source) {
			case LEFT:
				onBackPressed();
				break;
		}
	}
	private void postListViewRefresh() {
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only since is set for a pull down; until stays 0.
				long since = mAdapter.getCommonSince();
				refresh(since, 0, FORWARD_REFRESH, false, true);
			}
		@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				long until = mAdapter.getCommonUntil();
				refresh(0, until, BACKWARD_REFRESH, false, true);
			}
		});
	}

	/**
	 * direction picks where the rows go, isInitial decides whether to reveal the list, and
	 * isManual decides whether a pull gesture needs ending. Example: a pull up with an until mark
	 * of 1500 sends since 0 and until 1500, then appends the result.
	 */
	private void refresh(long since, long until, final int direction, final boolean isInitial, final boolean isManual) {
		Log.e(TAG, "REF " + since + " " + until + " " + direction);
		PostAllSearchPostCmd postAllSearchPostCmd = new PostAllSearchPostCmd(this, keyword, since, until, 0);
		postAllSearchPostCmd.exe(new Cmd.Cb<List<Post>>() {
			@Override
			public void done(Throwable e, List<Post> o) {
				Log.e(TAG, "e.error ", e);
				// posts keeps the last reply, including a null one from a failed call.
				posts = o;
				if(e == null && prepareAndValidPosts(o)) {
					Log.e(TAG, "LOAD SIZE " + o.size());
					if (direction == FORWARD_REFRESH) {
						mAdapter.addDataInFront(o);
					} else {
						mAdapter.addDataInBack(o);
					}
				}
				// Runs on success, on an empty result and on error alike, so the progress bar and
				// the pull indicator always end.
				finishRefresh(isManual, isInitial);
			}
		});
	}

	/**
	 * Returns false for a null or empty list, which skips the adapter update.
	 */
	private boolean prepareAndValidPosts(List<Post> posts) {
		if(posts == null || posts.isEmpty())
			return false;
		return true;
	}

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
