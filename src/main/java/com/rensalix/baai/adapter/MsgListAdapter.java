/*
 * Shows a list of posts, each as an image card with text and three buttons for comment, like and
 * share. Pages of posts are appended through addDataInBack. That method also appends each post's
 * like status to the PostList loaded from PostListDao at construction, then saves it, so the like
 * list is kept in step with mData by index. getView binds a row, and btnListener then attaches
 * click handlers that check the login flag in config, send like or unlike commands, update both
 * the row data and the saved like list, and open other screens. setConfig must be called before
 * any button is tapped, since every handler reads config.
 */
package com.rensalix.baai.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rensalix.baai.R;
import com.rensalix.baai.activity.BaseActivity;
import com.rensalix.baai.activity.CmtActivity;
import com.rensalix.baai.activity.PostMainPageActivity;
import com.rensalix.baai.cmd.Cmd;
import com.rensalix.baai.cmd.DeleteLikeCmd;
import com.rensalix.baai.cmd.SendLikeCmd;
import com.rensalix.baai.db.LoadDao;
import com.rensalix.baai.db.PostListDao;
import com.rensalix.baai.fragment.SelectLoginMethodDialogFragment;
import com.rensalix.baai.utils.BaaiImageLoader;
import com.rensalix.baai.utils.ShareUtil;
import com.rensalix.baai.utils.ViewUtil;
import com.rensalix.baai.vo.Config;
import com.rensalix.baai.vo.Post;
import com.rensalix.baai.vo.PostList;

import java.util.ArrayList;
import java.util.List;

/**
 * 发表、喜欢、并评论的列表
 *
 */
public class MsgListAdapter extends BaseAdapter {
    /**
     * Supplies the context, activity and resources used for inflation, strings, dialogs and
     * navigation.
     */
    private BaseActivity.ActivityCallBack callBack;

    /**
     * Store for the PostList whose like list mirrors mData by position.
     */
    private PostListDao postListDao = new PostListDao();
    /**
     * Assigned only through setConfig; the click handlers read its login flag.
     */
    private Config config;
    private PostList postList;
    /**
     * Chooses which share text the share button uses.
     */
    private boolean isMe;
    // 数据
    List<Post> mData = new ArrayList<>();
    int[] role = new int[]{R.drawable.cartoon_man1, R.drawable.cartoon_man2, R.drawable.cartoon_man3,
            R.drawable.cartoon_woman1, R.drawable.cartoon_woman2, R.drawable.cartoon_woman3};

    /**
     * Loads the saved PostList once here; later appends and like changes update this same object
     * and save it back.
     */
    public MsgListAdapter(BaseActivity.ActivityCallBack activityCallBack) {
        this.callBack = activityCallBack;
        this.postList = postListDao.load();
    }

    /**
     * Appends a page of posts at the end. Like statuses are appended in the same order as the
     * posts, so the post at position p in mData has its status at p in the like list, as long as
     * both lists started at equal length.
     */
    public void addDataInBack(List<Post> ls) {
        List<Integer> list = postList.getLikeList();
        for (int i = 0; i < ls.size(); i++) {
            list.add(ls.get(i).getLikeStatus());
        }
        postList.setLikeList(list);
        postListDao.save(postList);

        this.mData.addAll(mData.size(), ls);

        this.notifyDataSetChanged();
    }

    public boolean isPostInAdapter(Post post) {
        for (Post msg : mData) {
            if (post.getId().equals(msg.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the ct of the first item, or 0 when the list is empty.
     */
    public long getCommonSince() {
        return getCount() == 0 ? 0 : mData.get(0).getCt();
    }

    /**
     * Returns one less than the ct of the last item, or 0 when empty; for a last ct of 1000 this
     * gives 999.
     */
    public long getCommonUntil() {
        return getCount() == 0 ? 0 : mData.get(mData.size() - 1).getCt() - 1;
    }

    /**
     * Set true to share with the syn_share text instead of post_share.
     */
    public void setIsMe(boolean isMe) {
        this.isMe = isMe;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position - 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reads straight from mData by position, so position must lie between 0 and getCount() -
        // 1.
        final Post post = mData.get(position);
        MsgItemViewHolder vh;
        // A new row inflates the layout and stores its holder as the view tag. A recycled row
        // reuses that holder, so every view state below must be set each time to clear values left
        // from an earlier post.
        if (convertView == null) {
            convertView = LayoutInflater.from(callBack.getActivityContext()).inflate(R.layout.post_list_view_item, parent, false);
            vh = new MsgItemViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (MsgItemViewHolder) convertView.getTag();
        }
        // The layout params are read, changed and set back so that the new height takes effect.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) vh.frameLayout.getLayoutParams();
        linearParams.height = ViewUtil.getDisplayWidth(callBack.getActivityContext());// 控件的高强制设成屏幕宽度
        vh.frameLayout.setLayoutParams(linearParams);
        vh.view.setVisibility(TextView.VISIBLE);

        // The tags record which row the buttons belong to. btnListener compares them with
        // position, and the share handler reads its tag to pick the image.
        vh.ba.setTag(position);
        vh.love.setTag(position);
        vh.share.setTag(position);

        vh.frameLayout.setBackgroundResource(R.color.white);
        vh.msgPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A null or empty image URL falls back to a fixed network image.
        if (post.getImg() != null && !post.getImg().equals("")) {
            BaaiImageLoader.displayImageFromNet(mData.get(position).getImg(), vh.msgPic);
        } else {
            BaaiImageLoader.displayImageFromNet("http://ww1.sinaimg.cn/mw1024/005OD1O3jw1eolh3pd7bqj31hc0u0gz0.jpg", vh.msgPic);
        }
        vh.msgIntroduce.setText(mData.get(position).getTxt());
        // Posts with tp 1 and character above 3 get the woman-styled icon set. All other posts get
        // the default icons, which also resets a recycled row.
        if (post.getTp() == 1 && post.getCharacter() > 3) {
            vh.love.setImageResource(R.drawable.woman_love);
            vh.share.setImageResource(R.drawable.woman_share);
            vh.ba.setImageResource(R.drawable.woman_ba);
        }else {
            vh.love.setImageResource(R.drawable.person_page_love);
            vh.share.setImageResource(R.drawable.person_page_share);
            vh.ba.setImageResource(R.drawable.person_page_ba);
        }
        vh.msgIntroduce.setTextColor(callBack.getBaseActivity().getResources().getColor(R.color.search_user_name_color));
        // Listeners are attached on every bind so they capture this row's post and position rather
        // than those of a recycled view.
        btnListener(position, post, vh.ba, vh.love, vh.share);
        return convertView;
    }


    /**
     * Holds the row's child views, looked up once per inflated row so that rebinding skips
     * findViewById.
     */
    public class MsgItemViewHolder {

        public TextView msgIntroduce;
        public ImageView love;
        public ImageView ba;
        public ImageView share;
        public View view;
        public FrameLayout frameLayout;
        public ImageView msgPic;

        public MsgItemViewHolder(View item) {
            frameLayout = (FrameLayout) item.findViewById(R.id.post_content_item_fl);
            msgPic = (ImageView) item.findViewById(R.id.faxie_pic_iv);
            msgIntroduce = (TextView) item.findViewById(R.id.faxie_msg_detail);
            ba = (ImageView) item.findViewById(R.id.person_page_ba);
            love = (ImageView) item.findViewById(R.id.person_page_love);
            share = (ImageView) item.findViewById(R.id.person_page_share);
            view = item.findViewById(R.id.line);
        }
    }

    /**
     * Attaches click handlers to the three buttons of one row. The comment and like handlers are
     * set only when the button's tag matches position; getView sets those tags right before
     * calling, so from that path both are always set. Each handler shows the login dialog when
     * config reports no login.
     */
    public void btnListener(final int position, final Post post, final ImageView ba, final ImageView love, final ImageView share) {
        Integer baTag = (Integer) ba.getTag();
        Integer loveTag = (Integer) love.getTag();

        if (baTag.intValue() == position) {
            ba.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When logged in, opens the comment screen with the post id, its position and
                    // isJump 1.
                    if (config.isLogin()) {
                        Intent intent = new Intent(callBack.getBaseActivity(), CmtActivity.class);
                        intent.putExtra("pId", post.getId());
                        intent.putExtra("position", position);
                        intent.putExtra("isJump", 1);
                        callBack.getBaseActivity().startActivityWithAnimation(intent);
                    } else {
                        SelectLoginMethodDialogFragment sDialog = SelectLoginMethodDialogFragment.getInstance();
                        sDialog.show(callBack.getBaseActivity().getSupportFragmentManager(), SelectLoginMethodDialogFragment.TAG);
                    }
                }
            });

        }
        if (position == loveTag.intValue()) {
            love.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!config.isLogin()) {
                        SelectLoginMethodDialogFragment sDialog = SelectLoginMethodDialogFragment.getInstance();
                        sDialog.show(callBack.getBaseActivity().getSupportFragmentManager(), SelectLoginMethodDialogFragment.TAG);
                    } else {
                        // A like status of 0 sends a like; any other value removes it. Local state
                        // changes only if the command reports no error; on an error a network
                        // toast is shown and nothing changes.
                        if (post.getLikeStatus() == 0) {
                            new SendLikeCmd(callBack.getActivityContext(), post.getId()).exe(new Cmd.Cb<String>() {
                                @Override
                                public void done(Throwable e, String o) {
                                    if (e != null) {
                                        Toast.makeText(callBack.getActivityContext(), callBack.getBaseActivity().getString(R.string.net_connect), Toast.LENGTH_LONG).show();
                                    } else {
                                        // On success the row's post is marked liked and the list
                                        // redrawn. The saved like list is updated only when it is
                                        // long enough to hold this position, which guards against
                                        // a like list shorter than mData.
                                        Post msg = mData.get(position);
                                        msg.setLikeStatus(1);
                                        mData.set(position, msg);
                                        notifyDataSetChanged();
                                        if (postList.getLikeList().size() > position) {
                                            postList.setPosition(position);
                                            List<Integer> list = postList.getLikeList();
                                            list.set(position, 1);
                                            postList.setLikeList(list);
                                            postListDao.save(postList);
                                        }
                                        // After the like is recorded, the post's main page opens
                                        // with the same position and id.
                                        Intent intent = new Intent(callBack.getBaseActivity(), PostMainPageActivity.class);
                                        intent.putExtra("position", position);
                                        intent.putExtra("pId", post.getId());
                                        callBack.getBaseActivity().startActivityWithAnimation(intent);
                                    }
                                }
                            });
                        } else {
                            new DeleteLikeCmd(callBack.getActivityContext(), post.getId()).exe(new Cmd.Cb<String>() {
                                @Override
                                public void done(Throwable e, String o) {
                                    if (e != null) {
                                        Toast.makeText(callBack.getActivityContext(), callBack.getBaseActivity().getString(R.string.net_connect), Toast.LENGTH_LONG).show();
                                    } else {
                                        // Mirrors the like path: sets status 0, updates the saved
                                        // like list under the same length check, and opens the
                                        // post page.
                                        Post msg = mData.get(position);
                                        msg.setLikeStatus(0);
                                        mData.set(position, msg);
                                        notifyDataSetChanged();
                                        if (postList.getLikeList().size() > position) {
                                            postList.setPosition(position);
                                            List<Integer> list = postList.getLikeList();
                                            list.set(position, 0);
                                            postList.setLikeList(list);
                                            postListDao.save(postList);
                                        }
                                        Intent intent = new Intent(callBack.getBaseActivity(), PostMainPageActivity.class);
                                        intent.putExtra("position", position);
                                        intent.putExtra("pId", post.getId());
                                        callBack.getBaseActivity().startActivityWithAnimation(intent);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }

        // Unlike the other two buttons, the share listener is set without a tag check.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!config.isLogin()) {
                    SelectLoginMethodDialogFragment sDialog = SelectLoginMethodDialogFragment.getInstance();
                    sDialog.show(callBack.getBaseActivity().getSupportFragmentManager(), SelectLoginMethodDialogFragment.TAG);
                } else {
                    // Picks the image by the position stored in the share button's tag at tap
                    // time, and uses the download link from LoadDao as the shared link.
                    String imgUrl = mData.get(((Integer) share.getTag()).intValue()).getImg();
                    String linkUrl = new LoadDao().load().getDownload();
                    ShareUtil shareUtil;
                    if (isMe) {
                        shareUtil = new ShareUtil(callBack.getBaseActivity(),
                                "",
                                callBack.getActivityRes().getString(R.string.syn_share),
                                imgUrl,
                                linkUrl);
                    } else {
                        shareUtil = new ShareUtil(callBack.getBaseActivity(),
                                "",
                                callBack.getActivityRes().getString(R.string.post_share),
                                imgUrl,
                                linkUrl);
                    }
                    shareUtil.shareDefault();
                }
            }
        });
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public List<Post> getmData() {
        return mData;
    }

    /**
     * Replaces the list without touching the saved like list, so keeping the two aligned by index
     * is left to the caller.
     */
    public void setmData(List<Post> mData) {
        this.mData = mData;
    }
}
