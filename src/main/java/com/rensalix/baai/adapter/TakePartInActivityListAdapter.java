/*
 * Shows the posts taking part in an activity as a list of post images. Posts come in through
 * addDataInFront or addDataInBack, each of which refreshes the list. getCommonSince and
 * getCommonUntil derive query bounds from the creation times of the first and last held posts.
 * getView binds only the post image, through a recycled holder.
 */
package com.rensalix.baai.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rensalix.baai.R;
import com.rensalix.baai.activity.BaseActivity;
import com.rensalix.baai.utils.BaaiImageLoader;
import com.rensalix.baai.vo.Post;

import java.util.ArrayList;
import java.util.List;

public class TakePartInActivityListAdapter extends BaseAdapter {

    private BaseActivity.ActivityCallBack callBack;

    List<Post> mData = new ArrayList<Post>();

    public TakePartInActivityListAdapter(BaseActivity.ActivityCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 在适配器的头部添加数据
     */
    public void addDataInFront(List<Post> list) {
        // Both branches give the same order: the new posts go before the held ones.
        if (mData.size() == 0) {
            mData.addAll(list);
        } else {
            mData.addAll(0, list);
        }

        notifyDataSetChanged();
    }

    /**
     * 在适配器的尾部添加数据
     */
    public void addDataInBack(List<Post> list) {
        Log.e("activityDetail", "mData.size()addDataInBack  " + mData.size());
        if (mData.size() == 0) {
            mData.addAll(list);
        } else {
            // Same as a plain append at the end.
            mData.addAll(mData.size(), list);
        }
        notifyDataSetChanged();
    }

    public long getCommonSince() {
        // One past the first post's time, or 0 when empty; a first post at 8000 gives 8001.
        // getCount is the held size, so this is the same as an emptiness check on mData.
        return getCount() == 0 ? 0 : (this.mData.get(0).getCt() + 1);
    }

    public long getCommonUntil() {
        Log.e("activityDetail", "mData.size()  " + mData.size());
        // One before the last post's time, or 0 when empty; a last post at 2000 gives 1999.
        return getCount() == 0 ? 0 : (this.mData.get(mData.size() - 1).getCt() - 1);
    }

    /**
     * Returns the held list itself, so changes made through it show up on the next refresh.
     */
    public List<Post> getmData() {
        return mData;
    }

    public void clearAdapter(){
        // Does not notify; the list redraws when the next add call refreshes it.
        mData.clear();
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
    public View getView(int position, View convertView, ViewGroup parent) {

        TakePartInItemViewHolder itemViewHolder = null;
        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(callBack.getActivityContext());
            convertView = inflater.inflate(R.layout.take_part_in_activity_item, parent, false);
            itemViewHolder = new TakePartInItemViewHolder(convertView);
            convertView.setTag(itemViewHolder);
        }else {
            itemViewHolder = (TakePartInItemViewHolder) convertView.getTag();
        }

        Post post = mData.get(position);
        BaaiImageLoader.displayImage(post.getImg(), itemViewHolder.activityIcon);

        return convertView;
    }

    public static class TakePartInItemViewHolder{
        public ImageView activityIcon;

        public TakePartInItemViewHolder(View view){
            activityIcon = (ImageView) view.findViewById(R.id.acti_content_iv);
        }
    }
}
