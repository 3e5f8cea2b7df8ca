/*
 * Builds the home timeline by merging posts and activity entries into one mixed list, while a
 * second list keeps only the posts for paging bounds. Activities come from setAtData and are
 * handed out in order by a static counter, at offsets 1 and 6 of a page added to an empty list or
 * to the back. Every row uses one layout with a left and a right half: the shared ContentHandler
 * fills the left half for even positions and the right half for odd ones. Clicking the icon opens
 * an activity detail page, a web activity page or a user's page.
 */
package com.rensalix.baai.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensalix.baai.R;
import com.rensalix.baai.activity.ActivityDetailActivity;
import com.rensalix.baai.activity.BaseActivity;
import com.rensalix.baai.activity.OtherActActivity;
import com.rensalix.baai.activity.UserMainPageActivity;
import com.rensalix.baai.db.ActivityDao;
import com.rensalix.baai.utils.BaaiImageLoader;
import com.rensalix.baai.utils.DateUtils;
import com.rensalix.baai.vo.Activity;
import com.rensalix.baai.vo.Post;
import com.rensalix.baai.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 首页列表
 */
public class MainListAdapter extends BaseAdapter {
	
	private static final String TAG = MainListAdapter.class.getSimpleName();
	/**
	 * A raw list holding Post and Activity objects in display order; rendering and clicks tell
	 * them apart with instanceof.
	 */
	List mData = new ArrayList();
	List<Activity> activities=new ArrayList<Activity> ();
	/**
	 * Holds the same posts in the same order, without activities, so getCommonSince and
	 * getCommonUntil see posts only.
	 */
	List<Post> mPosts=new ArrayList<Post>();
	/**
	 * Static, so all instances of this adapter share the count of activities handed out. It grows
	 * by one for each inserted activity and is reset only when addDataInFront starts an empty
	 * list.
	 */
	static int atPosition=0;
	ContentHandler mContentHandler = new ContentHandler();
	private BaseActivity.ActivityCallBack callBack;
	private Context context;

	public MainListAdapter(BaseActivity.ActivityCallBack callBack) {
		this.callBack = callBack;
		// The application context is used as the package context of the Intent built in
		// startActivity.
		this.context = callBack.getBaseActivity().getApplicationContext();
	}
	
	/**
	 * Leaves the activities list and the counter alone and sends no notification. After clearing,
	 * addDataInFront resets the counter but addDataInBack does not.
	 */
	public void clearAdapter(){
		mData.clear();
		mPosts.clear();
	}

	/**
	 * On an empty list, up to two activities are inserted at indexes 1 and 6. With 8 posts p0..p7
	 * the result is p0,a0,p1,p2,p3,p4,a1,p5,p6,p7. A non-empty list gets its posts prepended with
	 * no activities. The counter is reset to 0 only for the empty list.
	 */
	public void addDataInFront(List<Post> posts) {
		// Because the list is empty, the first post is at index 0, so the activity added at index
		// 1 always follows a post.
		if (mData.size() == 0) {
			atPosition=0;
			mPosts.addAll(posts);
			Log.e(TAG, "post.size"+mPosts.size()+"addDataInFront");
			mData.addAll(posts);
			if(posts.size()>0&&activities!=null&&atPosition<activities.size()){
				mData.add(1, activities.get(atPosition++));
			}
			// Requiring more than 5 posts keeps index 6 inside the list even when no activity went
			// in at index 1.
			if(posts.size()>5&&activities!=null&&atPosition<activities.size()){
				mData.add(6, activities.get(atPosition++));
			}
		} else {
			// Prepended posts get no activities. Every existing entry shifts by posts.size(), so
			// an odd count moves each older row to the other half.
			mPosts.addAll(0, posts);
			mData.addAll(0,posts);
		}
		notifyDataSetChanged();
	}

	/**
	 * On an empty list this works like addDataInFront but keeps the counter. Otherwise, with an
	 * old size of 10 and 8 new posts, the first activity goes to index 11, right after the first
	 * new post, and the second to index 16, after four more posts.
	 */
	public void addDataInBack(List<Post> posts) {
		Log.e(TAG, "post.size addDataInBack"+mPosts.size());
			if (mData.size() == 0) {
				mPosts.addAll(posts);
				mData.addAll(posts);
				
				// The posts.size()>0 check keeps the index-1 insert from running on a list that is
				// still empty.
				if(posts.size()>0&&activities!=null&&atPosition<activities.size()){
					mData.add(1, activities.get(atPosition++));
				}
				if(posts.size()>5&&activities!=null&&atPosition<activities.size()){
					mData.add(6, activities.get(atPosition++));
				}
			}else{
				// The size is taken before appending, so both offsets count from the start of the
				// new page.
				int size=mData.size();
				mData.addAll(mData.size(),posts);
				mPosts.addAll(mPosts.size(),posts);
				Log.e(TAG, "post.size"+"vvv"+mPosts.get(mPosts.size()-1).getCt());
				if(activities!=null&&atPosition<activities.size()){
					mData.add(size+1, activities.get(atPosition++));
				}
				if(posts.size()>5&&activities!=null&&atPosition<activities.size()){
					mData.add(size+6, activities.get(atPosition++));
				}
			}
		notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's list and leaves the counter as it is, so the new list is read from the
	 * current counter value onward.
	 */
	public void setAtData(List<Activity> activities) {
		this.activities=activities;
	}
	
	/**
	 * One millisecond after the newest post's ct, or 0 when there are no posts; activities never
	 * affect it.
	 */
	public long getCommonSince() {
		return mPosts.size() == 0 ? 0 : mPosts.get(0).getCt() + 1;
	}

	public long getCommonUntil() {
		Log.e(TAG, "post.size"+mPosts.size());
		// One millisecond before the oldest post's ct, or 0 when there are no posts.
		return mPosts.size() == 0 ? 0 : mPosts.get(mPosts.size() - 1).getCt() - 1;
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
		Object data = mData.get(position);
		MainViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(callBack.getActivityContext()).inflate(R.layout.user_list_item, parent, false);
			
			holder = new MainViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (MainViewHolder) view.getTag();
		}
		// The shared handler is loaded with this row's data and holder, then fills it at once,
		// before the next bind overwrites its fields.
		mContentHandler.setContent(data, holder, position);
		mContentHandler.doAdaption();
		return view;
	}
	
	/**
	 * 首页显示的ViewHolder
	 *
	 */
	public static class MainViewHolder{
		public CircleImageView leftUserIconIv;
		public CircleImageView rightUserIconIv;
		public View leftUserView ;
		public TextView leftPublishTv;
		public TextView rightPublishTv;
		public View rightUserView;
		public RelativeLayout leftLayout ;
		public RelativeLayout rightLayout;
		public ImageView circleIv;
		
		public MainViewHolder(View view){
			leftUserIconIv = (CircleImageView) view.findViewById(R.id.left_user_icon);
			rightUserIconIv = (CircleImageView) view.findViewById(R.id.right_user_icon);
			leftUserView = view.findViewById(R.id.left_user_view);
			leftPublishTv = (TextView) view.findViewById(R.id.left_publish_time);
			rightPublishTv = (TextView) view.findViewById(R.id.right_publish_time);
			rightUserView = view.findViewById(R.id.right_user_view);
			leftLayout = (RelativeLayout) view.findViewById(R.id.left_layout);
			rightLayout = (RelativeLayout) view.findViewById(R.id.right_layout);
			circleIv=(ImageView) view.findViewById(R.id.circleIv);
		}
	}

	/**
	 * 首页数据处理类
	 *
	 */
	public class ContentHandler{
		public Object data;
		public MainViewHolder holder;
		public int position;
		public Post post;
		public Activity activity;
		
		public void setContent(Object data, MainViewHolder holder, int position){
			this.data = data;
			this.holder = holder;
			this.position = position;
		}
		
		public void doAdaption(){
			doContent(position);
		}
		
		private void doContent(int position){
			Calendar cal = Calendar.getInstance();
			// The entry is read again from the mixed list by position, replacing the value passed
			// to setContent.
			data = mData.get(position);
			if(data instanceof Activity){
				holder.circleIv.setImageResource(R.drawable.activity_dot);
			}else{
				holder.circleIv.setImageResource(R.drawable.dot);
			}
			// Even positions draw in the left half and odd ones in the right, so consecutive
			// entries alternate sides; the unused half is set to GONE.
			if(position%2==0){
				holder.leftLayout.setVisibility(View.VISIBLE);
				holder.rightLayout.setVisibility(View.GONE);
				if(data instanceof Activity){
				    activity = ((Activity)data);
					// Activities are only ever inserted directly after a post and never at index
					// 0, so position-1 holds the Post whose time the activity row shows.
					Post headPost=(Post) mData.get(position-1);
				    cal.setTimeInMillis(headPost.getCt());
				    // Activity rows get main_view_color and a 4-pixel border; post rows get
				    // sides_color and no border. Both branches set every property, so a recycled
				    // row drops the previous entry's style.
				    BaaiImageLoader.loadUserIcon(activity.getActivityCover(), holder.leftUserIconIv);
				    holder.leftUserView.setBackgroundColor(callBack.getActivityRes().getColor(R.color.main_view_color));
				    holder.leftUserIconIv.setBorderColor(callBack.getActivityRes().getColor(R.color.main_view_color));
				    holder.leftUserIconIv.setBorderWidth(4);
				}else{
					 post = (Post)data;
				     cal.setTimeInMillis(post.getCt());
					 BaaiImageLoader.loadUserIcon(post.getUser().getUserIcon(), holder.leftUserIconIv);
				     holder.leftUserView.setBackgroundColor(callBack.getActivityRes().getColor(R.color.main_post_view_color));
				     holder.leftUserIconIv.setBorderColor(callBack.getActivityRes().getColor(R.color.sides_color));
				     holder.leftUserIconIv.setBorderWidth(0);
				}
				setFormatString(holder.leftPublishTv, DateUtils.timeString(cal));
				// The listener captures its own DataHolder, so a click opens the entry bound at
				// that moment even though the handler's fields change on later binds.
				final DataHolder currentHolder  = new DataHolder(data);
				holder.leftUserIconIv.setTag(currentHolder);
				holder.leftUserIconIv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivity(currentHolder);
						
					}
				});
				
			}else{
				holder.rightLayout.setVisibility(View.VISIBLE);
				holder.leftLayout.setVisibility(View.GONE);
				if(data instanceof Activity){
					activity = ((Activity)data);
					Post headPost=(Post) mData.get(position-1);
					cal.setTimeInMillis(headPost.getCt());
					BaaiImageLoader.loadUserIcon(activity.getActivityCover(), holder.rightUserIconIv);
					holder.rightUserView.setBackgroundColor(callBack.getActivityContext().getResources().getColor(R.color.main_view_color));
					holder.rightUserIconIv.setBorderColor(callBack.getActivityRes().getColor(R.color.main_view_color));
					holder.rightUserIconIv.setBorderWidth(4);
				}else{
					 post = (Post)data;
					 cal.setTimeInMillis(post.getCt());
					 BaaiImageLoader.loadUserIcon(post.getUser().getUserIcon(), holder.rightUserIconIv);
					 holder.rightUserView.setBackgroundColor(callBack.getActivityRes().getColor(R.color.main_post_view_color));
					 holder.rightUserIconIv.setBorderColor(callBack.getActivityRes().getColor(R.color.sides_color));
					 holder.rightUserIconIv.setBorderWidth(0);
				}
			   
				setFormatString(holder.rightPublishTv, DateUtils.timeString(cal));
				final DataHolder currentHolder = new DataHolder(data);
				holder.rightUserIconIv.setTag(currentHolder);
				holder.rightUserIconIv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivity(currentHolder);
						
					}
				});
			}
			
		}
		
		public void setFormatString(TextView tv, String data){
			// The post_pub_time resource receives the formatted time as its single argument.
			tv.setText(String.format(callBack.getActivityRes().getString(R.string.post_pub_time), data));
		}
		
		/**
		 * An activity of type 0 opens ActivityDetailActivity with its id. Any other type opens
		 * OtherActActivity with its id and URL. A post whose author's mobile matches the fixed
		 * number opens OtherActActivity for the post's activity; any other post opens the author's
		 * UserMainPageActivity.
		 */
		public void startActivity(DataHolder dHolder) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			if(dHolder.data instanceof Activity){
			     activity = (Activity) dHolder.data;
			     bundle.putString("id", activity.getActivityId());
			     if(activity.getActivityType()==0){
			    	 intent.setClass(context, ActivityDetailActivity.class);
			     }else{
			    	 intent.setClass(context, OtherActActivity.class);
			    	 bundle.putString("activity_url",activity.getUrl());
			     }
			}else if(dHolder.data instanceof Post){
				 post = (Post)dHolder.data;
				 if(post.getUser().getMobile().equals("13800000000")){
       			 intent.setClass(context, OtherActActivity.class);
       			    ActivityDao activityDao = new ActivityDao();
    			    // The activity and its URL are read from the local ActivityDao using the
    			    // post's activity id.
    			    Activity activity = activityDao.loadActivity(post.getActivityId());
       			    bundle.putString("id", post.getActivityId());
       			    bundle.putString("activity_url",activity.getUrl());
				 }else{
       			 intent.setClass(context, UserMainPageActivity.class);
       			 bundle.putString("id", post.getUser().getuId());
				 }
			}
			intent.putExtras(bundle);
			// The launch goes through the hosting base activity's startActivityWithAnimation, not
			// the application context.
			callBack.getBaseActivity().startActivityWithAnimation(intent);
		}
	}

	/**
	 * Wraps one list entry, so the view tag and the click listener keep their own reference to it.
	 */
	public static class DataHolder{
		public Object data;
		public DataHolder(Object data){
			this.data = data;
		}
	}
}
