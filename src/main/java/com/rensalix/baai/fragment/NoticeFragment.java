/*
 * Shows one type of notice in a pull-to-refresh list, first from a cached JSON copy and then from
 * the network. The type comes from the "notice_type" argument; onActivityCreated builds the
 * adapter and pull listeners, and the first onResume starts getData. Cached notices are shown at
 * once, and refresh then asks MyNoticeCmd for notices newer than the adapter's newest. With no
 * cache the progress bar stays until that first request ends. Pull down puts newer notices at the
 * front, pull up puts older ones at the back, and every finished request posts a CLearUnreadEvent
 * on the default EventBus.
 */
package com.rensalix.baai.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rensalix.baai.R;
import com.rensalix.baai.activity.NoticeActivity;
import com.rensalix.baai.adapter.NoticeListAdapter;
import com.rensalix.baai.cmd.Cmd;
import com.rensalix.baai.cmd.MyNoticeCmd;
import com.rensalix.baai.db.NoticeDao;
import com.rensalix.baai.event.CLearUnreadEvent;
import com.rensalix.baai.utils.BaAiCfg;
import com.rensalix.baai.utils.JsonUtils;
import com.rensalix.baai.vo.Notice;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NoticeFragment extends BaseFragment {
	
	private static final String TAG = NoticeFragment.class.getSimpleName();
	/**
	 * Direction codes for refresh: forward results go to the front of the adapter, backward ones
	 * to the back.
	 */
	private static final int FORWARD_REFRESH = 0;
	private static final int BACKWARD_REFRESH = 1;
	
	int type;
	/**
	 * Set on the first onResume, so the cache read and the first request happen once per instance
	 * and not on every resume.
	 */
	boolean isInit;
	
	private PullToRefreshListView mList;
	private ProgressBar refreshBar;
	private NoticeListAdapter mAdapter;
	
	private NoticeDao noticeDao;
	
    private EventBus bus;
    NoticeActivity mBaseActivity;
    
    public NoticeFragment(){
    	noticeDao = new NoticeDao();
    }

    /**
     * fragment运行
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bus = EventBus.getDefault();
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.notice_fragment, container, false);
		
		mList = (PullToRefreshListView) view.findViewById(R.id.listView);
		
		refreshBar = (ProgressBar) view.findViewById(R.id.refreshBar);
		
		// The list stays hidden behind refreshBar until the first data arrives; getData or
		// finishRefresh makes it visible.
		mList.setVisibility(View.GONE);
		
		return view;
	}
	
	/**
	 * Methods to execute when the container activity already create
	 */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // The host must be a NoticeActivity, or this cast throws ClassCastException; its default
        // callback is handed to the adapter.
        mBaseActivity = (NoticeActivity) getActivity();
        type = getArguments().getInt("notice_type", -1);
        // Without a "notice_type" argument the default of -1 means no adapter is built and no pull
        // listeners are set.
        if(type != -1){
	        mAdapter = new NoticeListAdapter(mBaseActivity.getDefaultCallback(), type);
	        mList.setAdapter(mAdapter);
        
	        postListViewRefresh();
        }
    }
    
    /**
     * 此方法应该在view控件都已经加载完毕后再执行
     */
    public void getData(){
    	//从本地读 然后进行刷新
    	new AsyncTask<Void, Void, List<Notice>>(){

			@Override
			protected List<Notice> doInBackground(Void... params) {
				List<Notice> notices = new ArrayList<Notice>();
				// The preferences file name is "notice" plus the type, so type 2 reads the file
				// "notice2"; setNoticeType also stores that name in BaAiCfg.NOTICE.
				SharedPreferences sp=getActivity().getSharedPreferences(BaAiCfg.setNoticeType(type),Context.MODE_PRIVATE);
				String json = sp.getString("parseString", null);
				if(json != null) notices = JsonUtils.parseNoticeList(json, type);
				return notices;
			}

			@Override
			protected void onPostExecute(List<Notice> result) {
				// With no cache, the request starts from since 0 on an empty adapter and passes
				// isInitial true, so finishRefresh reveals the list when the request ends.
				if(result.isEmpty()){
					long since;
					if(mAdapter.getCount() == 0) since = 0;
					else since = mAdapter.getCommonSince();
					
					refresh(since, 0, FORWARD_REFRESH, true, false);
				}else {
					// With a cache, the list shows at once and the request only asks for notices
					// newer than the cached ones, so isInitial is false.
					mAdapter.addDataInFront(result);
					refreshBar.setVisibility(View.GONE);
					mList.setVisibility(View.VISIBLE);
					long since = mAdapter.getCommonSince();
					refresh(since, 0, FORWARD_REFRESH, false, false);
				}
			}
    		
    	}.execute();
    	
    }
    
    @Override
	public void onResume() {
		super.onResume();
		// This guard keeps a resume from registering the fragment again while it is still
		// registered; onPause undoes the registration.
		if (!bus.isRegistered(this))
			bus.register(this);
		if(!isInit){
			isInit = true;
			getData();
		}
	}
    
    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);

    }
    
    /**
     * 设置下拉刷新和上拉加载的监听
     */
    private void postListViewRefresh(){
    	mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//对于下拉刷新，应该规定发帖最新为这一段内容的最新
				long since = mAdapter.getCommonSince();
				refresh(since, 0, FORWARD_REFRESH, false, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				//对于上拉加载，以这一段内容的最老post为until
				long until = mAdapter.getCommonUntil();
				// until is the adapter's oldest bound and since is 0, so only older notices are
				// requested.
				refresh(0, until, BACKWARD_REFRESH, false, true);
			}
		});
    }
    
	/**
	 * 
	 * @param since
	 * @param until
	 * @param direction
	 * @param isInitial
	 * @param isManual
	 * finish refresh
	 */
	private void refresh(long since, long until, final int direction, final boolean isInitial, final boolean isManual){
		Log.e(TAG, "REF " + since + " " + until + " " + direction);
		new MyNoticeCmd(mBaseActivity, type, since, until).exe(new Cmd.Cb<List<Notice>>() {
			
			@Override
			public void done(Throwable e, List<Notice> result) {
				Log.e(TAG, "e.error ", e);
				// A failed or empty response leaves the adapter unchanged, but the unread event
				// and finishRefresh still run, so the spinner and the pull indicator still stop.
				if (e == null && prepareAndValidPosts(result)) {
					if (direction == FORWARD_REFRESH){
						mAdapter.addDataInFront(result);
					}else{
						mAdapter.addDataInBack(result);
					}
				}
				bus.post(new CLearUnreadEvent());
				finishRefresh(isManual, isInitial);
			}
		});
	}
	
	private boolean prepareAndValidPosts(List<Notice> result) {
		return (result != null && !result.isEmpty());
	}
	
	private void finishRefresh(boolean isManual, boolean isInitial){
		Log.e(TAG, "MAN " + isManual + " init  " + isInitial);
		if(isInitial){
			refreshBar.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
		}
		// Only pull gestures start the indicator, so only manual refreshes have to stop it with
		// onRefreshComplete.
		if(isManual) mList.onRefreshComplete();
	}
	
}
