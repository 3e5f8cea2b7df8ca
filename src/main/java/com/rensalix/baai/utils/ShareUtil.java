/*
 * Sets up one share of a title, text, image and link to WeChat, WeChat Moments, Sina Weibo, QQ and
 * QZone through the Umeng social SDK. The constructor stores the fields and registers the platform
 * handlers. shareDefault opens the SDK's share panel, while toShare posts straight to one platform
 * picked by a code. Both paths fill mController with one content object per platform, built from
 * the same fields.
 */
package com.rensalix.baai.utils;

import android.app.Activity;
import android.content.Context;

import com.rensalix.baai.vo.Load;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareUtil {

	private Context context;	
	private String imageUrl;
	private String targetUrl;
	private String content;
	private String title;
		
	
	public ShareUtil(Context context,String title,String content,String imageUrl,String targetUrl){
		super();
		this.context = context;
		// An empty title falls back to the raw content, before the link is appended; title must
		// not be null, because equals is called on it.
		if (title.equals("")) {
			this.title = content;
		}else {
			this.title = title;
		}
		this.content = content+"下载地址："+targetUrl;
		this.imageUrl = imageUrl;
		this.targetUrl = targetUrl;
		this.initPlatformInfo();
	}
	
	/**
	 * 初始化平台的更新内容（友盟）
	 */
	public void initPlatformInfo() {
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(context, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		wxHandler.addToSocialSDK();
				
		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(context, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		// This second handler, with setToCircle(true), registers Moments apart from the plain
		// WeChat chat target.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
				
		// 添加QQ平台
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity)context, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		
		// 添加QQ空间
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity)context, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
		
	}
	
	/**
	 * Field initializers run before the constructor body, so this controller exists before any
	 * share method sends content or requests through it.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	public void shareDefault() {		
		//默认分享
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE);
		mController.openShare((Activity)context, false);
		
		this.initShareContent();
	}
	
	WeiXinShareContent weixinContent;  
	CircleShareContent circleMedia;
	SinaShareContent sinaShareContent;
	QQShareContent qqShareContent;
	QZoneShareContent qZone;
	Load load = new Load();
	
	public void initShareContent(){
		//微信分享
		weixinContent= new WeiXinShareContent();
		weixinContent.setTitle(title);
		weixinContent.setShareContent(content);
		weixinContent.setShareImage(new UMImage(context,imageUrl));
		weixinContent.setTargetUrl(targetUrl);
		mController.setShareMedia(weixinContent);
		
		//朋友圈分享
		circleMedia = new CircleShareContent();
		// Moments takes the combined content, link included, as its title instead of title.
		circleMedia.setTitle(content);
		circleMedia.setShareContent(content);
		circleMedia.setShareImage(new UMImage(context,imageUrl));			
		circleMedia.setTargetUrl(targetUrl);
		mController.setShareMedia(circleMedia);
		
		//新浪微博
		sinaShareContent = new SinaShareContent();
		sinaShareContent.setTitle(title);
		sinaShareContent.setShareContent(content);
		sinaShareContent.setShareImage(new UMImage(context,imageUrl));	
		sinaShareContent.setTargetUrl(targetUrl);		
		mController.setShareMedia(sinaShareContent);
		
		//QQ
		qqShareContent = new QQShareContent();
		qqShareContent.setTitle(title);	
		qqShareContent.setShareContent(content);
		qqShareContent.setShareImage(new UMImage(context,imageUrl));
		qqShareContent.setTargetUrl(targetUrl);
		mController.setShareMedia(qqShareContent);
		//qzone
		qZone = new QZoneShareContent();
		qZone.setShareContent(content);
		qZone.setTitle(title);
		qZone.setShareImage(new UMImage(context,imageUrl));
		qZone.setTargetUrl(targetUrl);
		mController.setShareMedia(qZone);
	}
	
	/**
	 * Content is rebuilt first so the post uses the current fields; a code matching no case posts
	 * nothing.
	 */
	public void toShare(int share){
			this.initShareContent();
			
			switch (share) {
			case BaAiCfg.SHARE_SINA:
				this.share(SHARE_MEDIA.SINA);
				break;
			case BaAiCfg.SHARE_WEIXIN:
				this.share(SHARE_MEDIA.WEIXIN);
				break;
			case BaAiCfg.SHARE_WEIXIN_CIRCLE:
				this.share(SHARE_MEDIA.WEIXIN_CIRCLE);
				break;
			case BaAiCfg.SHARE_QQ:
				this.share(SHARE_MEDIA.QQ);
				break;
			case BaAiCfg.SHARE_QZONE:
				this.share(SHARE_MEDIA.QZONE);
				break;
			}
	}
	
	private void share(SHARE_MEDIA platform){
		// Both callbacks are empty, so the SDK's result code is not examined.
		mController.postShare(context, platform, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
			}
		});
		
	}
}
