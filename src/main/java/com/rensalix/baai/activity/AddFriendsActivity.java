/*
 * Invites friends by sharing one prepared message through five channels: Weibo, WeChat, WeChat
 * Moments, QQ and QQ Zone. Each channel row is a RelativeLayout whose share-board name and icon
 * are filled in by initShareIcon, and a click calls ShareUtil.toShare with the matching BaAiCfg
 * code. The title bar's left button opens the navigation drawer. Its right button opens
 * publishing, or the login dialog when the user is not logged in. Umeng SSO results come back
 * through onActivityResult.
 */
package com.rensalix.baai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensalix.baai.R;
import com.rensalix.baai.fragment.NavigationDrawerFragment;
import com.rensalix.baai.fragment.SelectLoginMethodDialogFragment;
import com.rensalix.baai.utils.BaAiCfg;
import com.rensalix.baai.utils.ShareUtil;
import com.rensalix.baai.vo.Config;
import com.rensalix.baai.widgets.TitleBar;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

public class AddFriendsActivity extends BaseActivity implements TitleBar.TitleActionListener {
    private RelativeLayout addWeiboFriendsLayout;
    private RelativeLayout addWeixinFriendsLayout;
    private RelativeLayout addWeixinCircleFriendsLayout;
    private RelativeLayout addQqFriendsLayout;
    private RelativeLayout addQZoneFriendsLayout;
    private DrawerLayout drawerLayout;
    private ImageView shareImage;
    private TextView shareText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customSetContentView(R.layout.add_friends_activity, R.color.white);
        initView();
        // The drawer fragment is set up after initView, because setUp needs drawerLayout, which
        // initVariables looks up.
        NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout);
    }

    public void initView() {
        // The left icon opens the drawer and the right icon publishes, matching the LEFT and RIGHT
        // cases in doTitleAction.
        titleBar.setTitleAppearance("", getString(R.string.add_friends_text), R.drawable.sides, R.drawable.publish);
        titleBar.setTitleActionListener(this);
        initVariables();
        initListener();
    }

    /**
     * 初始化控件
     */
    private void initVariables() {
        addWeiboFriendsLayout = (RelativeLayout) findViewById(R.id.add_weibo_friends_layout);
        addWeixinFriendsLayout = (RelativeLayout) findViewById(R.id.add_weixin_friends_layout);
        addWeixinCircleFriendsLayout = (RelativeLayout) findViewById(R.id.add_weixin_circle_friends_layout);
        addQqFriendsLayout = (RelativeLayout) findViewById(R.id.add_qq_friends_layout);
        addQZoneFriendsLayout = (RelativeLayout) findViewById(R.id.add_qq_zone_friends_layout);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Must run after all five rows are found, since it writes into each of them.
        initShareLayout();
    }

    /**
     * 分享布局
     */
    public void initShareLayout() {
        initShareIcon(addWeixinFriendsLayout, R.string.add_weixin_friends_text, R.drawable.umeng_socialize_wechat);
        initShareIcon(addWeixinCircleFriendsLayout, R.string.add_weixin_circle_friends_text, R.drawable.umeng_socialize_wxcircle);
        initShareIcon(addQZoneFriendsLayout, R.string.add_q_zone_friends_text, R.drawable.umeng_socialize_qzone_on);
        initShareIcon(addWeiboFriendsLayout, R.string.add_weibo_friends_text, R.drawable.umeng_socialize_sina_on);
        initShareIcon(addQqFriendsLayout, R.string.add_qq_friends_text, R.drawable.umeng_socialize_qq_on);
    }

    /**
     * 初始化分享布局
     */
    public void initShareIcon(View view, int text, int drawableId) {
        shareText = (TextView) view.findViewById(R.id.umeng_socialize_shareboard_pltform_name);
        shareImage = (ImageView) view.findViewById(R.id.umeng_socialize_shareboard_image);
        shareText.setText(text);
        shareImage.setImageResource(drawableId);
    }

    @Override
    public void doTitleAction(View v, TitleBar.BT_SOURCE source) {
        switch (source) {
            case LEFT:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case RIGHT:
                Config config = configDao.load();
                // Login state is reloaded from configDao on each tap, so a login made through the
                // dialog counts on the next tap.
                if (!config.isLogin()) {
                    SelectLoginMethodDialogFragment sDialog = SelectLoginMethodDialogFragment.getInstance();
                    sDialog.show(getSupportFragmentManager(), SelectLoginMethodDialogFragment.TAG);
                } else {
                    Intent publishIntent = new Intent(getApplicationContext(), SelectPubActivity.class);
                    startActivityWithAnimation(publishIntent);
                }
                break;
        }
    }

    /**
     * 添加分享监听
     */
    public void initListener() {
        // One ShareUtil serves all five rows: an empty title, the add_friends_share text, and the
        // QR code image and download link read from loadDao once, when the screen is built.
        // loadDao.load() is called twice, once for each value.
        final ShareUtil shareUtil = new ShareUtil(AddFriendsActivity.this, "", getString(R.string.add_friends_share), loadDao.load().getQrCode(), loadDao.load().getDownload());
        addWeiboFriendsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The five listeners differ only in the BaAiCfg channel code they pass.
                shareUtil.toShare(BaAiCfg.SHARE_SINA);// 0 微博
            }
        });

        addWeixinFriendsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareUtil.toShare(BaAiCfg.SHARE_WEIXIN);// 1 微信
            }

        });

        addWeixinCircleFriendsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareUtil.toShare(BaAiCfg.SHARE_WEIXIN_CIRCLE);// 2 微信朋友圈
            }

        });

        addQqFriendsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareUtil.toShare(BaAiCfg.SHARE_QQ);// 3 腾讯QQ
            }

        });

        addQZoneFriendsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareUtil.toShare(BaAiCfg.SHARE_QZONE);// 4 QQ空间
            }
        });
    }

    /**
     * Needed for SSO sharing: Umeng's handler for the request code finishes authorization. When
     * none matches, only the super call runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
