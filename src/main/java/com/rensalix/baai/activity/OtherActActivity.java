/*
 * Shows the web page of one activity record in a WebView, with a back button and a share button.
 * onCreate builds the URL by putting APIConstance.USE_HTTP_HOST in front of the intent's
 * "activity_url" extra. It also keeps the "id" extra, which initView and the share action use to
 * load the record from activityDao for its name and share data. Links tapped in the page open in
 * the same WebView, and the progress bar hides once a page finishes. Sharing needs a login;
 * without one, the login-method dialog appears.
 */
package com.rensalix.baai.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.rensalix.baai.R;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.fragment.SelectLoginMethodDialogFragment;
import com.rensalix.baai.utils.ShareUtil;
import com.rensalix.baai.vo.Activity;
import com.rensalix.baai.vo.Config;
import com.rensalix.baai.widgets.TitleBar;

public class OtherActActivity extends BaseActivity implements TitleBar.TitleActionListener{

    String url;

    WebView mWebView;

    String id;

    ProgressBar refreshBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customSetContentView(R.layout.other_activity);
        // Plain concatenation: a host H and an extra "/a/1" give "H/a/1", so the extra is added as
        // it stands.
        url = APIConstance.USE_HTTP_HOST + getIntent().getExtras().getString("activity_url");
        // id must be set before initView, which looks up the record by it for the title.
        id = getIntent().getExtras().getString("id");
        initView();
        initData();
    }


    public void initView(){

        titleBar.setTitleAppearance("", activityDao.loadActivity(id).getActivityName(), R.drawable.back, R.drawable.share2);
        titleBar.setTitleActionListener(this);

        mWebView = (WebView) findViewById(R.id.webView);
        refreshBar = (ProgressBar) findViewById(R.id.refreshBar);

        // Turns on JavaScript so the activity page's scripts can run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 复写shouldOverrideUrlLoading()方法，使得打开网页时不调用系统浏览器， 而是在本WebView中显示
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the bar after a page finishes; onPageStarted below only calls super, so
                // the bar is not shown again for later pages.
                refreshBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }
        });
    }

    public void initData(){
        Log.e("load url ", "url===" + url);
        mWebView.loadUrl(url);
    }


    @Override
    public void doTitleAction(View v, TitleBar.BT_SOURCE source) {
        switch (source){
            case LEFT:
                onBackPressed();
                break;
            // The login check comes first, and its return skips the share entirely. The record is
            // loaded again at share time, and its name serves as both the share title and the
            // text.
            case RIGHT:{
                Config config = configDao.load();
                if(!config.isLogin()){
                    SelectLoginMethodDialogFragment sDialog = SelectLoginMethodDialogFragment.getInstance();
                    sDialog.show(getSupportFragmentManager(), SelectLoginMethodDialogFragment.TAG);
                    return;
                }

                Activity activity = activityDao.loadActivity(id);
                ShareUtil shareUtil = new ShareUtil(this, activity.getActivityName(),
                        activity.getActivityName(), activity.getActivityCover(), activity.getShareUrl());
                shareUtil.shareDefault();
            }
            break;

            default:
                break;
        }
    }
}
