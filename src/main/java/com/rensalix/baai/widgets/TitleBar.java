/*
 * Wraps the shared title bar views of a BaseActivity so screens can set its title, side buttons,
 * labels, background and visibility, and receive clicks. The constructor looks up every view by id
 * once. It must therefore run after the activity's layout holding the bar is set, or the lookups
 * give null and later calls throw. Clicks go through one TitleActionListener, which is told which
 * side was pressed.
 */
package com.rensalix.baai.widgets;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensalix.baai.R;
import com.rensalix.baai.activity.BaseActivity;

public class TitleBar {

	BaseActivity mBaseActivity;
	// 顶部
	View mRootView;
	Button mLeftBt;
	Button mRightBt;
	TextView leftTv;
	TextView rightTv;
	TextView mTitleTv;
	ImageView mBgIv;

	public TitleBar(BaseActivity baseActivity) {
		this.mBaseActivity = baseActivity;
		mRootView = baseActivity.findViewById(R.id.common_title_bar);
		mLeftBt = (Button) baseActivity.findViewById(R.id.leftBt);
		mRightBt = (Button) baseActivity.findViewById(R.id.rightBt);
		leftTv = (TextView) baseActivity.findViewById(R.id.leftTv);
		rightTv = (TextView) baseActivity.findViewById(R.id.rightTv);
		mTitleTv = (TextView) baseActivity.findViewById(R.id.titleTv);
		mBgIv = (ImageView) baseActivity.findViewById(R.id.bgIv);

	}

	public String getTitle() {
		return mTitleTv.getText().toString();
	}

	public void setTitle(String title) {
		mTitleTv.setText(title);
	}

	public void setTitleAppearance(String leftText, String title, int leftResId, int rightResId) {
		// A resource id of 0 hides the button with INVISIBLE, which keeps its space so the title
		// stays in place.
		if (leftResId == 0) {
			mLeftBt.setVisibility(View.INVISIBLE);
		} else {
			mLeftBt.setVisibility(View.VISIBLE);
			mLeftBt.setBackgroundResource(leftResId);
		}
		// Null or empty left text hides the label the same way.
		if (leftText != null && !leftText.isEmpty()) {
			leftTv.setVisibility(View.VISIBLE);
			leftTv.setText(leftText);
		} else {
			leftTv.setVisibility(View.INVISIBLE);
		}
		mTitleTv.setText(title);
		if (rightResId == 0) {
			mRightBt.setVisibility(View.INVISIBLE);
		} else {
			mRightBt.setVisibility(View.VISIBLE);
			mRightBt.setBackgroundResource(rightResId);
		}

	}
	
	/**
	 * 设置titleBar标签
	 */
	public void setTitleBarTitleDra(){
		// The view is looked up on each call and only ever shown; nothing here hides it again.
		mBaseActivity.findViewById(R.id.titleIv).setVisibility(View.VISIBLE);
	}

	/**
	 * 设置TitleBar背景颜色
	 * 
	 * @param resId
	 */
	public void setTitleBarBackgroundColor(int resId) {
		mBgIv.setImageResource(resId);
	}
	
	/**
	 * A null or empty value hides the label with GONE, which frees its space. A later call with
	 * text makes it visible again.
	 */
	public void setRightText(String res){
		if (res == null || res.isEmpty()) {
			rightTv.setVisibility(View.GONE);
		}else {
			rightTv.setVisibility(View.VISIBLE);
			rightTv.setText(res);
		}
		
	}

	TitleActionListener mActionListener;

	public void setTitleActionListener(TitleActionListener actionListener) {
		mActionListener = actionListener;
		// One listener serves all four views. The left button and the left text report LEFT, the
		// others RIGHT.
		View.OnClickListener btListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BT_SOURCE btSource = v == mLeftBt || v == leftTv ? BT_SOURCE.LEFT : BT_SOURCE.RIGHT;

				// The field is read at click time, so a later setTitleActionListener call replaces
				// the target; a null listener throws here on click.
				mActionListener.doTitleAction(v, btSource);
			}
		};
		mLeftBt.setOnClickListener(btListener);
		mRightBt.setOnClickListener(btListener);
		leftTv.setOnClickListener(btListener);
		rightTv.setOnClickListener(btListener);
	}

	/**
	 * 控制titleBar的显示,true表示隐藏
	 */
	public void toggleTitleBar(boolean hide) {
		if (hide) {
			// INVISIBLE keeps the bar's layout space rather than collapsing it.
			mRootView.setVisibility(View.INVISIBLE);
		} else {
			mRootView.setVisibility(View.VISIBLE);
		}
	}

	public static enum BT_SOURCE {
		LEFT, RIGHT;
	}

	public static interface TitleActionListener {
		/**
		 * titleBar按钮事件
		 * 
		 * @param view
		 * @param t
		 */
		public void doTitleAction(View view, BT_SOURCE t);
	}

}
