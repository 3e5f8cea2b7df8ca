/*
 * Second step of posting a photo: the image from the "picuri" extra is shown in a frame whose
 * height equals the display width, and a horizontal list offers the locally stored activities of
 * type 0. Tapping an activity records its id and watermark URL and previews the watermark; tapping
 * next builds a watermarked or plain image in the background and opens PubActivity with request
 * code 4. When that screen returns result code 5, this screen finishes, first opening the user's
 * main page if succJump is non-zero. The jumpNum extra is only passed through to PubActivity.
 */
package com.rensalix.baai.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensalix.baai.R;
import com.rensalix.baai.adapter.ActiAdapter;
import com.rensalix.baai.db.ActivityDao;
import com.rensalix.baai.utils.BaaiImageLoader;
import com.rensalix.baai.utils.ImageUtils;
import com.rensalix.baai.utils.ViewUtil;
import com.rensalix.baai.vo.Activity;
import com.rensalix.baai.widgets.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class SelectActiActivity extends BaseActivity{
	private FrameLayout picFrameLayout;
	private ImageView backIv,nextIv,postIv;
	private ImageView actiIv;
	private HorizontalListView lv;
	private String picUrl;
	private List<Activity> actis;
	/**
	 * Selection state set by list taps and read by the next button; both stay null if nothing was
	 * tapped, which yields a plain image and a null activity id.
	 */
	private String actiId;
	private String actiUrl;
	private ActiAdapter actiAdapter;
	private int jumpNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customSetContentView(R.layout.select_acti_activity,R.color.white);
		ItemClickListener icl = new ItemClickListener();
		picFrameLayout = (FrameLayout) findById(R.id.select_acti_pic_fl);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)picFrameLayout.getLayoutParams();
		// Frame height is set to the display width in pixels before the photo is shown.
		linearParams.height = ViewUtil.getDisplayWidth(this);
		picFrameLayout.setLayoutParams(linearParams);
		backIv = (ImageView) findById(R.id.cancel_iv);
		nextIv = (ImageView) findById(R.id.next_iv);
		postIv = (ImageView) findById(R.id.msg_photo_iv);
		actiIv = (ImageView) findById(R.id.acti_iv);
		lv = (HorizontalListView) findViewById(R.id.sel_acti_lv);
		backIv.setOnClickListener(icl);
		nextIv.setOnClickListener(icl);
		
	    picUrl = getIntent().getStringExtra("picuri");
	    jumpNum = getIntent().getIntExtra("jumpNum",0);
	    postIv.setImageURI(Uri.parse(picUrl));
	    
	    getData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 5 with data is handled; any other result leaves this screen open.
		if(resultCode == 5&&data!=null){
			int succJump = data.getIntExtra("succJump", 0);
			if(succJump==0){//非跳至“我的”页面
				finish();
			}else{
				Intent intent = new Intent(getApplicationContext(),UserMainPageActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("id","");
				intent.putExtras(bundle);
				startActivityWithAnimation(intent);
				finish();
			};
		}
	}
	
	public void getData(){
		final ActivityDao activityDao = new ActivityDao();
		AsyncTask<Void, Void, List<Activity>> task = new AsyncTask<Void, Void, List<Activity>>(){
			@Override
			protected List<Activity> doInBackground(Void... params) {
				// actis is filled on the background thread and is the same list the tap handler
				// indexes, so tap positions match the adapter's rows.
				actis = selectActi(activityDao.loadActivities());
				return actis;
			}
			@Override
			protected void onPostExecute(List<Activity> activities) {
				actiAdapter = new ActiAdapter(defaultCallback,activities);
				lv.setAdapter(actiAdapter);
			}
		};task.execute();
		
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Activity activity = actis.get(position);
				actiId = activity.getActivityId();
				actiUrl = activity.getWatermark();
				// actiId and actiUrl are updated on every tap; an activity without a watermark
				// clears the preview.
				if(null!=actiUrl&&!actiUrl.equals("")){
					BaaiImageLoader.displayImageFromNet(activity.getWatermark(), actiIv);
				}else{
					actiIv.setImageDrawable(null);
				}
			}
		});
	}
	
	//筛选出类型为0的活动
	public List<Activity> selectActi(List<Activity> actis){
		// A null input yields null, not an empty list; otherwise order is kept, e.g. types [0, 1,
		// 0] keep the first and third.
		List<Activity> list = new ArrayList<Activity>();
		if(actis==null){
			list = null;
		}else{
			for(int i=0;i<actis.size();i++){
				if(actis.get(i).getActivityType()==0){
					list.add(actis.get(i));
				}
			}
		}
		return list;
	}
	
	private class ItemClickListener implements OnClickListener{
		@Override
		 public void onClick(View v){
			switch(v.getId()){
				case R.id.cancel_iv://取消按钮
					finish();
					break;
				case R.id.next_iv:
					AsyncTask<Void, Void, Uri> task = new AsyncTask<Void, Void, Uri>(){
						@Override
						protected Uri doInBackground(Void... params) {
							Uri u = null;
							// A non-empty watermark URL selects makeWaterMark; otherwise makePic
							// is used on the photo alone.
							if(actiUrl!=null&&actiUrl.length()!=0){
								u = ImageUtils.makeWaterMark(
										SelectActiActivity.this, Uri.parse(picUrl),
										actiUrl);
							}else{
								 u = ImageUtils.makePic(SelectActiActivity.this,
										 Uri.parse(picUrl));
							}
							return u;
						}
						@Override
						protected void onPostExecute(Uri uri) {
							super.onPostExecute(uri);
							// A null URI from either helper keeps the user on this screen with no
							// message.
							if(uri!=null){
								Intent intent = new Intent(getApplicationContext(),PubActivity.class);
								intent.putExtra("type",0);
								intent.putExtra("url", uri.toString());
								intent.putExtra("actiId", actiId);
							    intent.putExtra("jumpNum",jumpNum);
								// PubActivity's result returns through onActivityResult, which
								// acts only on result code 5.
								startActivityForResultWithAnimation(intent,4);
							}
						}
					};task.execute();
					break;
			}
		}
	}
}
