/*
 * Shows recommended activities as a grid of cover images. setDate swaps in a new list and
 * refreshes the grid. getView binds each activity's cover through a recycled holder: one activity
 * id gets a centred image with a width parameter added to its URL, and every other activity gets a
 * centre-cropped cover.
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
import com.rensalix.baai.utils.ViewUtil;
import com.rensalix.baai.vo.Activity;

import java.util.ArrayList;
import java.util.List;

public class ReCoAcGridAdapter extends BaseAdapter {

    private BaseActivity.ActivityCallBack callBack;
    private static final String TAG = ReCoAcGridAdapter.class.getSimpleName();

    /**
     * Replaced wholesale by setDate, so after that call it is the caller's list itself.
     */
    List<Activity> activities = new ArrayList<Activity>();

    public ReCoAcGridAdapter(BaseActivity.ActivityCallBack callBack) {
        this.callBack = callBack;
    }

    public void setDate(List<Activity> events) {
        // events must not be null, because its size is read for the log before the list is stored.
        Log.e(TAG, "activities.size= " + events.size());
        this.activities = events;
        notifyDataSetChanged();
    }

    public void clearAdapter() {
        // Clears the held list, which after setDate is the caller's own list. It does not notify,
        // so the grid redraws only on the next notify.
        activities.clear();
    }

    public List<Activity> getData(){
        return activities;
    }

    @Override
    public int getCount() {

        return activities.size();
    }

    @Override
    public Object getItem(int position) {
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RecActivityItemViewHolder itemViewHolder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(callBack.getActivityContext());
            convertView = inflater.inflate(R.layout.reco_activity_grid_item, parent, false);
            itemViewHolder = new RecActivityItemViewHolder(convertView);
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (RecActivityItemViewHolder) convertView.getTag();
        }
        Activity activity = activities.get(position);
        // This one activity id gets its cover centred rather than cropped, with a width query
        // appended to its URL.
        if (activity.getActivityId().equals("54d3199f2bb3df1ba400000a")) {
            itemViewHolder.activityIcon.setScaleType(ImageView.ScaleType.CENTER);
            // The width is 80 dp converted to pixels; where 80 dp is 160 px, the suffix is
            // "?imageView2/0/w/160".
            String imgUri = String.format("?imageView2/0/w/%d",
                    ViewUtil.dipToPx(callBack.getActivityContext(), 80.0F));
            BaaiImageLoader.loadUserIcon(activity.getActivityCover() + imgUri, itemViewHolder.activityIcon);
        } else {
            // The scale type is set in both branches because a recycled view may last have shown
            // the special activity.
            itemViewHolder.activityIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BaaiImageLoader.loadUserIcon(activity.getActivityCover(), itemViewHolder.activityIcon);
        }
        return convertView;
    }

    public static class RecActivityItemViewHolder {
        public ImageView activityIcon;

        public RecActivityItemViewHolder(View view) {
            activityIcon = (ImageView) view.findViewById(R.id.rec_activity_icon);
        }
    }
}
