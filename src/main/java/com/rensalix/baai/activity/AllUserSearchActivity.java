/*
 * Shows users matching a search keyword, paged by page number through a pull-to-refresh list.
 * refresh re-reads the "q" extra on each call and passes it with the page to FetchUsersCmd.
 * Results go in front or at the back depending on direction. The first load runs from onCreate
 * with page 0 and reveals the list. A pull up advances the page field and appends the results,
 * while a pull down only ends the gesture.
 */
package com.rensalix.baai.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rensalix.baai.R;
import com.rensalix.baai.adapter.SearchUserListAdapter;
import com.rensalix.baai.cmd.Cmd;
import com.rensalix.baai.cmd.FetchUsersCmd;
import com.rensalix.baai.vo.User;
import com.rensalix.baai.widgets.TitleBar;

import java.util.List;

public class AllUserSearchActivity extends BaseActivity implements TitleBar.TitleActionListener {
	private SearchUserListAdapter mAdapter;

	private PullToRefreshListView mList;
	
	private static final int FORWARD_REFRESH = 0;

	private static final int BACKWARD_REFRESH = 1;
	
	ProgressBar refreshBar;
	
	/**
	 * Holds the last page asked for by a pull up. It starts at 1 while the first load passes 0, so
	 * the first pull up asks for page 2.
	 */
	private int page=1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customSetContentView(R.layout.all_search_activity);
		initView();
		postListViewRefresh();
		refresh(0, FORWARD_REFRESH, true, false);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(getApplicationContext(), UserMainPageActivity.class);
				Bundle bundle = new Bundle();
				// position counts the header row that PullToRefreshListView adds, hence the minus
				// one.
				bundle.putString("id", mAdapter.getData().get(position-1).getuId());
				it.putExtras(bundle);
				startActivityWithAnimation(it);
			}
		});
	}

	public void initView () {
		titleBar.setTitleAppearance("", getString(R.string.user_search_result), R.drawable.back, 0);
		titleBar.setTitleActionListener(this);
		refreshBar = (ProgressBar) findViewById(R.id.refreshBar);
		mList = (PullToRefreshListView)findViewById(R.id.all_activity_search);
		mList.setVisibility(View.GONE);
		mAdapter = new SearchUserListAdapter(getDefaultCallback());
		mList.setAdapter(mAdapter);
		Drawable d = getResources().getDrawable(R.drawable.list_divider_line);
		mList.getRefreshableView().setDivider(d);
		// setDividerHeight takes pixels, so the divider is 2 px at any screen density.
		mList.getRefreshableView().setDividerHeight(2);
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
				//暂缺功能
				mList.onRefreshComplete();
			}
		@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The counter moves on before the request, and back again if the load fails, so the
			// next pull asks for that page again.
			page=page+1;
			refresh(page, BACKWARD_REFRESH, false, true);
			}
		});
	}



	private void refresh(int page, final int direction, final boolean isInitial, final boolean isManual) {
		// The parameter page shadows the field, so the field is reached below only through
		// AllUserSearchActivity.this.page.
		FetchUsersCmd fetchUsersCmd = new FetchUsersCmd(this, getIntent().getExtras().getString("q"),  page);
		fetchUsersCmd.exe(new Cmd.Cb<List<User>>() {
			@Override
			public void done(Throwable e, List<User> o) {

				// Unlike the post search, there is no empty check here; any successful reply goes
				// to the adapter.
				if(e == null) {
					if (direction == FORWARD_REFRESH) {
						mAdapter.addDataInFront(o);
					} else {
						mAdapter.addDataInBack(o);
					}
				} else if (direction == BACKWARD_REFRESH) {
					// Only backward failures roll the counter back, since only a pull up advanced
					// it.
					AllUserSearchActivity.this.page--;
				}
				// Runs after every reply, so the progress bar and the pull indicator always end.
				finishRefresh(isManual, isInitial);
			}
		});
	}

	private void finishRefresh(boolean isManual, boolean isInitial) {
		if (isInitial) {
			refreshBar.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
		}
		if (isManual) {
			mList.onRefreshComplete();
		}
	}


}
