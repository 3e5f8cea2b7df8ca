/*
 * Lists the users who liked one post and lets the viewer follow or unfollow each of them. The post
 * id comes from the "pId" extra. refresh fetches likes before an until mark and appends them,
 * after prepareAndValidPostLikes drops a head or tail row the adapter already shows. The adapter
 * hands row views to likeItemLister, which wires the avatar to that user's page and the follow
 * button to SendFavoriteCmd or DeleteFavoriteCmd. Follow state is read from and written to
 * PostLikeDao, keyed by the like's ct value.
 */
package com.rensalix.baai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rensalix.baai.R;
import com.rensalix.baai.adapter.LikeListAdapter;
import com.rensalix.baai.cmd.Cmd;
import com.rensalix.baai.cmd.DeleteFavoriteCmd;
import com.rensalix.baai.cmd.PostLikeTimeLineCmd;
import com.rensalix.baai.cmd.SendFavoriteCmd;
import com.rensalix.baai.db.PostLikeDao;
import com.rensalix.baai.vo.PostLike;
import com.rensalix.baai.widgets.TitleBar;

import java.util.List;

public class AllLikeActivity extends BaseActivity implements TitleBar.TitleActionListener,LikeListAdapter.ItemListener{

	private LikeListAdapter mAdapter;
	
	private PullToRefreshListView mListView;
	
	private static final String TAG = AllLikeActivity.class.getSimpleName();

	private String pid;

	private PostLikeDao postLikeDao = new PostLikeDao();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customSetContentView(R.layout.like_activity);
		Intent intent = getIntent();
		pid = intent.getStringExtra("pId");
		initView();
		postLikeListViewRefresh();
		// The first load passes since and until as 0 and runs after the listeners are set. Its
		// result goes through the same append path as a pull up.
		refresh(pid, 0, 0);
	}

	public void initView() {
	    titleBar.setTitleAppearance("", getString(R.string.more_like), R.drawable.back, 0);
		titleBar.setTitleActionListener(this);
		mListView = (PullToRefreshListView) findViewById(R.id.likeList);
		mAdapter = new LikeListAdapter(this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void doTitleAction(View v, TitleBar.BT_SOURCE source) {
		switch (source) {
			case LEFT:
				onBackPressed();
				break;
		}
	}

	private void postLikeListViewRefresh() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Asks for likes before the adapter's until mark.
				long until = mAdapter.getCommonUntil();
				refresh(pid, 0, until);
			}
		});
	}

	private void refresh(String pid, long since, long until) {
		PostLikeTimeLineCmd postLikeTimeLineCmd = new PostLikeTimeLineCmd(this, pid, since, until, 20);
		postLikeTimeLineCmd.exe(new Cmd.Cb<List<PostLike>>() {
			@Override
			public void done(Throwable e, List<PostLike> o) {
				if(e == null && prepareAndValidPostLikes(o)) {
					mAdapter.addDataInBack(o);
				}
				// Called after every reply with isManual true, so the pull indicator ends even on
				// the first load. isInitial false leaves visibility unchanged.
				finishRefresh(true, false);
			}
		});
	}

	/**
	 * Returns whether the list should be appended, and trims it in place. An empty adapter takes
	 * any non-empty list as it is. When rows are present, a single row the adapter already shows
	 * is removed and rejected. Otherwise the head and then the tail are each removed if the
	 * adapter has them, and interior rows are not checked. Example: the adapter holds A and B and
	 * the reply is B, C, D; B is removed, D stays, and C and D are appended. A null or empty reply
	 * returns false.
	 */
	private boolean prepareAndValidPostLikes(List<PostLike> postLikes) {
		if(mAdapter.getCount() == 0 && postLikes != null && !postLikes.isEmpty())
			return true;
		else if(mAdapter.getCount() != 0 && postLikes != null && postLikes.size() == 1
				&& mAdapter.isPostLikeInAdapter(postLikes.get(0))) {
			postLikes.remove(0);
			return false;
		} else if(mAdapter.getCount() != 0 && postLikes != null && postLikes.size() >= 1) {
			PostLike headPostLike = postLikes.get(0);
			if(mAdapter.isPostLikeInAdapter(headPostLike))
				postLikes.remove(headPostLike);
			// The tail is read after the head removal. So for a two-row reply whose rows are both
			// already shown, the list ends up empty and true is still returned.
			PostLike tailPostLike = postLikes.get(postLikes.size() - 1);
			if(mAdapter.isPostLikeInAdapter(tailPostLike))
				postLikes.remove(tailPostLike);
			return true;
		}
		return false;
	}

	private void finishRefresh(boolean isManual, boolean isInitial) {
		Log.e(TAG, "MAN " + isManual + " init  " + isInitial);
		if (isInitial) {
			mListView.setVisibility(View.VISIBLE);
		}
		if (isManual) {
			mListView.onRefreshComplete();
		}
	}

	@Override
	public void likeItemLister(final PostLike postLike, ImageView userPic, final TextView attention) {
		userPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AllLikeActivity.this, UserMainPageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", postLike.getUser().getuId());
				intent.putExtras(bundle);
				startActivityWithAnimation(intent);
				// The activity closes after starting the user page, so pressing back returns past
				// this list.
				AllLikeActivity.this.finish();
			}
		});
		attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored copy takes precedence, so the status reflects follows saved earlier.
				// The row's own PostLike is used when none is stored.
				PostLike p = postLikeDao.loadPostLike(postLike.getCt());
				p = p == null ? postLike : p;
				// The anonymous callbacks need an effectively final reference, and p is reassigned
				// above.
				final PostLike finalP = p;
				if (p.getFavoriteStatus() == 0) {
					// The follow target is always the row's user, whichever copy supplied the
					// status.
					SendFavoriteCmd sendFavoriteCmd = new SendFavoriteCmd(AllLikeActivity.this, postLike.getUser().getuId());
					sendFavoriteCmd.exe(new Cmd.Cb<String>() {
						@Override
						public void done(Throwable e, String o) {
							if (e == null) {
								// Status changes only after the server call succeeds. On error,
								// the stored state and the button stay as they were.
								finalP.setFavoriteStatus(1);
								postLikeDao.savePostLike(finalP);
								// These ternaries always pick the followed look here, since status
								// was just set to 1. The same three lines in the other branch pick
								// the unfollowed look.
								attention.setText(finalP.getFavoriteStatus() == 0 ? getResources().getString(R.string.not_attention) : getResources().getString(R.string.attentioned));
								attention.setTextColor(finalP.getFavoriteStatus() == 0 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.title_bg));
								attention.setBackgroundResource(finalP.getFavoriteStatus() == 0 ? R.drawable.person_attention_bg : R.drawable.person_attentioned_bg);
							}
						}
					});
				} else {
					DeleteFavoriteCmd deleteFavoriteCmd = new DeleteFavoriteCmd(AllLikeActivity.this, postLike.getUser().getuId());
					deleteFavoriteCmd.exe(new Cmd.Cb<String>() {
						@Override
						public void done(Throwable e, String o) {
							if (e == null) {
								finalP.setFavoriteStatus(0);
								postLikeDao.savePostLike(finalP);
								attention.setText(finalP.getFavoriteStatus() == 0 ? getResources().getString(R.string.not_attention) : getResources().getString(R.string.attentioned));
								attention.setTextColor(finalP.getFavoriteStatus() == 0 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.title_bg));
								attention.setBackgroundResource(finalP.getFavoriteStatus() == 0 ? R.drawable.person_attention_bg : R.drawable.person_attentioned_bg);
							}
						}
					});
				}
			}
		});
	}

}
