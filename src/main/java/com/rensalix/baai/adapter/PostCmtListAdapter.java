/*
 * Shows a post's comments as list rows, with a single blank placeholder row when no comments are
 * held. Comments enter only through addDataInBack, which appends and refreshes the list. getView
 * binds each comment's user icon, its name plus formatted time, its text and its like state, then
 * passes the row's views to the owning PostMainPageActivity through cmtItemLister. getCommonSince
 * and getCommonUntil read the creation times at the two ends of the held list, and isPostInAdapter
 * checks whether a comment id is already held. getSize gives the real comment count, because
 * getCount reports 1 for an empty list.
 */
package com.rensalix.baai.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensalix.baai.R;
import com.rensalix.baai.activity.PostMainPageActivity;
import com.rensalix.baai.utils.BaaiImageLoader;
import com.rensalix.baai.utils.DateUtils;
import com.rensalix.baai.vo.Cmt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PostCmtListAdapter extends BaseAdapter {
    /**
     * Comments in display order, kept across calls and grown only by addDataInBack.
     */
    List<Cmt> mData = new ArrayList<Cmt>();
    private PostMainPageActivity activity;
    private static final String TAG = PostCmtListAdapter.class.getSimpleName();

    public PostCmtListAdapter(PostMainPageActivity mainPageActivity) {

        activity = mainPageActivity;
    }

    /**
     * 在适配器的末尾添加数据
     */
    public void addDataInBack(List<Cmt> list) {
        // Both branches append at the end, since inserting at index size is the same as appending.
        // An empty argument leaves the data unchanged but still refreshes the list.
        if (mData.size() == 0) {
            mData.addAll(list);
        } else {
            int index = mData.size();
            mData.addAll(index, list);
        }

        notifyDataSetChanged();
    }

    /**
     * Linear scan comparing ids with equals, so the incoming comment's id must not be null. It
     * returns false for an empty adapter.
     */
    public boolean isPostInAdapter(Cmt cmtIn) {
        boolean flag = false;
        for (Cmt cmt : mData) {
            if (cmtIn.getId().equals(cmt.getId())) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    public long getCommonSince() {
        // Creation time of the first held comment, or 0 when empty. Unlike the search adapters, no
        // one is added to or subtracted from it.
        return mData.size() == 0 ? 0 : mData.get(0).getCt();
    }

    public long getCommonUntil() {

        return mData.size() == 0 ? 0 :
                mData.get(mData.size() - 1).getCt();
    }

    public int getSize() {
        return mData.size();
    }

    @Override
    public int getCount() {

        // An empty list still reports one row so that the placeholder view in getView is shown;
        // use getSize for the real count.
        return mData.size() == 0 ? 1 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the placeholder row at position 0 of an empty adapter.
        return mData.size() == 0 ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Log.d(TAG, "EEEEEEEEEEEEEEEEEEEEEEEEsize" + mData.size());

        // The placeholder is a freshly inflated comment row with no tag and nothing bound, so it
        // is never taken for a holder row below.
        if (mData.size() == 0) {
            Log.d(TAG, "EEEEEEEEEEEEEEEEEEEEEEEE");
            convertView = LayoutInflater.from(activity).inflate(R.layout.person_comment_item_view, parent, false);
        } else {

            Cmt cmt = mData.get(position);
            // The Calendar is set to the comment's creation time in milliseconds and formatted by
            // DateUtils.timeString after the user name.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(cmt.getCt());

            ActivityItemViewHolder activityItemViewHolder = null;
            // A recycled view with no tag is the placeholder row, so it is inflated again rather
            // than cast to a holder.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.person_comment_item_view, parent, false);

                activityItemViewHolder = new ActivityItemViewHolder(convertView);
                convertView.setTag(activityItemViewHolder);
            } else {
                activityItemViewHolder = (ActivityItemViewHolder) convertView.getTag();
            }

            BaaiImageLoader.displayImageFromNet(cmt.getUser().getUserIcon(), activityItemViewHolder.userPic);
            activityItemViewHolder.uName.setText(cmt.getUser().getUserName() + " " + DateUtils.timeString(cal));
            activityItemViewHolder.cmtMsg.setText(cmt.getTxt());

            if (cmt.getLikeStatus() == 0) {
                activityItemViewHolder.praise.setImageResource(R.drawable.person_comment_praise);
            } else {
                activityItemViewHolder.praise.setImageResource(R.drawable.person_comment_praised);
            }

            // A like count of 0 shows a single space instead of "0"; a count of 5 shows "5".
            activityItemViewHolder.praiseNum.setText(cmt.getLikeNum() == 0 ? " " : cmt.getLikeNum() + "");

            // Called on every bind, so the activity receives the views of whichever comment the
            // row currently shows.
            activity.cmtItemLister(cmt, activityItemViewHolder.userPic, activityItemViewHolder.praise, activityItemViewHolder.praiseNum);
        }
        return convertView;
    }

    public class ActivityItemViewHolder {
        public ImageView userPic;
        public TextView uName;
        public TextView cmtMsg;
        public ImageView praise;
        public TextView praiseNum;

        public ActivityItemViewHolder(View rowView) {
            userPic = (ImageView) rowView.findViewById(R.id.person_comment_image_iv);
            uName = (TextView) rowView.findViewById(R.id.person_comment_name_time_tv);
            cmtMsg = (TextView) rowView.findViewById(R.id.person_comment_content_tv);
            praise = (ImageView) rowView.findViewById(R.id.person_comment_praise_iv);
            praiseNum = (TextView) rowView.findViewById(R.id.person_comment_praise_num);

        }
    }

    /**
     * Callback signature matching the cmtItemLister call made in getView.
     */
    public interface ItemListener {
        void cmtItemLister(Cmt cmt, ImageView userPic, ImageView praise, TextView praiseNum);
    }
}
