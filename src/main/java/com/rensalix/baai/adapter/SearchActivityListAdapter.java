/*
 * Lists posts found by an activity search, each row showing the post image, the activity name and
 * a participant count from the activity's locally stored record. Posts come in through
 * addDataInFront, addDataInBack or setData, each of which refreshes the list. getCommonSince and
 * getCommonUntil turn the times of the first and last held posts into query bounds. getView looks
 * up the post's activity in ActivityDao on every bind and fills the title, intro and count from
 * it.
 */
package com.rensalix.baai.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensalix.baai.R;
import com.rensalix.baai.activity.BaseActivity;
import com.rensalix.baai.db.ActivityDao;
import com.rensalix.baai.utils.BaaiImageLoader;
import com.rensalix.baai.vo.Activity;
import com.rensalix.baai.vo.Post;

import java.util.ArrayList;
import java.util.List;

public class SearchActivityListAdapter extends BaseAdapter {

    private BaseActivity.ActivityCallBack callBack;

    List<Post> list = new ArrayList<Post>();

    public SearchActivityListAdapter(BaseActivity.ActivityCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 在适配器的头部添加数据
     */
    public void addDataInFront(List<Post> list) {
        // Both branches give the same order: the new posts go before the held ones, in their own
        // order.
        if (this.list.size() == 0) {
            this.list.addAll(list);
        } else {
            this.list.addAll(0, list);
        }

        notifyDataSetChanged();
    }

    /**
     * 在适配器的尾部添加数据
     */
    public void addDataInBack(List<Post> list) {
        if (this.list.size() == 0) {
            this.list.addAll(list);
        } else {
            // Same as a plain append, since inserting at index size adds after the last held post.
            this.list.addAll(this.list.size(), list);
        }
        notifyDataSetChanged();
    }

    public long getCommonSince() {
        // One past the first post's creation time, or 0 when empty; a first post at 5000 gives
        // 5001.
        return this.list.size() == 0 ? 0 : (this.list.get(0).getCt() + 1);
    }

    public long getCommonUntil() {
        // One before the last post's creation time, or 0 when empty; a last post at 3000 gives
        // 2999.
        return this.list.size() == 0 ? 0 : (this.list.get(this.list.size() - 1).getCt() - 1);
    }

    public void setData(List<Post> postList) {
        // A null list keeps the current data but still notifies. A non-null list is held as given,
        // so later changes the caller makes to it show up here.
        if (postList != null) {
            list = postList;
        }
        notifyDataSetChanged();
    }

    public List<Post> getData() {
        return list;
    }

    public void clearAdapter() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SearchActivityItemViewHolder itemViewHolder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(callBack.getActivityContext());
            convertView = inflater.inflate(R.layout.activity_search_result_list_item, parent, false);
            itemViewHolder = new SearchActivityItemViewHolder(convertView);
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (SearchActivityItemViewHolder) convertView.getTag();
        }
        Post post = list.get(position);
        BaaiImageLoader.displayImage(post.getImg(), itemViewHolder.activityImage);
        // A new DAO is created on each bind, and the activity is loaded by the post's activity id
        // every time the row is drawn.
        ActivityDao activityDao = new ActivityDao();
        Activity activity = activityDao.loadActivity(post.getActivityId());
        itemViewHolder.activityTitle.setText("#" + activity.getActivityName() + "#");

        // The format string receives the post text and then the activity name, and the result is
        // rendered as HTML.
        itemViewHolder.activityIntroduce.setText(Html.fromHtml(
                String.format(callBack.getActivityContext().getString(R.string.activity_title)
                , post.getTxt()
                , activity.getActivityName()
                )));

        itemViewHolder.takePartInNum.setText(Html.fromHtml(
                String.format(callBack.getActivityContext().getString(R.string.take_part_in_num)
                        , activity.getActivityCount()
                )));


        return convertView;
    }

    public static class SearchActivityItemViewHolder {
        public ImageView activityImage;
        public TextView activityTitle;
        public TextView activityIntroduce;
        private TextView takePartInNum;

        public SearchActivityItemViewHolder(View view) {
            activityImage = (ImageView) view.findViewById(R.id.search_user_head_item);
            activityTitle = (TextView) view.findViewById(R.id.search_user_name);
            activityIntroduce = (TextView) view.findViewById(R.id.activity_detail);
            takePartInNum = (TextView) view.findViewById(R.id.take_part_in_num);
        }
    }
}
