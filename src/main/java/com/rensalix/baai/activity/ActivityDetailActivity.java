/*
 * Shows one activity: a header with its cover image and description, above a two-column grid of
 * the posts taking part in it, with pull-down and pull-up paging. The activity id comes from the
 * intent extra "id". The activity record is first read from activityDao and then replaced by the
 * result of FetchDetailActivityCmd. Posts are first shown from a SharedPreferences cache; once
 * that has loaded, a network refresh with FetchActivityPostCmd replaces them, and later pulls
 * fetch posts newer than the adapter's common since or older than its common until. The right
 * title button shares the activity when logged in, and otherwise opens the login method dialog.
 */
package com.rensalix.baai.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rensalix.baai.R;
import com.rensalix.baai.adapter.GridAdapter;
import com.rensalix.baai.adapter.TakePartInActivityListAdapter;
import com.rensalix.baai.cmd.Cmd;
import com.rensalix.baai.cmd.FetchActivityPostCmd;
import com.rensalix.baai.cmd.FetchDetailActivityCmd;
import com.rensalix.baai.fragment.SelectLoginMethodDialogFragment;
import com.rensalix.baai.utils.BaAiCfg;
import com.rensalix.baai.utils.BaaiImageLoader;
import com.rensalix.baai.utils.JsonUtils;
import com.rensalix.baai.utils.ShareUtil;
import com.rensalix.baai.vo.Activity;
import com.rensalix.baai.vo.Config;
import com.rensalix.baai.vo.Post;
import com.rensalix.baai.widgets.TitleBar;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class ActivityDetailActivity extends BaseActivity implements
		TitleBar.TitleActionListener {
	private static final String TAG = ActivityDetailActivity.class
			.getSimpleName();
	/**
	 * Direction flags passed to refresh: FORWARD_REFRESH puts fetched posts in front,
	 * BACKWARD_REFRESH appends them at the back.
	 */
	private static final int FORWARD_REFRESH = 0;// 往前正向刷新
	private static final int BACKWARD_REFRESH = 1;// 往后逆向刷新
	private Context context;
	private PullToRefreshListView mList;
	ProgressBar refreshBar;
	private GridAdapter<TakePartInActivityListAdapter> mAdapter;
	private TakePartInActivityListAdapter takePartInListAdapter;
	private TextView activityInt; //活动描述
	private String id;  //活动id
	private ImageView activityTitle; //活动封面
	Config config;
	Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customSetContentView(R.layout.activity_detail_layout);
		// Precondition: the caller must supply extras with the activity id under "id"; getExtras()
		// is used without a null check.
		id = getIntent().getExtras().getString("id");
		context = getApplicationContext();
		initView();
		initData();
	}

	public void initView() {
		// activityDao must already hold a record for this id, because its name is read for the
		// title on the next line.
		activity = activityDao.loadActivity(id);
		titleBar.setTitleAppearance("", activityDao.loadActivity(id)
				.getActivityName(), R.drawable.back, R.drawable.share2);
		titleBar.setTitleActionListener(this);
		mList = (PullToRefreshListView) findViewById(R.id.take_part_in_activity);
		refreshBar = (ProgressBar) findViewById(R.id.refreshBar);
		// The list stays hidden behind refreshBar until the cached posts have loaded in
		// getActivityPost.
		mList.setVisibility(View.GONE);
		// The header is added before setAdapter below, which older ListView versions require.
		initHeadView();
		takePartInListAdapter = new TakePartInActivityListAdapter(
				getDefaultCallback());
		mAdapter = new GridAdapter<TakePartInActivityListAdapter>(
				getDefaultCallback().getActivityContext(),
				takePartInListAdapter);
		// GridAdapter lays the inner adapter's posts out two per list row.
		mAdapter.setNumColumns(2);
		mList.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(new GridAdapter.OnGridItemClickListener() {

			@Override
			public void onItemClick(int position, int realPos) {
				// realPos is used as an index into takePartInListAdapter's data, so negative
				// values are ignored.
				if (realPos >= 0) {
					String id = takePartInListAdapter.getmData().get(realPos).getId();
					Intent intent = new Intent(context,
							PostMainPageActivity.class);
					intent.putExtra("pId", id);
					startActivityWithAnimation(intent);
				}

			}
		});
	}

	/**
	 * 活动列表刷新
	 */
	private void postListViewRefresh() {
		// Pull down asks for posts newer than the adapter's common since, and pull up for posts
		// older than its common until. Both pass isManual true, so the pull indicator is closed
		// afterwards.
		mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				long since = takePartInListAdapter.getCommonSince();
				refresh(since, 0, FORWARD_REFRESH, false, true); // 往前正向刷新
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				long until = takePartInListAdapter.getCommonUntil();
				refresh(0, until, BACKWARD_REFRESH, false, true); // 往后逆向刷新
			}
		});
	}

	/**
	 * Callers pass 0 for the bound they don't use. Forward results go to the front; when since is
	 * 0, the adapter is cleared first. For example, the first call refresh(0, 0, FORWARD_REFRESH,
	 * ...) replaces the cached posts with the fetched ones. Backward results are appended. Errors
	 * and empty results leave the data unchanged, but finishRefresh runs in every case.
	 */
	private void refresh(final long since, final long until, final int direction,
			final boolean isInitial, final boolean isManual) {
		Log.e(TAG, "REF " + since + " " + until + " "
				+ direction);

		new FetchActivityPostCmd(this, id, since, until)
				.exe(new Cmd.Cb<List<Post>>() {

					@Override
					public void done(Throwable e, List<Post> o) {
						if (e == null) {
							if (prepareAndValidPosts(o)) {
								if (direction == FORWARD_REFRESH) {
									if (since == 0) {
										takePartInListAdapter.clearAdapter();
									}
									takePartInListAdapter.addDataInFront(o);
								} else {
									takePartInListAdapter.addDataInBack(o);
								}
							}
						}
						finishRefresh(isManual, isInitial);
					}
				});

	}

	/**
	 * True only when the fetch returned at least one post, so empty pages never touch the adapter.
	 */
	private boolean prepareAndValidPosts(List<Post> posts) {
		if (posts.size() > 0 && !posts.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * isInitial swaps the progress bar for the list, and isManual ends the pull-to-refresh
	 * animation.
	 */
	private void finishRefresh(boolean isManual, boolean isInitial) {
		if (isInitial) {
			refreshBar.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
		}

		if (isManual) {
			mList.onRefreshComplete();
		}
	}

	/**
	 * 添加活动封面
	 */
	public void initHeadView() {
		LinearLayout postLayout;
		// The header reuses the post item layout: it hides the view with id post and keeps the
		// description text and image views for initActivityDetailData.
		View mHeadView = LayoutInflater.from(this).inflate(
				R.layout.post_list_view_item, null);
		postLayout = (LinearLayout) mHeadView.findViewById(R.id.post);
		activityInt = (TextView) mHeadView.findViewById(R.id.faxie_msg_detail);
		activityTitle = (ImageView) mHeadView.findViewById(R.id.faxie_pic_iv);
		postLayout.setVisibility(View.GONE);
		mList.getRefreshableView().addHeaderView(mHeadView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.share");
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

	/**
	 * Cached posts load and then trigger the first network refresh, the pull listeners are
	 * attached, and the activity header loads on its own task.
	 */
	public void initData() {
		getActivityPost();
		postListViewRefresh();
		getDetailActivity(id);
	}

	public void getActivityPost() {
		// Reads cached JSON under key parseString from the preferences file named by
		// BaAiCfg.setActivityPost(id); with no cache, an empty list is shown.
		new AsyncTask<Void, Void, List<Post>>() {

			@Override
			protected List<Post> doInBackground(Void... params) {
				Log.e(TAG, "activity.id" + id);
				List<Post> posts = new ArrayList<Post>();
				SharedPreferences preferences = getSharedPreferences(
						BaAiCfg.setActivityPost(id),
						MODE_PRIVATE);
				String jsonString = preferences.getString("parseString", null);
				if (jsonString != null) {
					posts = JsonUtils.parsePostList(jsonString);

				}

				return posts;
			}

			@Override
			protected void onPostExecute(List<Post> result) {
				takePartInListAdapter.addDataInFront(result);
				refreshBar.setVisibility(View.GONE);
				mList.setVisibility(View.VISIBLE);
				// Forward refresh with since 0 and isManual false: the fetched posts replace the
				// cached ones without touching the pull indicator.
				refresh(0, 0, FORWARD_REFRESH, false, false);

			}
		}.execute();
	}

	/**
	 * 查看活动详情（封面和描述）
	 * @param id
	 */
	public void getDetailActivity(final String id) {
		// Shows the locally stored activity first, then overwrites it with the server copy; a
		// failed fetch leaves the stored copy on screen.
		new AsyncTask<Void, Void, Activity>() {
			@Override
			protected Activity doInBackground(Void... params) {
				Log.e(TAG, "activity.id" + id);
				if (activityDao.loadActivity(id) != null) {
					activity = activityDao.loadActivity(id);
				}
				return activity;
			}

			@Override
			protected void onPostExecute(Activity result) {
				// The check is on the field rather than result; both are the same object, because
				// doInBackground returns the field.
				if (activity != null) {
					initActivityDetailData(result);
				}
				new FetchDetailActivityCmd(ActivityDetailActivity.this, id).exe(new Cmd.Cb<Activity>() {

					@Override
					public void done(Throwable e, Activity o) {
						if (e == null) {
							activity = o;
							initActivityDetailData(o);
						}
					}
				});

			}
		}.execute();
	}

	/**
	 * The cover is loaded through loadUserIcon, and the activity_title format string is filled
	 * with the description and then the name, with Html.fromHtml rendering any markup in it.
	 */
	public void initActivityDetailData(Activity activity) {
		BaaiImageLoader.loadUserIcon(activity.getActivityCover(),
				activityTitle);
		activityInt
				.setText(Html.fromHtml(String.format(
						getString(R.string.activity_title),
						activity.getActivityTxt(), activity.getActivityName())));
	}

	@Override
	public void doTitleAction(View v, TitleBar.BT_SOURCE source) {

		switch (source) {
		case LEFT:
			onBackPressed();
			break;

		case RIGHT:
			// Login state is read fresh from configDao on each tap. The share uses the activity
			// name as both title and text, its cover as the image and the download link from
			// loadDao.
			config = configDao.load();
			if (!config.isLogin()) {
				SelectLoginMethodDialogFragment sDialog = SelectLoginMethodDialogFragment
						.getInstance();
				sDialog.show(getSupportFragmentManager(),
						SelectLoginMethodDialogFragment.TAG);
			} else {
				ShareUtil shareUtil = new ShareUtil(ActivityDetailActivity.this,
						activity.getActivityName(), activity.getActivityName(),
						activity.getActivityCover(), loadDao.load().getDownload());
				shareUtil.shareDefault();
			}
			break;
		default:
			break;
		}
	}

}
