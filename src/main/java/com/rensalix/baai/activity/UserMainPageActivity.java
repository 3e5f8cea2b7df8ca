/*
 * Profile page for one user: a header with avatar, name and follow button, above a list of that
 * user's posts that loads more on pull-up. onCreate takes the user from the "id" extra, or the
 * signed-in user when it is missing. getCachePost then paints the header from UserDao and the list
 * from cached post JSON. After the cache is shown, getData fetches the user from the network; on
 * success initData fills the header, adds the pull handler and loads the first page of 20 posts,
 * whose first success replaces the cached rows. A PostList saved through PostListDao carries
 * like-status changes back; each resume after the first applies them.
 */
package com.rensalix.baai.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rensalix.baai.R;
import com.rensalix.baai.adapter.MsgListAdapter;
import com.rensalix.baai.cmd.Cmd;
import com.rensalix.baai.cmd.DeleteFavoriteCmd;
import com.rensalix.baai.cmd.FetchUserCmd;
import com.rensalix.baai.cmd.PostTimeLineCmd;
import com.rensalix.baai.cmd.SendFavoriteCmd;
import com.rensalix.baai.db.ConfigDao;
import com.rensalix.baai.db.PostCacheDao;
import com.rensalix.baai.db.PostListDao;
import com.rensalix.baai.db.UserDao;
import com.rensalix.baai.event.LoginEvent;
import com.rensalix.baai.fragment.NavigationDrawerFragment;
import com.rensalix.baai.fragment.SelectLoginMethodDialogFragment;
import com.rensalix.baai.utils.BaAiCfg;
import com.rensalix.baai.utils.BaaiImageLoader;
import com.rensalix.baai.utils.JsonUtils;
import com.rensalix.baai.vo.Config;
import com.rensalix.baai.vo.Post;
import com.rensalix.baai.vo.PostCache;
import com.rensalix.baai.vo.PostList;
import com.rensalix.baai.vo.User;
import com.rensalix.baai.widgets.CircleImageView;
import com.rensalix.baai.widgets.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class UserMainPageActivity extends BaseActivity implements TitleBar.TitleActionListener {

    private static final String TAG = UserMainPageActivity.class.getSimpleName();
    private ProgressBar refreshBar;
    private final static int mAttentionRid = R.drawable.person_attention_bg;
    private final static int mAttentionedRid = R.drawable.person_attentioned_bg;

    private String uId;

    private User user = new User();

    private CircleImageView userImgIv;
    private TextView userNameTv;
    private TextView attentionBtn;
    private boolean isMe = false; //  判断当前页面哪个用户

    /**
     * 0 means not following and any other value following, as attentionListener reads it; both
     * change only after a follow command succeeds.
     */
    private int favoriteStatus;
    private int favorite;

    private PullToRefreshListView mListView;
    private MsgListAdapter msgListAdapter;

    private DrawerLayout drawerLayout;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private PostListDao postListDao = new PostListDao();
    private PostCacheDao postCacheDao = new PostCacheDao();
    private PostList postList;
    private Config config;
    /**
     * Counts resumes. The first resume comes straight after onCreate, so only later ones, after
     * returning from another screen, apply changeStatus.
     */
    private int time = 0;
    /**
     * True while the list holds cached posts; the first successful network load clears them before
     * appending, and it then stays false.
     */
    private boolean isCache = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customSetContentView(R.layout.all_post);
        postList = new PostList();
        // Saves an empty PostList so changeStatus on later resumes reads only what was recorded
        // after this page opened.
        postListDao.save(postList);
        config = new ConfigDao().load();
        // getExtras() is used directly, so the launching Intent must carry extras; a missing id
        // becomes an empty string.
        uId = getIntent().getExtras().getString("id");
        if (uId == null)
            uId = "";
        // The page counts as the user's own when signed in and the id is empty or equals the
        // stored uId.
        if (config.isLogin() && (uId.equals("") || uId.equals(config.getuId()))) {
            isMe = true;
        }

        initView();
        getCachePost();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded because the login state can change on another screen while this one is paused.
        config = configDao.load();
        msgListAdapter.setConfig(config);
        if (time != 0) {
            changeStatus(postListDao.load());
        }
        time++;
    }

    /**
     * Applies the like status recorded at the saved position. A position at or past the end of the
     * like list is ignored. Example: position 3 with a like list of 5 compares entry 3 with row
     * 3's post and redraws only when they differ.
     */
    public void changeStatus(PostList postList) {
        int position = postList.getPosition();
        if (position < postList.getLikeList().size()) {
            int likeStatus = postList.getLikeList().get(position);
            List<Post> l = msgListAdapter.getmData();
            Post p = l.get(position);
            if (likeStatus != p.getLikeStatus()) {
                p.setLikeStatus(likeStatus);
                l.set(position, p);
                msgListAdapter.setmData(l);
                msgListAdapter.notifyDataSetChanged();
            }
        }
    }

    public void getData(final String uId) {
        new FetchUserCmd(this, uId).exe(new Cmd.Cb<User>() {
            @Override
            public void done(Throwable e, User o) {
                // On failure only a toast appears and initData never runs, so the header handlers,
                // the pull handler and the first network page stay unset.
                if (e != null) {
                    utilToast.show(getString(R.string.net_connect), Toast.LENGTH_LONG);
                } else {
                    user = o;
                    favoriteStatus = o.getFavoriteStatus();
                    favorite = o.getFavorites();
                    initData();
                }
            }
        });
    }

    public void getCachePost() {
        // Falls back to the signed-in user's id, so the cache lookup and the later fetch use that
        // id.
        if (uId == null || uId.length() == 0) {
            uId = config.getuId();
        }
        // This local hides the field, which only getData sets. The header is painted from the
        // local copy with the button in its not-following look until the real status arrives.
        User user = new UserDao().loadUser(uId);
        if (user != null) {
            if (user.getUserIcon() != null && !user.getUserIcon().equals("")) {
                BaaiImageLoader.displayImageFromNet(user.getUserIcon(), userImgIv);
            } else {
                userImgIv.setImageResource(R.drawable.not_login);
            }
            userNameTv.setText(user.getUserName());
            attentionBtn.setVisibility(View.VISIBLE);
            attentionBtn.setText(getResources().getString(R.string.not_attention));
            attentionBtn.setTextColor(getResources().getColor(R.color.white));
            attentionBtn.setBackgroundResource(R.drawable.person_attention_bg);
        }
        // Parses the cached JSON off the main thread; a missing cache or string gives an empty
        // list. The network fetch starts only after the cached rows are shown.
        new AsyncTask<Void, Void, List<Post>>() {
            @Override
            protected List<Post> doInBackground(Void... voids) {
                List<Post> posts = new ArrayList<Post>();
                PostCache postCache = new PostCacheDao().loadPostCache(uId);
                if (postCache != null) {
                    String s = postCache.getPostStr();
                    if (s != null)
                        posts = JsonUtils.parsePostList(s);
                }
                return posts;
            }

            @Override
            protected void onPostExecute(List<Post> posts) {
                msgListAdapter.setmData(posts);
                msgListAdapter.notifyDataSetChanged();
                getData(uId);
            }
        }.execute();
    }

    public void initData() {
        headerListener();
        postListViewRefresh();
        // First page: since and until are 0, and isManual and isInitial are true, so finishRefresh
        // also reveals the list.
        refresh(user.getuId(), 0, 0, true, true);
    }

    public void initView() {
        refreshBar = (ProgressBar) findById(R.id.refreshBar);
        refreshBar.setVisibility(View.GONE);
        titleBar.setTitleAppearance("", getString(R.string.user_main_page), R.drawable.back, R.drawable.publish);
        titleBar.setTitleActionListener(this);
        View header = getLayoutInflater().inflate(R.layout.person_icon_header_view, null);
        userImgIv = (CircleImageView) header.findViewById(R.id.person_icon_iv);
        userImgIv.setEnabled(false);
        userNameTv = (TextView) header.findViewById(R.id.person_name_tv);
        attentionBtn = (TextView) header.findViewById(R.id.person_attention_btn);
        attentionBtn.setVisibility(View.INVISIBLE);
        mListView = (PullToRefreshListView) findById(R.id.all_activity_listView);
        mListView.getRefreshableView().addHeaderView(header);

        msgListAdapter = new MsgListAdapter(defaultCallback);
        msgListAdapter.setIsMe(isMe);
        msgListAdapter.setConfig(config);
        mListView.setAdapter(msgListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 is skipped as the header row; for other positions the post is passed
                // on with position - 2 as its index.
                if (position != 1) {
                    Post p = (Post) msgListAdapter.getItem(position);
                    Intent intent = new Intent(UserMainPageActivity.this, PostMainPageActivity.class);
                    intent.putExtra("pId", p.getId());
                    intent.putExtra("position", position - 2);
                    startActivityWithAnimation(intent);
                }
            }
        });
    }

    @Override
    public void doTitleAction(View view, TitleBar.BT_SOURCE source) {
        switch (source) {
            case LEFT:
                onBackPressed();
                break;
            case RIGHT:
                if (config.isLogin()) {
                    Intent intent = new Intent(getApplicationContext(), SelectPubActivity.class);
                    intent.putExtra("jumpNum", 1);
                    startActivityWithAnimation(intent);
                } else {
                    SelectLoginMethodDialogFragment sDialog = SelectLoginMethodDialogFragment.getInstance();
                    sDialog.show(getSupportFragmentManager(), SelectLoginMethodDialogFragment.TAG);
                }
                break;
            default:
                break;
        }
    }

    public void attentionListener() {
        // Sets no listener; it only redraws the text, colour and background from favoriteStatus,
        // with 0 giving the not-following look.
        attentionBtn.setText(favoriteStatus == 0 ? getResources().getString(R.string.not_attention) : getResources().getString(R.string.attentioned));
        attentionBtn.setTextColor(favoriteStatus == 0 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.title_bg));
        attentionBtn.setBackgroundResource(favoriteStatus == 0 ? mAttentionRid : mAttentionedRid);
    }

    public void headerListener() {
        if (user.getUserIcon() != null && !user.getUserIcon().equals("")) {
            BaaiImageLoader.displayImageFromNet(user.getUserIcon(), userImgIv);
        } else {
            userImgIv.setImageResource(R.drawable.not_login);
        }
        userNameTv.setText(user.getUserName());
        // The follow button is hidden on one's own page.
        if (isMe) {
            attentionBtn.setVisibility(View.GONE);
        } else {
            attentionBtn.setVisibility(View.VISIBLE);
            attentionListener();
            attentionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!config.isLogin()) {
                        SelectLoginMethodDialogFragment sDialog = SelectLoginMethodDialogFragment.getInstance();
                        sDialog.show(getSupportFragmentManager(), SelectLoginMethodDialogFragment.TAG);
                    } else {
                        // Disabled until the command answers so a double tap can't send two
                        // requests. Each callback re-enables it before checking the error.
                        attentionBtn.setEnabled(false);
                        if (favoriteStatus == 0) {
                            new SendFavoriteCmd(UserMainPageActivity.this, user.getuId()).exe(new Cmd.Cb<String>() {
                                @Override
                                public void done(Throwable e, String o) {
                                    attentionBtn.setEnabled(true);
                                    if (e != null) {
                                        utilToast.show(getString(R.string.net_connect), Toast.LENGTH_LONG);
                                    } else {
                                        // Local state changes only on success; on error the button
                                        // keeps its previous look.
                                        favoriteStatus = 1;
                                        favorite = favorite + 1;
                                        attentionListener();
                                    }
                                }
                            });
                        } else {
                            new DeleteFavoriteCmd(UserMainPageActivity.this, user.getuId()).exe(new Cmd.Cb<String>() {
                                @Override
                                public void done(Throwable e, String o) {
                                    attentionBtn.setEnabled(true);
                                    if (e != null) {
                                        utilToast.show(getString(R.string.net_connect), Toast.LENGTH_LONG);
                                    } else {
                                        favoriteStatus = 0;
                                        favorite = favorite - 1;
                                        attentionListener();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    private void postListViewRefresh() {
        // Pull-down does nothing; only pull-up loads further posts.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                long until = msgListAdapter.getCommonUntil();
                // Takes until from the adapter's getCommonUntil with since 0; false for isInitial
                // leaves the list's visibility alone.
                refresh(user.getuId(), 0, until, true, false);
            }
        });
    }

    /**
     * Asks for up to 20 posts for uid between since and until. An error only shows a toast. On
     * success the first load replaces the cached rows and later loads append. finishRefresh runs
     * in both cases, so the pull indicator always closes.
     */
    private void refresh(String uid, long since, final long until, final boolean isManual, final boolean isInitial) {
        Log.e(TAG, "REF " + since + " " + until);
        new PostTimeLineCmd(this, uid, since, until, 20).exe(new Cmd.Cb<List<Post>>() {
            @Override
            public void done(Throwable e, List<Post> o) {
                Log.e(TAG, "e.error ", e);
                if (e != null) {
                    utilToast.show(getString(R.string.net_connect), Toast.LENGTH_LONG);
                }
                if (e == null) {
                    Log.e(TAG, "LOAD SIZE " + o.size());
                    if (isCache) {
                        msgListAdapter.setmData(new ArrayList<Post>());
                        isCache = false;
                    }
                    msgListAdapter.addDataInBack(o);
                }
                finishRefresh(isManual, isInitial);
            }
        });
    }

    /**
     * Returns true when the adapter is empty and posts has items. With rows present and 2 or more
     * posts, it drops head and tail if already shown and returns true. Example: 10 rows and a
     * one-post list removes that post and returns false; null or empty posts also return false.
     */
    private boolean prepareAndValidPosts(List<Post> posts) {
        boolean allFilter = true;
        if (msgListAdapter.getCount() != 0 || posts == null || posts.isEmpty()) {

            if (msgListAdapter.getCount() != 0 && posts != null && posts.size() == 1) {
                posts.remove(0);
                allFilter = false;
            } else if (msgListAdapter.getCount() != 0 && posts != null && posts.size() > 1) {

                // drop end posts that the adapter already shows
                Post headPost = posts.get(0);
                if (msgListAdapter.isPostInAdapter(headPost)) {
                    posts.remove(headPost);
                }

                // Read after any head removal; the list started with two or more posts, so at
                // least one remains here.
                Post tailPost = posts.get(posts.size() - 1);
                if (msgListAdapter.isPostInAdapter(tailPost)) {
                    posts.remove(tailPost);
                }
            } else {
                allFilter = false;
            }
        }
        return allFilter;
    }

    private void finishRefresh(boolean isManual, boolean isInitial) {
        Log.e(TAG, "MAN " + isManual + " init  " + isInitial);
        // Only the first load hides the bar and reveals the list; only loads marked manual close
        // the pull indicator.
        if (isInitial) {
            refreshBar.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }

        if (isManual) {
            mListView.onRefreshComplete();
        }
    }

    /**
     * After a sign-in ends (flag 4): reload config, reset the stored PostList, recompute isMe, clear
     * the rows and refetch the user. isMe is only set to true here, never back to false.
     */
    @Override
    public void onEventMainThread(LoginEvent event) {
        super.onEventMainThread(event);
        // The base class handles the event first; every flag but LOGIN_COMPLETE stops here.
        if (event.getFlag() != BaAiCfg.LOGIN_COMPLETE) {
            return;
        }
        config = configDao.load();
        msgListAdapter.setConfig(config);
        postList = new PostList();
        postListDao.save(postList);
        if (config.isLogin() && (uId.equals("") || uId.equals(config.getuId()))) {
            isMe = true;
        }
        msgListAdapter.setIsMe(isMe);
        // Rows are cleared and refilled by getData. isCache is not reset, so the next page is
        // appended to this empty list.
        msgListAdapter.setmData(new ArrayList<Post>());
        getData(uId);
    }
}
