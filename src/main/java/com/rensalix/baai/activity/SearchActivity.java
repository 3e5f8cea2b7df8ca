/*
 * Search screen with a keyword box, a navigation drawer and one list whose non-selectable header
 * holds the recommended-activity grid, the matching-user grid and the heading for matching posts.
 * onCreate builds the views, then the drawer, then the listeners, so the header's grids and links
 * exist before initListener attaches to them. Recommended activities are first shown from a JSON
 * string cached in shared preferences and then replaced by a FetchActivityCmd result. Tapping the
 * search icon stores the keyword in q, shows the progress bar and runs SearchCmd, whose callback
 * fills users and posts. The click handlers and "more" links later read those fields and q.
 */
package com.rensalix.baai.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensalix.baai.R;
import com.rensalix.baai.adapter.ReCoAcGridAdapter;
import com.rensalix.baai.adapter.SearchActivityListAdapter;
import com.rensalix.baai.adapter.SearchUserGridAdapter;
import com.rensalix.baai.cmd.Cmd;
import com.rensalix.baai.cmd.FetchActivityCmd;
import com.rensalix.baai.cmd.SearchCmd;
import com.rensalix.baai.fragment.NavigationDrawerFragment;
import com.rensalix.baai.utils.JsonUtils;
import com.rensalix.baai.vo.Activity;
import com.rensalix.baai.vo.Post;
import com.rensalix.baai.vo.Search;
import com.rensalix.baai.vo.User;
import com.rensalix.baai.widgets.TitleBar;
import com.rensalix.baai.widgets.TitleBar.BT_SOURCE;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements
		TitleBar.TitleActionListener {
	private EditText inputEt;
	private ImageView searchIv;
	private ListView mList;
	private SearchActivityListAdapter mAdapter;
	private View mHeadView;
	private ProgressBar refreshBar;

	private GridView activityGridView, userSearchGridView;
	private LinearLayout searchResultLayout, userSearchResultLayout,
			activitySearchResultLayout;
	private TextView moreUserSearchResult;
	private TextView moreActivitySearchResult;

	private ReCoAcGridAdapter recoAcGridAdapter;
	private SearchUserGridAdapter searchUserGridAdapter;

	/**
	 * Keyword of the last submitted search; the "more" links forward this value, not the current
	 * text of the input box.
	 */
	String q;
	private Context context;
	/**
	 * Full result lists from the last successful search; the adapters may hold only their first
	 * three entries, while click handlers index into these lists.
	 */
	List<Post> posts;
	List<User> users;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customSetContentView(R.layout.search_activity);
		context = getApplicationContext();
		// With pan mode the window is shifted when the keyboard opens, so the input box stays
		// visible and the layout is not resized.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initView();
		initDrawerLayout();
		initListener();
	}

	/**
	 * Must run before initListener, since it creates mList and, through initHeadView, every header
	 * view the listeners attach to.
	 */
	public void initView() {
		titleBar.setTitleAppearance("", getString(R.string.user_search_text),
				R.drawable.sides, 0);
		titleBar.setTitleActionListener(this);

		inputEt = (EditText) findViewById(R.id.searchEt);
		searchIv = (ImageView) findViewById(R.id.search);

		mList = (ListView) findViewById(R.id.search_choice_activity_result);
		refreshBar = (ProgressBar) findViewById(R.id.refreshBar);
		initHeadView();

		mList.setVisibility(View.VISIBLE);

		mAdapter = new SearchActivityListAdapter(getDefaultCallback());
		mList.setAdapter(mAdapter);

		mList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				startActivityWithAnimation(new Intent(context,
						ActivityDetailActivity.class));
			}

		});
	}

	public void initHeadView() {
		// Inflated with no parent; its layout params come from the list once it is added as a
		// header.
		mHeadView = LayoutInflater.from(this).inflate(
				R.layout.search_activity_list_head_view, null);

		activityGridView = (GridView) mHeadView
				.findViewById(R.id.choice_activity);
		userSearchGridView = (GridView) mHeadView
				.findViewById(R.id.user_search_result);

		searchResultLayout = (LinearLayout) mHeadView
				.findViewById(R.id.search_result_layout);
		userSearchResultLayout = (LinearLayout) mHeadView
				.findViewById(R.id.user_search_result_layout);
		activitySearchResultLayout = (LinearLayout) mHeadView
				.findViewById(R.id.activity_search_result_layout);

		moreUserSearchResult = (TextView) mHeadView
				.findViewById(R.id.more_user_search_result);
		moreActivitySearchResult = (TextView) mHeadView
				.findViewById(R.id.more_activity_search_result);

		// All result sections start hidden and appear only after a search returns results.
		hideHeadViewLayouts();

		initHeadViewData();
	}

	/**
	 * 初始化头部视图的数据 
	 */
	public void initHeadViewData() {
		recoAcGridAdapter = new ReCoAcGridAdapter(getDefaultCallback());
		activityGridView.setAdapter(recoAcGridAdapter);

		searchUserGridAdapter = new SearchUserGridAdapter(getDefaultCallback());
		userSearchGridView.setAdapter(searchUserGridAdapter);

		// Added as a non-selectable header, which still takes list position 0, so list positions
		// are one higher than indexes into posts.
		mList.addHeaderView(mHeadView, null, false);

		// Recommended activities start loading as soon as the header is attached, before any
		// search.
		getActivityData();
	}

	/**
	 * 设置所有头布局gone,以便搜索
	 */
	public void hideHeadViewLayouts() {
		searchResultLayout.setVisibility(View.GONE);
		userSearchResultLayout.setVisibility(View.GONE);
		activitySearchResultLayout.setVisibility(View.GONE);

	}

	/**
	 * 设置点击事件的监听，点击监听中启动新的activity
	 */
	public void initListener() {
		// 点击 更多用户搜索结果
		moreUserSearchResult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the full user results for q, which is null until the search icon has been
				// tapped once.
				startActivity(AllUserSearchActivity.class, "q", q);
			}
		});

		// 点击 更多活动搜索结果
		moreActivitySearchResult.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(AllActivitySearchActivity.class, "q", q);
			}
		});

		// 推荐活动GridView的监听，跳转到相应的活动
		activityGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Type 0 opens the detail screen by id; any other type opens OtherActActivity with
				// the activity's URL and id.
				Activity activity = recoAcGridAdapter.getData().get(position);
				int type = activity.getActivityType();
				if (type == 0) {
					startActivity(ActivityDetailActivity.class, "id",
							activity.getActivityId());
				} else {
					Intent intent = new Intent(context, OtherActActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("activity_url", activity.getUrl());
					bundle.putString("id", activity.getActivityId());
					intent.putExtras(bundle);
					startActivityWithAnimation(intent);
				}

			}
		});

		// 用户搜索结果GridView的监听，跳入个人主页

		userSearchGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				startActivity(UserMainPageActivity.class, "id", users.get(position)
						.getuId());
			}

		});

		// 活动搜索结果的监听，跳入到相应的活动
		mList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// 列表带有一个头部视图，位置需减1
				String id = posts.get(position - 1).getActivityId();
				// The type and URL come from the locally stored Activity with the post's id, so
				// the same type-0 rule as the recommended grid applies.
				Activity activity = activityDao.loadActivity(id);
				if (activity.getActivityType() == 0) {
					startActivity(ActivityDetailActivity.class, "id", id);
				} else {
					Intent intent = new Intent(context, OtherActActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("activity_url", activity.getUrl());
					bundle.putString("id", id);
					intent.putExtras(bundle);
					startActivityWithAnimation(intent);
				}
			}

		});

		searchIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is stored in q before the request, possibly empty, so the "more" links
				// use the same term that produced the results.
				q = inputEt.getText().toString();

				// Progress bar shown and list hidden until the search callback reverses this.
				initProgressBar(View.VISIBLE, View.GONE);
				hideInputMethod();
				getSearchData(q);
			}
		});
	}

	/**
	 * 封装后，跳转Activity，并传参
	 * 
	 * @param toClass
	 *            要跳转的class
	 * @param intentKey
	 *            关键字id
	 * @param id
	 *            要跳转页面的id
	 */
	public void startActivity(Class toClass, String intentKey, String id) {
		// The value goes into a Bundle under intentKey, so callers pass "id" or "q" as the key for
		// the target screen.
		Intent intent = new Intent(context, toClass);
		Bundle bundle = new Bundle();
		bundle.putString(intentKey, id);
		intent.putExtras(bundle);
		startActivityWithAnimation(intent);
	}

	/**
	 * 初始化 刷新进度条和refreshBar和搜索结果listview
	 */
	public void initProgressBar(int barVisible, int listVisible) {
		refreshBar.setVisibility(barVisible);
		mList.setVisibility(listVisible);

	}

	/**
	 * 异步加载推荐活动
	 */
	public void getActivityData() {
		AsyncTask<Void, Void, List<Activity>> task = new AsyncTask<Void, Void, List<Activity>>() {

			@Override
			protected List<Activity> doInBackground(Void... params) {
				List<Activity> activities = new ArrayList<>();
				SharedPreferences pref = getSharedPreferences("remActivity", Context.MODE_PRIVATE);
				String s = pref.getString("parseString", null);
				// Cached JSON is parsed only while the grid is empty and a cached string exists;
				// otherwise an empty list comes back and only the network fetch fills the grid.
				if (recoAcGridAdapter.getCount() == 0 && s != null) {
					activities = JsonUtils.parseActivityListFromStr(s);
				}
				return activities;
			}

			@Override
			protected void onPostExecute(List<Activity> activities) {
				// A non-empty cache is shown at once; FetchActivityCmd then runs in every case.
				if (!activities.isEmpty()) {
					initProgressBar(View.GONE, View.VISIBLE);
					recoAcGridAdapter.setDate(activities);
				}
				new FetchActivityCmd(SearchActivity.this, false)
						.exe(new Cmd.Cb<List<Activity>>() {
							@Override
							public void done(Throwable e, List<Activity> o) {
								// On success the grid is cleared and refilled with fresh data; on
								// error whatever the cache put there stays.
								if (e == null) {
									initProgressBar(View.GONE, View.VISIBLE);
									recoAcGridAdapter.clearAdapter();
									recoAcGridAdapter.setDate(o);
								}
							}
						});

			}

		};
		task.execute();
	}

	/**
	 * 刷新数据
	 * 
	 * @param keyWord
	 *            用户搜索的要求
	 */
	public void getSearchData(String keyWord) {
		new SearchCmd(this, keyWord).exe(new Cmd.Cb<Search>() {

			@Override
			public void done(Throwable e, Search o) {
				// The progress bar is hidden and the list restored on success and failure alike.
				initProgressBar(View.GONE, View.VISIBLE);
				Log.e("search", "Throwable" + e);
				if (e == null) {
					// Every section is hidden first and shown again only if it has results, so
					// sections from an earlier search never linger.
					hideHeadViewLayouts();
					mAdapter.clearAdapter();
					searchResultLayout.setVisibility(View.VISIBLE);

					users = o.getUsers();
					if (users.size() > 0) {
						userSearchResultLayout.setVisibility(View.VISIBLE);
						// Example: 3 users are all shown with the link hidden; 5 users reach the
						// else branch and only indexes 0 to 2 reach the grid.
						if (users.size() < 4) {
							moreUserSearchResult.setVisibility(View.GONE);
							searchUserGridAdapter.setDate(users);
						} else {
							moreUserSearchResult.setVisibility(View.VISIBLE);
							// 不少于4个时，gridview只展示前3个，其余的点击“查看更多”查看
							List<User> subUsers = users.subList(0, 3);
							searchUserGridAdapter.setDate(subUsers);
						}
					}

					// Posts follow the same rule: under four they all become list rows, otherwise
					// the first three plus a visible "more" link.
					posts = o.getPosts();
					if (posts.size() > 0) {
						activitySearchResultLayout
								.setVisibility(View.VISIBLE);
						if (posts.size() < 4) {
							mAdapter.setData(posts);
							moreActivitySearchResult
									.setVisibility(View.GONE);
						} else {
							List<Post> subPosts = posts.subList(0, 3);
							mAdapter.setData(subPosts);
							moreActivitySearchResult
									.setVisibility(View.VISIBLE);
						}
					} else {

						// With no posts the list data is set to null, leaving no rows under the
						// header.
						mAdapter.setData(null);
					}
				} else {
					// On failure the user grid and the post list are emptied and every header
					// section is hidden.
					searchUserGridAdapter.setDate(null);
					mAdapter.clearAdapter();
					mAdapter.setData(null);
					hideHeadViewLayouts();
				}
			}
		});
	}

	@Override
	public void doTitleAction(View view, BT_SOURCE source) {
		switch (source) {
		case LEFT:
			// Only the left title button is handled; it opens the drawer from the start edge.
			DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

			drawerLayout.openDrawer(GravityCompat.START);
			break;
		default:
			break;
		}
	}

	public void initDrawerLayout() {
		NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);

		// The drawer fragment declared under navigation_drawer is tied to the drawer_layout view
		// here.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch the activity itself receives closes the soft keyboard, but only while some view
		// has focus and is attached to a window; the event still goes on to the superclass.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {

				hideInputMethod();
			}
		}
		return super.onTouchEvent(event);
	}
}
