/*
 * Lists activities in post-style rows. getView reuses rows through a view holder kept in the
 * view's tag, then passes the activity and holder to one shared ContentHandler. The handler loads
 * the cover image, sized by display width, and fills the introduction text from a formatted HTML
 * string. Rows build up through setData; clearAdapter empties the list but leaves the refresh to
 * the next notification.
 */
package com.rensalix.baai.adapter;

import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensalix.baai.R;
import com.rensalix.baai.activity.BaseActivity;
import com.rensalix.baai.utils.BaaiImageLoader;
import com.rensalix.baai.utils.ViewUtil;
import com.rensalix.baai.vo.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityListAdapter extends BaseAdapter{
	private static final String TAG = ActivityListAdapter.class.getSimpleName();
	/**
	 * One handler serves every row, so setContent must run before doAdaption on each bind, because
	 * it overwrites the shared activity and holder fields.
	 */
	ContentHandler mContentHandler = new ContentHandler();
	List<Activity> mData = new ArrayList<Activity>();
	private BaseActivity.ActivityCallBack callBack;
	
	public ActivityListAdapter(BaseActivity.ActivityCallBack callBack){
		this.callBack = callBack;
	}
  
	/**
	 * Appends to the rows already held instead of replacing them; ArrayList.addAll throws
	 * NullPointerException for a null list.
	 */
	public void setData(List<Activity> list){
	    mData.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * No notifyDataSetChanged here, so the list keeps showing old rows until a later setData or
	 * other notification.
	 */
	public void clearAdapter(){
		mData.clear();
	}
	
	/**
	 * Returns the live backing list; a caller who changes it changes what the adapter shows.
	 */
	public List<Activity> getData(){
		return mData;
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
		View view = convertView;
		ActivityItemViewHolder holder;
		// A holder is created only for a newly inflated row; recycled rows already carry theirs as
		// the tag.
		if (view == null) {
			view = LayoutInflater.from(callBack.getActivityContext()).inflate(R.layout.post_list_view_item,parent, false);
			holder = new ActivityItemViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ActivityItemViewHolder) view.getTag();
		}
		
		final Activity activity = mData.get(position);
		mContentHandler.setContent(activity, holder);
		mContentHandler.doAdaption();
		return view;
	}

	public static class ActivityItemViewHolder{
		public ImageView iconIv;
		public TextView activityIntroduce;
		public LinearLayout postLayout;
		public ActivityItemViewHolder(View view){
			iconIv = (ImageView) view.findViewById(R.id.faxie_pic_iv);
			activityIntroduce = (TextView) view.findViewById(R.id.faxie_msg_detail);
			postLayout = (LinearLayout) view.findViewById(R.id.post);
		}
	}
	
	public class ContentHandler{
		public ActivityItemViewHolder holder;
		public Activity activity;
		
		public void setContent(Activity activity, ActivityItemViewHolder holder){
			this.activity = activity;
			this.holder = holder;
		}
		
		public void doAdaption(){
			doUserIcon();
			doContent();
		}
		
		private void doUserIcon(){
			// For a display 1080 pixels wide this yields "?imageView2/0/w/1080", which is appended
			// to the cover URL.
			String image=String.format("?imageView2/0/w/%d", ViewUtil.getDisplayWidth(callBack.getActivityContext()));
			String imageUrl = activity.getActivityCover()+image;
			BaaiImageLoader.loadUserIcon(imageUrl, holder.iconIv);
			Log.e(TAG, "imageUrl = "+imageUrl);
		}
		
		private void doContent(){
			    // Activity rows never show the post section of the shared layout.
			    holder.postLayout.setVisibility(View.GONE);
				// The activity_title resource receives the activity text first and the name
				// second, and the formatted result is parsed as HTML.
				holder.activityIntroduce.setText(Html.fromHtml(String.format(callBack.getActivityContext().getString(R.string.activity_title), activity.getActivityTxt(), activity.getActivityName())));
		}
	}
}
