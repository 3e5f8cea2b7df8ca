/*
 * Shows one post with its author header, a grid of users who liked it and a paged comment list
 * below. onCreate reads the post id and the list position from the intent, and every onResume
 * reloads the login config and fetches the post again. When the post arrives, initData fills the
 * header, wires its buttons and loads the first page of comments. Follow, like, delete and
 * comment-like actions each run a command and change local state and views only in its success
 * callback. A like also updates the cached post list at the given position, and comments with a
 * tool value feed a rotating banner driven by a Handler.
 */
package com.rensalix.baai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rensalix.baai.R;
import com.rensalix.baai.adapter.PostCmtListAdapter;
import com.rensalix.baai.adapter.PostPageLikeAdapter;
import com.rensalix.baai.cmd.Cmd;
import com.rensalix.baai.cmd.CmtTimeLineCmd;
import com.rensalix.baai.cmd.DeleteCmtLikeCmd;
import com.rensalix.baai.cmd.DeleteFavoriteCmd;
import com.rensalix.baai.cmd.DeleteLikeCmd;
import com.rensalix.baai.cmd.DeletePostCmd;
import com.rensalix.baai.cmd.FetchPostCmd;
import com.rensalix.baai.cmd.FetchUserCmd;
import com.rensalix.baai.cmd.SendCmtLikeCmd;
import com.rensalix.baai.cmd.SendFavoriteCmd;
import com.rensalix.baai.cmd.SendLikeCmd;
import com.rensalix.baai.db.CmtDao;
import com.rensalix.baai.db.ConfigDao;
import com.rensalix.baai.db.PostListDao;
import com.rensalix.baai.event.LoginEvent;
import com.rensalix.baai.fragment.SelectLoginMethodDialogFragment;
import com.rensalix.baai.utils.BaaiImageLoader;
import com.rensalix.baai.utils.DateUtils;
import com.rensalix.baai.utils.ShareUtil;
import com.rensalix.baai.utils.ViewUtil;
import com.rensalix.baai.vo.Cmt;
import com.rensalix.baai.vo.Config;
import com.rensalix.baai.vo.Post;
import com.rensalix.baai.vo.PostList;
import com.rensalix.baai.vo.User;
import com.rensalix.baai.widgets.CircleImageView;
import com.rensalix.baai.widgets.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Implements the TitleBar actions for back and publish, and the comment adapter's item callback,
 * so each comment row's avatar and like button are wired here.
 */
public class PostMainPageActivity extends BaseActivity implements TitleBar.TitleActionListener,
        PostCmtListAdapter.ItemListener {

    private final static String TAG = PostMainPageActivity.class.getSimpleName();

    /**
     * Author of the post, taken from the fetched post; follow and unfollow use its id.
     */
    private User user;
    private PullToRefreshListView mListView;
    private PostCmtListAdapter commentListAdapter;
    /**
     * Index of this post in the cached PostList, from the intent extra position with 0 as the
     * default; a like or unlike writes its flag at this index only when the cached like list is
     * longer than it.
     */
    private int position;

    //header ui
    private GridView mGridView;
    private ImageView ba;
    private ImageView love;
    private ImageView share;
    private CircleImageView userImgIv;
    private TextView userNameTv;
    private TextView postTime;
    private TextView attentionBtn;
    private FrameLayout pictureLayout;
    private ImageView postPic;
    private TextView post_content_tv;
    private ImageView deletePost;

    private Config config;
    /**
     * True only when the user is logged in and the author id equals the config id; it decides
     * between showing the delete button and the follow button.
     */
    private boolean isMe = false;
    private PostPageLikeAdapter postPageLikeAdapter;
    private Post post;
    private CmtDao cmtDao = new CmtDao();

    private boolean isFirst = true;
    /**
     * Main-thread handler that reposts the banner runnable; onPause removes the runnable so the
     * cycle stops while the page is paused.
     */
    private Handler handler = new Handler();
    private Runnable runnable;

    /**
     * Banner messages built from comments with a non-zero tool; onPause clears them because
     * onResume reloads the post and its comments, which fill the list again.
     */
    private List<String> msgList = new ArrayList();

    /**
     * A value of 0 means not following or not liked; any other value means followed or liked, and
     * the click handlers set these to 1 or 0 after a successful call.
     */
    private int favoriteStatus, likeStatus;
    /**
     * Follower count from the author, moved by one on each successful follow or unfollow.
     */
    private int favorite;
    private String postId;
    /**
     * Users who liked the post; this same list is handed to the grid adapter, so adding or
     * removing here and then calling notifyDataSetChanged updates the grid.
     */
    private List<User> loveList;
    private int roleId;


    private ProgressBar refreshBar;
    private TextView showText;
    private int[] role;

    /**
     * Cached post list loaded in onCreate; its like list is changed in place at position and then
     * saved again.
     */
    private PostList postList;
    private PostListDao postListDao = new PostListDao();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are built before the intent is read; the post itself is fetched later, in
        // onResume.
        super.onCreate(savedInstanceState);
        customSetContentView(R.layout.person_page_activity, R.color.white);
        postList = postListDao.load();
        initView();
        postId = getIntent().getStringExtra("pId");
        position = getIntent().getIntExtra("position", 0);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A new comment adapter on every resume, so comment paging starts from an empty list;
        // prepareAndValidPosts depends on its size being 0 for the first page.
        commentListAdapter = new PostCmtListAdapter(this);
        config = new ConfigDao().load();
        // Falls back to a default Config when none is stored, so the later isLogin checks have an
        // object to call.
        if (config==null){
            config = new Config();
        }
        getData(postId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the banner cycle and empties its messages so the next load does not add them a
        // second time.
        handler.removeCallbacks(runnable);
        msgList.clear();
    }

    /**
     * Fetches the post by id; the result map carries the post under post and the liked users under
     * users. On failure only a toast is shown and the header stays unfilled.
     */
    public void getData(final String id) {
        new FetchPostCmd(this, id).exe(new Cmd.Cb<Map<String, Object>>() {
            @Override
            public void done(Throwable e, Map<String, Object> result) {
                if (e!=null){
                    utilToast.show(getString(R.string.net_connect), Toast.LENGTH_LONG);
                }else{
                    post = (Post) result.get("post");
                    user = post.getUser();
                    // Follow state and follower count come from the author object inside the post.
                    favoriteStatus = post.getUser().getFavoriteStatus();
                    favorite = post.getUser().getFavorites();
                    loveList = (List<User>) result.get("users");
                    // A missing users entry becomes an empty list, so the grid adapter and the
                    // later add and remove calls have a list to work on.
                    if (loveList==null){
                        loveList = new ArrayList<>();
                    }
                    roleId = post.getCharacter();
                    likeStatus = post.getLikeStatus();
                    // A character value of 0 is treated as 1.
                    if (roleId==0){
                        roleId = 1;
                    }
                    initData();
                }
            }
        });
    }

    /**
     * Runs once the post is loaded. It works out whether the viewer is the author, picks the icon
     * set, fills and wires the header, sets up pull-up paging and loads the first comment page.
     */
    public void initData() {
        if (config.isLogin() && user.getuId().equals(config.getuId())) {
            isMe = true;
        }
        // Type 1 posts with a character above 3 switch the three action icons to the alternate
        // set; for example tp 1 with character 4 switches them, and character 3 does not.
        if (post.getTp() == 1&&post.getCharacter()>3){
            love.setImageResource(R.drawable.woman_love);
            share.setImageResource(R.drawable.woman_share);
            ba.setImageResource(R.drawable.woman_ba);
        }
        headerListener();
        postListViewRefresh();
        // Loads the first comment page with first and isInitial both true, so the adapter gets
        // attached and the progress bar is replaced by the list.
        refresh(true, post.getId(), 0, 0, true, true);
    }
    /**
     * Finds the progress bar, sets up the title bar, and inflates the post header with its views.
     * It then adds that header to the comment list.
     */
    public void initView() {
        refreshBar = (ProgressBar) findById(R.id.refreshBar);
        titleBar.setTitleAppearance("", getString(R.string.user_msg_main), R.drawable.back, R.drawable.publish);
        titleBar.setTitleActionListener(this);

        View header = getLayoutInflater().inflate(R.layout.person_page_header_view, null);
        userImgIv = (CircleImageView) header.findViewById(R.id.person_icon_iv);
        deletePost = (ImageView) header.findViewById(R.id.delete_post);
        userNameTv = (TextView) header.findViewById(R.id.person_name_tv);
        postTime = (TextView) header.findViewById(R.id.post_time_tv);
        attentionBtn = (TextView) header.findViewById(R.id.person_attention_btn);
        pictureLayout = (FrameLayout) header.findViewById(R.id.post_content_item_fl);
        // make the picture area square, as wide as the screen
        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) pictureLayout.getLayoutParams();
        linearParams.height = ViewUtil.getDisplayWidth(this);
        pictureLayout.setLayoutParams(linearParams);
        postPic = (ImageView) header.findViewById(R.id.faxie_pic_iv);
        ba = (ImageView) header.findViewById(R.id.person_page_ba);
        love = (ImageView) header.findViewById(R.id.person_page_love);
        share = (ImageView) header.findViewById(R.id.person_page_share);
        mGridView = (GridView) header.findViewById(R.id.person_love_gv);
        post_content_tv = (TextView) header.findViewById(R.id.faxie_msg_detail);
        showText = (TextView) header.findViewById(R.id.show_ba_tv);

        mListView = (PullToRefreshListView) findById(R.id.post_cmt_lv);
        // The header is added to the inner ListView before any adapter is set on it.
        mListView.getRefreshableView().addHeaderView(header);

    }

    /**
     * Sets the follow button's text, text color and background from favoriteStatus; 0 gives the
     * not-followed look and any other value the followed look.
     */
    public void attentionListener() {
        attentionBtn.setText((favoriteStatus == 0) ?
                getResources().getString(R.string.not_attention) : getResources().getString(R.string.attentioned));
        attentionBtn.setTextColor((favoriteStatus == 0) ?
                getResources().getColor(R.color.white) : getResources().getColor(R.color.title_bg));
        attentionBtn.setBackgroundResource((favoriteStatus == 0) ?
                R.drawable.person_attention_bg : R.drawable.person_attentioned_bg);
    }


    /**
     * Fills the header from the post. Owners get a delete button and other viewers get a follow
     * toggle. It also wires share, comment and like, and builds the likers grid.
     */
    public void headerListener() {

        // A null or empty icon shows the placeholder image instead.
        if (post.getUser().getUserIcon() != null&&!post.getUser().getUserIcon().equals("")) {
            BaaiImageLoader.displayImageFromNet(post.getUser().getUserIcon(), userImgIv);
        }else{
            userImgIv.setImageResource(R.drawable.not_login);
        }
        userNameTv.setText(post.getUser().getUserName());
        // The creation time ct is read as epoch milliseconds and formatted by DateUtils.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(post.getCt());
        postTime.setText(DateUtils.timeString(cal));
        if (isMe) {
            attentionBtn.setVisibility(View.GONE);
            deletePost.setVisibility(View.VISIBLE);
            deletePost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled while the request runs so it cannot be pressed again,
                    // and the callback enables it again on both success and failure.
                    deletePost.setEnabled(false);
                    new DeletePostCmd(PostMainPageActivity.this,post.getId()).exe(new Cmd.Cb<String>() {
                        @Override
                        public void done(Throwable e, String result) {
                            deletePost.setEnabled(true);
                            if (e!=null){
                                utilToast.show(getString(R.string.net_connect), Toast.LENGTH_LONG);
                            }else{
                                // On success it opens the user page with CLEAR_TOP and an empty
                                // id, then closes this page.
                                Intent intent = new Intent(getApplicationContext(), UserMainPageActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                Bundle bundle = new Bundle();
                                bundle.putString("id", "");
                                intent.putExtras(bundle);
                                startActivityWithAnimation(intent);
                                finish();
                            }
                        }
                    });
                }
            });
        }else {
            attentionListener();
            attentionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chooses follow or unfollow from the current state; the state and count
                    // change only after the server call succeeds.
                    if (favoriteStatus==0){
                        new SendFavoriteCmd(PostMainPageActivity.this,user.getuId()).exe(new Cmd.Cb<String>() {
                            @Override
                            public void done(Throwable e, String result) {
                                if (e!=null){
                                    utilToast.show(getString(R.string.net_connect), Toast.LENGTH_LONG);
                                }else{
                                    favoriteStatus = 1;
                                    favorite = favorite + 1;
                                    attentionListener();
                                }
                            }
                        });
                    }else{
                        new DeleteFavoriteCmd(PostMainPageActivity.this,user.getuId()).exe(new Cmd.Cb<String>() {
                            @Override
                            public void done(Throwable e, String result) {
                                if (e!=null){
                                    utilToast.show(getString(R.string.net_connect), Toast.LENGTH_LONG);
                                }else{
                                    favoriteStatus = 0;
                                    favorite = favorite - 1;
                                    attentionListener();
                                }
                            }
                        });
                    }
                }
            });
        }
        postPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // When the post has no image, a fixed fallback image address is loaded instead.
        if (post.getImg()!=null&&!post.getImg().equals("")) {
            BaaiImageLoader.displayImageFromNet(post.getImg(), postPic);
        }else{
            BaaiImageLoader.displayImageFromNet("http://ww1.sinaimg.cn/mw1024/005OD1O3jw1eolh3pd7bqj31hc0u0gz0.jpg",
                    postPic);
        }
        pictureLayout.setBackgroundResource(R.color.white);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share, comment and like all require login; when the user is logged out they show
                // the login method dialog instead.
                if (!config.isLogin()){
                    SelectLoginMethodDialogFragment sDialog = SelectLoginMethodDialogFragment.getInstance();
                    sDialog.show(getSupportFragmentManager(), SelectLoginMethodDialogFragment.TAG);
                }else {
                    ShareUtil shareUtil;
                    // Own posts and other people's posts use different share text resources; both
                    // pass the post image and the download link from loadDao.
                    if (isMe){
                        shareUtil = new ShareUtil(PostMainPageActivity.this,"",getString(R.string.syn_share),post.getImg()
                                ,loadDao.load().getDownload());
                    }else{
                        shareUtil = new ShareUtil(PostMainPageActivity.this,"",getString(R.string.post_share),post.getImg(),
                                loadDao.load().getDownload());
                    }
                    shareUtil.shareDefault();
                }
            }
        });

        ba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!config.isLogin()){
                    SelectLoginMethodDialogFragment sDialog = SelectLoginMethodDialogFragment.getInstance();
                    sDialog.show(getSupportFragmentManager(), SelectLoginMethodDialogFragment.TAG);
                }else {
                    // Opens the comment page for this post with isJump set to 0.
                    Intent intent = new Intent(PostMainPageActivity.this, CmtActivity.class);
                    intent.putExtra("pId", post.getId());
                    intent.putExtra("isJump", 0);
                    startActivityWithAnimation(intent);
                }
            }
        });

        love.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!config.isLogin()){
                    SelectLoginMethodDialogFragment sDialog = SelectLoginMethodDialogFragment.getInstance();
                    sDialog.show(getSupportFragmentManager(), SelectLoginMethodDialogFragment.TAG);
                }else {
                    // The button stays disabled until the chain finishes; each branch, including a
                    // failed user fetch, enables it again.
                    love.setEnabled(false);
                    // The current user is fetched first, so that a successful like can put that
                    // user at the front of the grid.
                    new FetchUserCmd(PostMainPageActivity.this,"").exe(new Cmd.Cb<User>() {
                        @Override
                        public void done(Throwable e, User result) {
                            if (e==null){
                                final User me = result;
                                if (likeStatus == 0) {
                                    new SendLikeCmd(PostMainPageActivity.this, post.getId()).exe(new Cmd.Cb<String>() {
                                        @Override
                                        public void done(Throwable e, String result) {
                                           love.setEnabled(true);
                                            if (e != null) {
                                                utilToast.show(getString(R.string.net_connect), Toast.LENGTH_LONG);
                                            } else {
                                                    likeStatus = 1;
                                                    // The cached list is changed only when it has an
                                                    // entry at position; for example, with 3 entries
                                                    // position 2 is updated and position 3 is skipped.
                                                    if (postList.getLikeList().size() > position) {
                                                        postList.setPosition(position);
                                                        List<Integer> list = postList.getLikeList();
                                                        list.set(position, 1);
                                                        postList.setLikeList(list);
                                                        postListDao.save(postList);
                                                    }
                                                // Prepends the current user so they appear first
                                                // among the likers.
                                                loveList.add(0, me);
                                                postPageLikeAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                } else {
                                    new DeleteLikeCmd(PostMainPageActivity.this, post.getId()).exe(new Cmd.Cb<String>() {
                                        @Override
                                        public void done(Throwable e, String result) {
                                            love.setEnabled(true);
                                            if (e != null) {
                                                utilToast.show(getString(R.string.net_connect), Toast.LENGTH_LONG);
                                            } else {
                                                likeStatus = 0;
                                                    if (postList.getLikeList().size() > position) {
                                                        postList.setPosition(position);
                                                        List<Integer> list = postList.getLikeList();
                                                        list.set(position, 0);
                                                        postList.setLikeList(list);
                                                        postListDao.save(postList);
                                                    }
                                                if (e == null) {
                                                    // Removes the current user from the likers and
                                                    // refreshes the grid only if they were in the list.
                                                    if (containMe(config, loveList)) {
                                                        postPageLikeAdapter.notifyDataSetChanged();
                                                    }

                                                }
                                            }
                                        }
                                    });
                                }
                            } else {
                                love.setEnabled(true);
                            }
                        }
                    });
                }
            }
        });

        // The adapter is created here, after loveList has been set, because it is built on that
        // list.
        postPageLikeAdapter = new PostPageLikeAdapter(defaultCallback, loveList);
        mGridView.setAdapter(postPageLikeAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Grid position 13 opens the full list of likers; any other position opens the
                // page of the tapped user.
                if (position == 13) {
                    Intent intent = new Intent(PostMainPageActivity.this, AllLikeActivity.class);
                    intent.putExtra("pId", post.getId());
                    startActivityWithAnimation(intent);
                } else {
                    final User user = (User) postPageLikeAdapter.getItem(position);
                    Intent intent = new Intent(PostMainPageActivity.this, UserMainPageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", user.getuId());
                    intent.putExtras(bundle);
                    startActivityWithAnimation(intent);

                }
            }
        });
        post_content_tv.setText(post.getTxt());
    }

    /**
     * Removes the first user whose id equals the config id and returns true. If no user matches,
     * it returns false and leaves the list unchanged. The loop stops after one removal, so a
     * duplicate entry would remain.
     */
    public boolean containMe(Config config, List<User> users) {
        boolean isContain = false;
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getuId().equals(config.getuId())) {
                users.remove(i);
                isContain = true;
                break;
            }
        }
        return isContain;
    }

        /**
         * Only pull-up loads more comments: it asks for the page bounded by the adapter's until
         * value, with first and isInitial false, so only the pull indicator is stopped.
         */
        private void postListViewRefresh() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                long until = commentListAdapter.getCommonUntil();
                refresh(false, post.getId(), 0, until, true, false);
            }
        });
    }

    /**
     * Loads up to 20 comments for pid between since and until. Valid pages are appended and their
     * tool messages are collected. On the first load the banner starts for type 1 posts, or is
     * hidden otherwise, and the adapter is attached. finishRefresh runs after every response, so
     * the indicators are cleared even on error.
     */
    private void refresh(final boolean first, String pid, long since, long until, final boolean isManual, final boolean isInitial) {
        Log.e(TAG,"REF "+since+" "+until);
        new CmtTimeLineCmd(this, pid, since, until, 20).exe(new Cmd.Cb<List<Cmt>>() {
            @Override
            public void done(Throwable e, List<Cmt> result) {
                if (e!=null){
                    utilToast.show(getString(R.string.net_connect), Toast.LENGTH_LONG);
                }
                // Pages that prepareAndValidPosts rejects are not appended and add no banner
                // messages.
                if (e == null && prepareAndValidPosts(result)) {
                    commentListAdapter.addDataInBack(result);
                    addBaMsg(result);
                }
                if (e == null && first) {
                    if (post.getTp()==1){
                        showBaMessage();
                    }else{
                        showText.setVisibility(View.GONE);
                    }
                    // The adapter is attached only on the first load, after its first page has
                    // been added.
                    mListView.setAdapter(commentListAdapter);
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        }
                    });
                }
                finishRefresh(isManual, isInitial);
            }
        });
    }
    /**
     * Tool values 1 to 4 pick msg[tool-1] and insert the commenter's name into the line; for
     * example tool 2 picks the second message, and tool 0 adds nothing.
     */
    private void addBaMsg(List<Cmt> cmts){
        String msg[] = {"给了他一锤！！","嘲笑了他一通！！","给了他一脚！！","给了他一鞭子！！"};
        for (int i =0;i<cmts.size();i++){
            Cmt cmt = cmts.get(i);
            User user = cmt.getUser();
            if (cmt.getTool()!=0){
                msgList.add("   他的好友 “"+user.getUserName()+"” "+msg[cmt.getTool()-1]);
            }
        }
    }
/**
 * With at least one message, shows one every 3 seconds, the first after 3 seconds, cycling by
 * counter modulo size; with 2 messages the order is 0, 1, 0, 1. The counter is a one-element array
 * so the anonymous runnable can change it, and the runnable reposts itself until onPause removes
 * it.
 */
private void showBaMessage(){
    if (msgList.size()>0){
        final int[] i = {0};
        runnable = new Runnable(){
            public void run() {
                showText.setText(msgList.get(i[0] % msgList.size()));
                i[0] ++;
                handler.postDelayed(this, 3 * 1000);
            }
        };
        handler.postDelayed(runnable, 3 * 1000);
    }
}
    /**
     * Decides whether a fetched page should be appended, trimming overlap with what the adapter
     * already shows. An empty or null first page is rejected. When data is already shown, a single
     * result is removed and rejected, and an empty or null page is rejected. For larger pages the
     * head and tail are dropped if the adapter already holds them. For example, with 5 shown and 3
     * fetched whose first is already shown, that one is removed and 2 are appended.
     */
    private boolean prepareAndValidPosts(List<Cmt> cmts) {
        boolean valid = true;
        if (commentListAdapter.getSize() == 0 && (cmts == null || cmts.isEmpty())) {
            valid = false;
        } else if (commentListAdapter.getSize() != 0 && cmts != null && cmts.size()==1) {
            cmts.remove(0);
            valid = false;
        } else if (commentListAdapter.getSize() != 0 && cmts != null && cmts.size() > 1) {
            Cmt headCmt = cmts.get(0);
            if (commentListAdapter.isPostInAdapter(headCmt)) {
                cmts.remove(headCmt);
            }
            // The tail is read after the head removal, so it is the last item still in the list.
            Cmt tailCmt = cmts.get(cmts.size() - 1);
            if (commentListAdapter.isPostInAdapter(tailCmt)) {
                cmts.remove(tailCmt);
            }
        } else if (commentListAdapter.getSize() != 0) {
            valid = false;
        }
        return valid;
    }

    /**
     * isInitial hides the progress bar and reveals the list; isManual tells the pull-to-refresh
     * view that loading has finished, so its indicator stops.
     */
    private void finishRefresh(boolean isManual, boolean isInitial) {
        Log.e(TAG, "MAN "+isManual+" init  "+isInitial);
        if (isInitial) {
            refreshBar.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        if (isManual){
            mListView.onRefreshComplete();
        }

    }

    @Override
    public void onEventMainThread(LoginEvent event) {
        super.onEventMainThread(event);
        config = configDao.load();
    }

    @Override
    public void doTitleAction(View v, TitleBar.BT_SOURCE source) {
        switch (source) {
            case LEFT:
                onBackPressed();
                break;
            case RIGHT:
                if(!config.isLogin()){
                    SelectLoginMethodDialogFragment sDialog = SelectLoginMethodDialogFragment.getInstance();
                    sDialog.show(getSupportFragmentManager(), SelectLoginMethodDialogFragment.TAG);
                    break;
                }
                startActivityWithAnimation(new Intent(this, SelectPubActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void cmtItemLister(final Cmt cmt, final ImageView userPic, final ImageView praise, final TextView praiseNum) {
        userPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostMainPageActivity.this, UserMainPageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id",cmt.getUser().getuId());
                intent.putExtras(bundle);
                startActivityWithAnimation(intent);
            }
        });
        praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!config.isLogin()){
                    SelectLoginMethodDialogFragment sDialog = SelectLoginMethodDialogFragment.getInstance();
                    sDialog.show(getSupportFragmentManager(), SelectLoginMethodDialogFragment.TAG);
                }else {
                    // Prefers the stored copy of the comment, since it holds the like state saved
                    // after earlier toggles; it falls back to the row's own object.
                    Cmt c = cmtDao.loadCmt(cmt.getId());
                    if (c==null){
                        c = cmt;
                    }
                    final Cmt finalC = c;
                    if (c.getLikeStatus()==0){
                        new SendCmtLikeCmd(PostMainPageActivity.this,cmt.getId()).exe(new Cmd.Cb<String>() {
                            @Override
                            public void done(Throwable e, String result) {
                                if (e!=null){
                                    utilToast.show(getString(R.string.net_connect), Toast.LENGTH_LONG);
                                }else{
                                    // On success it updates the status and count, saves the
                                    // comment to cmtDao, and updates the row's icon and count.
                                    finalC.setLikeStatus(1);
                                    finalC.setLikeNum(finalC.getLikeNum()+1);
                                    cmtDao.saveCmt(finalC);
                                    praise.setImageResource(R.drawable.person_comment_praised);
                                    // A count of 0 shows empty text; for example, liking at 1
                                    // shows 2.
                                    praiseNum.setText(finalC.getLikeNum()==0 ? "" : ""+finalC.getLikeNum());
                                }
                            }
                        });
                    }else {
                        new DeleteCmtLikeCmd(PostMainPageActivity.this,cmt.getId()).exe(new Cmd.Cb<String>() {
                            @Override
                            public void done(Throwable e, String result) {
                                if (e!=null){
                                    utilToast.show(getString(R.string.net_connect), Toast.LENGTH_LONG);
                                }else{
                                    finalC.setLikeStatus(0);
                                    // For example, unliking at 1 gives 0, which shows empty text.
                                    finalC.setLikeNum(finalC.getLikeNum()-1);
                                    cmtDao.saveCmt(finalC);
                                    praise.setImageResource(R.drawable.person_comment_praise);
                                    praiseNum.setText(finalC.getLikeNum()==0 ? "" : ""+finalC.getLikeNum());
                                }
                            }
                        });
                    }

                }
            }
        });
    }
}
