/*
 * Shows notifications in a shared row layout, styled by the type given at construction. Pages of
 * notices are added at the front or the back, and getCommonSince and getCommonUntil give ct bounds
 * taken from the first and last item. For type 3 rows, the follow state is read from NoticeDao in
 * preference to the in-memory notice. attentionListener sends a follow or unfollow command on tap,
 * saves the new state to NoticeDao and restyles the button.
 */
package com.rensalix.baai.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensalix.baai.R;
import com.rensalix.baai.activity.BaseActivity;
import com.rensalix.baai.cmd.Cmd;
import com.rensalix.baai.cmd.DeleteFavoriteCmd;
import com.rensalix.baai.cmd.SendFavoriteCmd;
import com.rensalix.baai.db.NoticeDao;
import com.rensalix.baai.db.UserDao;
import com.rensalix.baai.utils.BaaiImageLoader;
import com.rensalix.baai.utils.DateUtils;
import com.rensalix.baai.vo.Notice;
import com.rensalix.baai.vo.User;
import com.rensalix.baai.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 消息列表适配器
 */
public class NoticeListAdapter extends BaseAdapter {

    /**
     * Supplies the context and resources for inflation, strings and colors.
     */
    private BaseActivity.ActivityCallBack callBack;
    // 数据
    List<Notice> mData = new ArrayList<>();
    /**
     * Holds saved copies of notices, which carry the follow state.
     */
    NoticeDao noticeDao = new NoticeDao();
    UserDao userDao = new UserDao();
    /**
     * Row style: 0 shows a comment's author and text, 1 a like line, 3 a follow line with a
     * button; any other value shows only the user's name and icon.
     */
    private int type;
    User user;


    public NoticeListAdapter(BaseActivity.ActivityCallBack activityCallBack, int type) {
        this.callBack = activityCallBack;
        this.type = type;
    }

    /**
     * Inserts a page at the start and keeps its order; on an empty list this has the same effect
     * as appending.
     */
    public void addDataInFront(List<Notice> ls) {
        if (mData.size() == 0) {
            mData.addAll(ls);
        } else {
            mData.addAll(0, ls);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Appends a page after the existing notices.
     */
    public void addDataInBack(List<Notice> ls) {
        if (mData.size() == 0) {
            mData.addAll(ls);
        } else {
            this.mData.addAll(mData.size(), ls);
        }
        this.notifyDataSetChanged();
    }


    /**
     * Returns one more than the first item's ct, or 0 when empty; a first ct of 1000 gives 1001.
     */
    public long getCommonSince() {
        return getCount() == 0 ? 0 : mData.get(0).getCt() + 1;
    }

    /**
     * Returns one less than the last item's ct, or 0 when empty; a last ct of 1000 gives 999.
     */
    public long getCommonUntil() {
        return getCount() == 0 ? 0 : mData.get(mData.size() - 1).getCt() - 1;
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NoticeItemViewHolder vh;
        // New rows inflate and tag their holder, while recycled rows reuse it, so each view's
        // visibility is reset below before the type-specific binding.
        if (convertView == null) {
            convertView = LayoutInflater.from(callBack.getActivityContext()).inflate(R.layout.user_search_result_list_item, parent, false);
            vh = new NoticeItemViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (NoticeItemViewHolder) convertView.getTag();
        }
        vh.tv.setVisibility(View.GONE);
        vh.noticeLayout.setVisibility(View.VISIBLE);
        vh.happenTime.setVisibility(View.VISIBLE);
        Notice notice = mData.get(position);
        // The notice's ct is used as epoch milliseconds for the date and time text.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(notice.getCt());
        // Type 0 takes the user and text from the notice's comment rather than from the notice
        // itself, and shows a date in dataTv.
        if (type == 0) {
            vh.dataTv.setVisibility(View.VISIBLE);
            vh.flagIv.setVisibility(View.GONE);

            BaaiImageLoader.loadUserIcon(notice.getCmt().getUser().getUserIcon(), vh.userIconIv);
            vh.userNameTv.setText(notice.getCmt().getUser().getUserName());
            vh.happenTime.setText(notice.getCmt().getTxt());
            vh.dataTv.setText(DateUtils.dateString(cal));
        } else {
            // Every type other than 0 shows the notice's own user.
            vh.userNameTv.setText(notice.getUser().getUserName());
            BaaiImageLoader.loadUserIcon(notice.getUser().getUserIcon(), vh.userIconIv);
            if (type == 3) {
                vh.dataTv.setVisibility(View.GONE);
                vh.flagIv.setVisibility(View.VISIBLE);
                vh.happenTime.setText(String.format(callBack.getActivityRes().getString(R.string.notice_attention), DateUtils.timeString(cal)));
                // Favorite status 0 shows the follow style; any other value shows the followed
                // style. The stored copy, which a tap saves and acts on, is preferred.
                Notice stored = noticeDao.loadNotice(notice.getId());
                if (stored != null) {
                    notice = stored;
                }
                vh.flagIv.setBackgroundResource(notice.getFavoriteStatus() == 0 ? R.drawable.person_attention_bg : R.drawable.person_attentioned_bg);
                vh.flagIv.setText(notice.getFavoriteStatus() == 0 ? R.string.not_attention : R.string.all_attentioned);
                vh.flagIv.setTextColor(notice.getFavoriteStatus() == 0 ? callBack.getActivityRes().getColor(R.color.sides_color) : callBack.getActivityRes().getColor(R.color.title_bg));
                // Passes the stored copy when one exists, so the tap handler starts from the same
                // state that the button shows.
                attentionListener(notice, vh.flagIv);
            } else {
                vh.dataTv.setVisibility(View.GONE);
                vh.flagIv.setVisibility(View.GONE);
                // Type 1 formats the like text with the time and parses it as HTML; other types
                // hide the time line.
                if (type == 1) {
                    vh.happenTime.setText(Html.fromHtml(String.format(callBack.getActivityRes().getString(R.string.notice_like), DateUtils.timeString(cal))));
                } else {
                    vh.happenTime.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }


    /**
     * Caches the row's child views so rebinding avoids repeated lookups.
     */
    public static class NoticeItemViewHolder {
        public CircleImageView userIconIv;
        public TextView userNameTv;
        public TextView dataTv;
        public TextView happenTime;
        public TextView flagIv;
        public TextView tv;
        public RelativeLayout noticeLayout;


        public NoticeItemViewHolder(View item) {
            userIconIv = (CircleImageView) item.findViewById(R.id.search_user_head_item_cv);
            userNameTv = (TextView) item.findViewById(R.id.search_user_name_item);
            dataTv = (TextView) item.findViewById(R.id.dataTv);
            happenTime = (TextView) item.findViewById(R.id.happen_time);
            flagIv = (TextView) item.findViewById(R.id.attentionTv);
            tv = (TextView) item.findViewById(R.id.search_user_nameTv);
            noticeLayout = (RelativeLayout) item.findViewById(R.id.notice_user_info);
        }
    }


    /**
     * Attaches the follow button's tap handler for one notice. On tap it reloads the notice from
     * NoticeDao and falls back to the passed notice, so repeated taps act on the last saved
     * status. A status of 0 sends a follow; any other value sends an unfollow. Only when the error
     * is null is the status flipped, saved and the button restyled; on a failure everything stays
     * unchanged and no message is shown.
     */
    public void attentionListener(final Notice notice, final TextView attention) {
        attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Notice n = noticeDao.loadNotice(notice.getId());
                if (n == null) {
                    n = notice;
                }
                final Notice finalN = n;
                if (finalN.getFavoriteStatus() == 0) {
                    // The follow command targets the uId of the reloaded notice's user.
                    new SendFavoriteCmd(callBack.getActivityContext(), finalN.getUser().getuId()).exe(new Cmd.Cb<String>() {
                        @Override
                        public void done(Throwable e, String o) {
                            if (e == null) {
                                finalN.setFavoriteStatus(1);
                                noticeDao.saveNotice(finalN);
                                attention.setText(finalN.getFavoriteStatus() == 0 ? callBack.getActivityContext().getResources().getString(R.string.not_attention) : callBack.getActivityContext().getResources().getString(R.string.all_attentioned));
                                attention.setTextColor(finalN.getFavoriteStatus() == 0 ? callBack.getActivityContext().getResources().getColor(R.color.white) : callBack.getActivityContext().getResources().getColor(R.color.title_bg));
                                attention.setBackgroundResource(finalN.getFavoriteStatus() == 0 ? R.drawable.person_attention_bg : R.drawable.person_attentioned_bg);
                            }
                        }
                    });
                }else {
                    // The unfollow takes the uId from the notice passed in, not from the reloaded
                    // copy.
                    new DeleteFavoriteCmd(callBack.getActivityContext(), notice.getUser().getuId()).exe(new Cmd.Cb<String>() {
                        @Override
                        public void done(Throwable e, String o) {
                            if (e == null) {
                                finalN.setFavoriteStatus(0);
                                noticeDao.saveNotice(finalN);
                                attention.setText(finalN.getFavoriteStatus() == 0 ? callBack.getActivityContext().getResources().getString(R.string.not_attention) : callBack.getActivityContext().getResources().getString(R.string.all_attentioned));
                                attention.setTextColor(finalN.getFavoriteStatus() == 0 ? callBack.getActivityContext().getResources().getColor(R.color.white) : callBack.getActivityContext().getResources().getColor(R.color.title_bg));
                                attention.setBackgroundResource(finalN.getFavoriteStatus() == 0 ? R.drawable.person_attention_bg : R.drawable.person_attentioned_bg);
                            }
                        }
                    });
                }
            }
        });
    }

}
