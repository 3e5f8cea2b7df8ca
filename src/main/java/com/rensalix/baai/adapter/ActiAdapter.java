/*
 * Shows activities as image tiles. Each call to getView inflates a fresh activity_item row, shows
 * the "new" marker when DateUtils.isActiNew accepts the activity's creation time, and loads the
 * watermark image from the network when there is one.
 */
package com.rensalix.baai.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rensalix.baai.R;
import com.rensalix.baai.activity.BaseActivity;
import com.rensalix.baai.utils.BaaiImageLoader;
import com.rensalix.baai.utils.DateUtils;
import com.rensalix.baai.vo.Activity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActiAdapter extends BaseAdapter{
	private BaseActivity.ActivityCallBack callBack;
	private List<Activity> activities;
	
	public ActiAdapter(BaseActivity.ActivityCallBack callBack, List<Activity> activities){
		this.callBack = callBack;
		// A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
		if(activities == null){
			this.activities = new ArrayList<Activity>();
		}else{
			this.activities = activities;
		}
	}

	@Override
	public int getCount() {
		return activities.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String actiWaterMark= activities.get(position).getWatermark();
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(activities.get(position).getActivityCreateTime());
		boolean actiNew=DateUtils.isActiNew(cal);
		// convertView is ignored and a new row is inflated on every call, so the new marker only
		// needs switching on; otherwise its visibility stays as the layout defines it.
		View view=LayoutInflater.from(callBack.getActivityContext()).inflate(R.layout.activity_item, parent, false);
		ImageView iv=(ImageView) view.findViewById(R.id.acti_content_iv);
		ImageView newIv=(ImageView) view.findViewById(R.id.acti_new_iv);
		if(actiNew){
			newIv.setVisibility(View.VISIBLE);
		}
		// A null or empty watermark URL leaves the image view with no loaded picture.
		if(actiWaterMark!=null&&!actiWaterMark.equals("")){
			BaaiImageLoader.displayImageFromNet(actiWaterMark, iv);
		}
		return view;
	}

}
