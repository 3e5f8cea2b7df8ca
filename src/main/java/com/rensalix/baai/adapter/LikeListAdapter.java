/*
 * Lists the users who liked a post, in the order their pages were appended. Each row shows the
 * liker's icon or a placeholder, their name, a like message with a relative time, and a follow
 * button styled by favorite status. The hosting AllLikeActivity is handed each like and its views
 * on every bind. getCommonSince and getCommonUntil expose the ct of the first and last entries,
 * which serve as paging bounds.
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
import com.rensalix.baai.activity.AllLikeActivity;
import com.rensalix.baai.utils.BaaiImageLoader;
import com.rensalix.baai.utils.DateUtils;
import com.rensalix.baai.vo.PostLike;
import com.rensalix.baai.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LikeListAdapter extends BaseAdapter {
	private AllLikeActivity activity;
	public static final String LIKE = "|爱|了你";
	List<PostLike> mData = new ArrayList<PostLike>();

	public LikeListAdapter(AllLikeActivity activity) {
		this.activity = activity;
	}

	/**
	 * Both branches append at the end: on a non-empty list, addAll at index size behaves the same
	 * as a plain addAll.
	 */
	public void addDataInBack(List<PostLike> postLikes) {
		if (mData.size() == 0) {
			mData.addAll(postLikes);
		} else {
			mData.addAll(mData.size(), postLikes);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * A linear scan by user id, so two likes from the same user count as a match. equals is called
	 * on the incoming like's id, so that id must be non-null.
	 */
	public boolean isPostLikeInAdapter(PostLike postLikeIn){
		for(PostLike postLike: mData){
			if(postLikeIn.getUser().getuId().equals(postLike.getUser().getuId())){
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the ct of the first entry, or 0 when the list is empty, with no offset added.
	 */
	public long getCommonSince() {
		return getCount() == 0 ? 0 : (mData.get(0).getCt());
	}
	
	/**
	 * Returns the ct of the last entry, or 0 when the list is empty.
	 */
	public long getCommonUntil() {
		return getCount() == 0 ? 0 : (mData.get(mData.size() - 1).getCt());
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
		final PostLike postLike = mData.get(position);
		View view = convertView;
		NoticeItemViewHolder holder;

		// The like's ct is read as epoch milliseconds so DateUtils.timeString can format it as the
		// row's time.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(postLike.getCt());
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(
					R.layout.person_like_item_view, parent, false);
			holder = new NoticeItemViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (NoticeItemViewHolder) view.getTag();
		}
		// A null or empty icon URL falls back to the not_login drawable; setting it explicitly
		// also replaces any picture a recycled row still shows.
		if (postLike.getUser().getUserIcon() != null
				&& !postLike.getUser().getUserIcon().equals("")) {
			BaaiImageLoader.displayImageFromNet(postLike.getUser()
					.getUserIcon(), holder.userIconIv);
		} else {
			holder.userIconIv.setImageResource(R.drawable.not_login);
		}
		holder.name_tv.setText(postLike.getUser().getUserName());
		// The notice_like resource takes the formatted time as its only argument, and the result
		// is parsed as HTML.
		holder.content_Tv.setText(Html.fromHtml(String.format(
				activity.getString(R.string.notice_like),
				DateUtils.timeString(cal))));
		
		// Status 0 shows not_attention in white on person_attention_bg; any other value shows
		// attentioned in title_bg colour on person_attentioned_bg. All three lines use the same
		// test, so a recycled row never mixes the two styles.
		holder.attention.setText(postLike.getFavoriteStatus()==0?activity.getResources().getString(R.string.not_attention):activity.getResources().getString(R.string.attentioned));
		holder.attention.setTextColor(postLike.getFavoriteStatus()==0?activity.getResources().getColor(R.color.white):activity.getResources().getColor(R.color.title_bg));
		holder.attention.setBackgroundResource(postLike.getFavoriteStatus()==0?R.drawable.person_attention_bg:R.drawable.person_attentioned_bg);
		
		// Runs on every bind, including recycled rows, so whatever the activity attaches to these
		// views refers to the like now shown.
		activity.likeItemLister(postLike, holder.userIconIv, holder.attention);
		return view;
	}

	/**
	 * Describes the per-row hook; getView calls a method of this signature directly on the
	 * AllLikeActivity field.
	 */
	public interface ItemListener{
		public void likeItemLister(PostLike postLike, ImageView iconIv, TextView attentionView);
	}
	
	public static class NoticeItemViewHolder {
		public CircleImageView userIconIv;
		public TextView name_tv;
		public TextView content_Tv;
		public TextView attention;

		public NoticeItemViewHolder(View view) {
			userIconIv = (CircleImageView) view.findViewById(R.id.person_like_image_iv);
			name_tv = (TextView) view.findViewById(R.id.person_like_name_tv);
			content_Tv = (TextView) view.findViewById(R.id.person_like_content_tv);
			attention = (TextView) view.findViewById(R.id.attentionTv);
		}
	}


}
