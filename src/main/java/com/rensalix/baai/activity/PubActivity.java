/*
 * Lets the user compose and publish a post in one of two modes, chosen by the launching intent's
 * "type" extra. Type 1 shows a character picture and four tools, each of which plays a sound and
 * steps through an animation; any other type shows a picture from the "url" extra with toggles for
 * sharing to three services. Publishing needs a logged-in config, a chosen tool in type 1 and
 * non-empty text; then pubCmt uploads an image, sendPost sends the post with the returned image
 * id, and share() or postJump() follows. mediaPlayer is shared between a background task and the
 * main thread and is used under the activity's lock. After a successful post, postSuc makes each
 * onResume call share() again until no share flag is left.
 */
package com.rensalix.baai.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rensalix.baai.R;
import com.rensalix.baai.cmd.Cmd;
import com.rensalix.baai.cmd.SendPostCmd;
import com.rensalix.baai.cmd.UpCmd;
import com.rensalix.baai.db.ConfigDao;
import com.rensalix.baai.fragment.SelectLoginMethodDialogFragment;
import com.rensalix.baai.utils.BaAiCfg;
import com.rensalix.baai.utils.ImageUtils;
import com.rensalix.baai.utils.ShareUtil;
import com.rensalix.baai.utils.ViewUtil;
import com.rensalix.baai.vo.Config;
import com.rensalix.baai.vo.Load;
import com.rensalix.baai.widgets.TitleBar;

/**
 * Acts as its own title bar listener: the left button stops any playing sound and goes back, and
 * the right button cancels with result code 5.
 */
public class PubActivity extends BaseActivity implements TitleBar.TitleActionListener {

    private static final String TAG = PubActivity.class.getSimpleName();

    /**
     * Four sound resource ids indexed by tool - 1 in the order hammer, spit, shoes, whip; filled
     * by loadSound and only in type 1.
     */
    private int[] music;
    /**
     * Six character drawables indexed by roleId - 1, three male then three female; only built in
     * type 1 by initFaXiePub.
     */
    private int[] role;
    private Config config;

    private MediaPlayer mediaPlayer;
    private ImageView pubIv;

    private ImageView pubPicture;
    private EditText postContentEd;
    private LinearLayout synLayout;
    private FrameLayout pictureLayout;
    private LinearLayout selectPubTool;

    private ImageView synQq;
    private ImageView synWeiXin;
    private ImageView synWeiBo;
    private ImageView faXieLw;
    private ImageView faXieLw45;
    private ImageView faXieLw90;
    private ImageView faXieLw135;
    private ImageView faXieLw180;
    private ImageView pubSpit;
    private ImageView pubWhip;
    private ImageView pubHammer;
    private ImageView pubShoes;

    Intent intent;
    private String url;
    private String actiId;
    private String text;//msg
    private int roleId;
    /**
     * Stays 0 until a tool is tapped, then 1 hammer, 2 spit, 3 shoes, 4 whip; it picks the sound
     * and is sent with the post.
     */
    private int tool;//faXieTool
    private int type;
    /**
     * A value of 1 makes postJump open the user main page; any other value returns a result to the
     * caller instead.
     */
    private int jumpNum;

    boolean shoesSelect;
    boolean whipSelect;
    boolean hammerSelect;
    boolean spitSelect;
    /**
     * Share toggles for message mode; share() clears each one as it uses it.
     */
    boolean synWeibo;
    boolean synCircle;
    boolean synQzone;
    /**
     * Set once sendPost succeeds, so later resumes continue the share chain.
     */
    boolean postSuc;

    private Handler handler = new Handler();
    /**
     * The running animation step, kept so showLie can cancel an earlier sequence before starting a
     * new one.
     */
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customSetContentView(R.layout.pub_activity, R.color.white);
        // The login check in the publish click reads this object, loaded once when the screen is
        // created.
        config = new ConfigDao().load();
        initView(getIntent());
    }

    /**
     * Role ids 1 to 3 get the male sound set and anything higher gets the female set; for example,
     * roleId 5 with tool 2 plays spitwoman.
     */
    public void loadSound(int roleId) {
        if (roleId <= 3) {
            music = new int[]{R.raw.hammerman, R.raw.spitman, R.raw.shoesman, R.raw.whipman};
        } else {
            music = new int[]{R.raw.hammerwoman, R.raw.spitwoman, R.raw.shoeswoman, R.raw.whipwoman};
        }
    }

    public void initView(Intent intent) {
        titleBar.setTitleAppearance("", getString(R.string.publish_title), R.drawable.back, 0);
        titleBar.setRightText(getString(R.string.cancel));
        titleBar.setTitleActionListener(this);

        pubIv = (ImageView) findById(R.id.sendpub_iv);
        pubPicture = (ImageView) findById(R.id.pub_pic_iv);
        selectPubTool = (LinearLayout) findById(R.id.select_faxieLayout);
        faXieLw = (ImageView) findById(R.id.faxie_lie);
        faXieLw45 = (ImageView) findById(R.id.faxie_lie45);
        faXieLw90 = (ImageView) findById(R.id.faxie_lie90);
        faXieLw135 = (ImageView) findById(R.id.faxie_lie135);
        faXieLw180 = (ImageView) findById(R.id.faxie_lie180);

        postContentEd = (EditText) findById(R.id.pub_msg_ed);
        pictureLayout = (FrameLayout) findById(R.id.pub_pic_layout);
        // Makes the picture area square by setting its height to the display width.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) pictureLayout.getLayoutParams();
        linearParams.height = ViewUtil.getDisplayWidth(this);
        pictureLayout.setLayoutParams(linearParams);
        synLayout = (LinearLayout) findById(R.id.syn_layout);

        jumpNum = intent.getIntExtra("jumpNum", 0);

        // A missing "type" extra defaults to 1, the tool mode.
        type = intent.getIntExtra("type", 1);
        if (intent.getIntExtra("type", 1) == 1) {//faXieType

            // roleId must be set before loadSound and initFaXiePub, which index arrays with it.
            roleId = intent.getIntExtra("roleId", 1);
            loadSound(roleId);
            initFaXiePub();
            initFaXieListener();

        } else {//pubMessageType

            url = intent.getStringExtra("url");
            actiId = intent.getStringExtra("actiId");
            initMesPub();
            initPubMessageListener();
        }

        pubIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!config.isLogin()) {
                    SelectLoginMethodDialogFragment sDialog = SelectLoginMethodDialogFragment.getInstance();
                    sDialog.show(getSupportFragmentManager(), SelectLoginMethodDialogFragment.TAG);
                } else {
                    // In type 1, tool still being 0 means no tool was tapped yet.
                    if (type == 1 && tool == 0) {
                        Toast.makeText(PubActivity.this, "请选择发泄工具！！", Toast.LENGTH_LONG).show();
                    } else {
                        text = postContentEd.getText().toString();
                        // Only an exactly empty string is rejected; text made only of spaces is
                        // published.
                        if (text.equals("")) {
                            Toast.makeText(PubActivity.this, "发帖内容不能为空！！", Toast.LENGTH_LONG).show();
                        } else {
                            pubCmt();
                        }
                    }
                }
            }
        });

    }

    /**
     * Shows the tool row, hides the share row and draws the chosen character centred without
     * cropping.
     */
    public void initFaXiePub() {
        selectPubTool.setVisibility(View.VISIBLE);
        synLayout.setVisibility(View.GONE);
        role = new int[]{R.drawable.cartoon_man1, R.drawable.cartoon_man2, R.drawable.cartoon_man3,
                R.drawable.cartoon_woman1, R.drawable.cartoon_woman2, R.drawable.cartoon_woman3};
        pubPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // roleId 4, for example, selects cartoon_woman1.
        pubPicture.setImageResource(role[roleId - 1]);

        pubHammer = (ImageView) findViewById(R.id.pub_hammer);
        pubSpit = (ImageView) findViewById(R.id.pub_spit);
        pubShoes = (ImageView) findViewById(R.id.pub_shoes);
        pubWhip = (ImageView) findViewById(R.id.pub_whip);

        if (roleId <= 3) {
            pictureLayout.setBackgroundColor(getResources().getColor(R.color.man_background));
        } else {
            pictureLayout.setBackgroundColor(getResources().getColor(R.color.title_bg));
        }
    }

    /**
     * Requires url to be set; the picture is cropped to fill the square area.
     */
    public void initMesPub() {
        pictureLayout.setBackgroundColor(getResources().getColor(R.color.white));
        selectPubTool.setVisibility(View.GONE);
        synLayout.setVisibility(View.VISIBLE);
        synWeiBo = (ImageView) findViewById(R.id.syn_to_weibo);
        synWeiXin = (ImageView) findViewById(R.id.syn_to_weixin);
        synQq = (ImageView) findViewById(R.id.syn_to_qq);
        pubPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        pubPicture.setImageURI(Uri.parse(url));
        // The base tool image only belongs to type 1, so it is hidden here.
        faXieLw.setVisibility(View.GONE);
    }

    //faXie
    public void soundPlay(final int tool) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The field is shared with the main thread, so it is used under the
                    // activity's lock, as in onPause and the back action.
                    synchronized (PubActivity.this) {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        // tool 3, for example, reads music[2], the shoes sound for the loaded
                        // voice set.
                        mediaPlayer = MediaPlayer.create(PubActivity.this, music[tool - 1]);
                        mediaPlayer.start();
                        // Releases the finished player, and clears the field while it still holds
                        // that player, so pause and back do not touch a released one.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                synchronized (PubActivity.this) {
                                    mp.release();
                                    if (mediaPlayer == mp) {
                                        mediaPlayer = null;
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

            }

        }.execute();
    }

    public void showLie() {
        // A one-element array lets the anonymous Runnable advance the counter, because captured
        // locals must be final.
        final int[] index = new int[]{0};

        // Cancels any sequence still pending, so tapping another tool restarts the animation from
        // the first image.
        handler.removeCallbacks(runnable);
        faXieLw.setVisibility(View.INVISIBLE);
        faXieLw45.setVisibility(View.INVISIBLE);
        faXieLw90.setVisibility(View.INVISIBLE);
        faXieLw135.setVisibility(View.INVISIBLE);
        faXieLw180.setVisibility(View.INVISIBLE);

        final ImageView[] iv = new ImageView[]{faXieLw45, faXieLw90, faXieLw135, faXieLw180};
        runnable = new Runnable() {
            @Override
            public void run() {
                // Timeline: at 0 ms faXieLw45 shows, then faXieLw90 at 1000 ms, faXieLw135 at 2000
                // ms and faXieLw180 at 3000 ms; at 4000 ms index is 4, so the angled images are
                // hidden, faXieLw is shown and no further step is posted.
                if (index[0] == 4) {
                    faXieLw45.setVisibility(View.INVISIBLE);
                    faXieLw90.setVisibility(View.INVISIBLE);
                    faXieLw135.setVisibility(View.INVISIBLE);
                    faXieLw180.setVisibility(View.INVISIBLE);
                    faXieLw.setVisibility(View.VISIBLE);
                } else {
                    iv[index[0]].setVisibility(View.VISIBLE);
                    index[0]++;
                    handler.postDelayed(this, 1000);
                }
            }
        };
        // A delay of 0 still runs the first step later on the main loop, after the calling click
        // handler returns.
        handler.postDelayed(runnable, 0);
    }

    /**
     * Together with initSelect, this resets all four tools before a handler marks one, so only one
     * tool looks selected at a time.
     */
    public void initToolImage() {
        pubHammer.setImageResource(R.drawable.faxie_hammer_normal);
        pubShoes.setImageResource(R.drawable.faxie_shoes_normal);
        pubSpit.setImageResource(R.drawable.faxie_spit_normal);
        pubWhip.setImageResource(R.drawable.faxie_whip_normal);
    }

    public void initSelect() {
        hammerSelect = false;
        shoesSelect = false;
        spitSelect = false;
        whipSelect = false;
    }

    public void initFaXieListener() {
        pubHammer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initToolImage();
                initSelect();
                hammerSelect = true;
                pubHammer.setImageResource(hammerSelect ? R.drawable.faxie_hammer_selected : R.drawable.faxie_hammer_normal);
                tool = 1;
                showLie();
                soundPlay(tool);
                // This runs after showLie hid faXieLw, so the base image shows again while the
                // angled images step in.
                faXieLw.setVisibility(View.VISIBLE);
            }
        });

        pubSpit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initToolImage();
                initSelect();
                spitSelect = true;
                pubSpit.setImageResource(spitSelect ? R.drawable.faxie_spited : R.drawable.faxie_spit_normal);
                tool = 2;
                showLie();
                soundPlay(tool);
                faXieLw.setVisibility(View.VISIBLE);
            }
        });

        pubShoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initToolImage();
                initSelect();
                shoesSelect = true;
                pubShoes.setImageResource(shoesSelect ? R.drawable.faxie_shoesed : R.drawable.faxie_shoes_normal);
                tool = 3;
                showLie();
                soundPlay(tool);
                faXieLw.setVisibility(View.VISIBLE);
            }
        });

        pubWhip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initToolImage();
                initSelect();
                whipSelect = true;
                pubWhip.setImageResource(whipSelect ? R.drawable.faxiewhiped : R.drawable.faxie_whip_normal);
                tool = 4;
                showLie();
                soundPlay(tool);
                faXieLw.setVisibility(View.VISIBLE);
            }
        });

    }

    public void initPubMessageListener() {
        synWeiBo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the flag, and the icon follows it.
                synWeibo = !synWeibo;
                synWeiBo.setImageResource(synWeibo ? R.drawable.share_to_weibo_select : R.drawable.share_to_weibo_normal);
            }
        });

        synWeiXin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                synCircle = !synCircle;
                synWeiXin.setImageResource(synCircle ? R.drawable.share_to_circle_select : R.drawable.share_to_circle_normal);
            }
        });

        synQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                synQzone = !synQzone;
                synQq.setImageResource(synQzone ? R.drawable.share_to_qzone_select : R.drawable.share_to_qzone_normal);
            }
        });
    }

    /**
     * Each call shares to only the first set target, in the order weibo, circle, qzone, and clears
     * that flag. With all three set, the first call shares to weibo, the next resume shares to
     * circle, the one after to qzone, and the fourth call finds none set and shows the success
     * dialog.
     */
    public void share() {
        // The stored load record supplies the QR code and download link passed to ShareUtil.
        Load load = loadDao.load();
        String qrCode = load.getQrCode();
        String targetUrl = load.getDownload();
        ShareUtil shareUtil = new ShareUtil(this, "", getString(R.string.syn_share), qrCode, targetUrl);

        // share targets: 0 = weibo, 2 = weixin circle, 4 = qzone
        if (synWeibo) {
            synWeibo = false;
            shareUtil.toShare(BaAiCfg.SHARE_SINA);
        } else if (synCircle) {
            synCircle = false;
            shareUtil.toShare(BaAiCfg.SHARE_WEIXIN_CIRCLE);
        } else if (synQzone) {
            synQzone = false;
            shareUtil.toShare(BaAiCfg.SHARE_QZONE);
        } else {
            postJump();
        }
    }

    /**
     * The progress bar stays up until an upload or send fails or sendPost completes.
     */
    public void pubCmt() {
        startProgressBar("正在发布...");
        if (type == 1) {
            // Building the image runs off the main thread; the upload starts from onPostExecute
            // back on the main thread.
            new AsyncTask<Void, Void, Uri>() {

                @Override
                protected Uri doInBackground(Void... params) {
                    int id = 0;
                    // Roles above 3 get the female background, matching the split in loadSound and
                    // initFaXiePub.
                    if (roleId > 3) {
                        id = R.drawable.woman_background;
                    } else {
                        id = R.drawable.man_background;
                    }
                    // The background, the character drawable and R.drawable.faxieleiwen go to
                    // ImageUtils.makeWaterMark, whose returned Uri is resolved to a file path for
                    // the upload.
                    return ImageUtils.makeWaterMark(PubActivity.this, id, role[roleId - 1], R.drawable.faxieleiwen);
                }

                @Override
                protected void onPostExecute(Uri uri) {
                    super.onPostExecute(uri);
                    String picPath = ImageUtils.getRealFilePath(PubActivity.this, uri);
                    // The string the upload passes back is sent as the post's image id.
                    new UpCmd(PubActivity.this, picPath).exe(new Cmd.Cb<String>() {
                        @Override
                        public void done(Throwable e, String o) {
                            if (e != null) {
                                closeProgressBar();
                                utilToast.show(getString(R.string.net_connect), Toast.LENGTH_LONG);
                            }
                            if (e == null) {
                                // A type 1 post carries roleId as the character, the chosen tool
                                // and an empty activity id.
                                sendPost(1, text, o, "", roleId, tool);
                            }
                        }

                    });
                }
            }.execute();
        } else {
            // Message mode uploads the picture from the url extra directly.
            String path = ImageUtils.getRealFilePath(PubActivity.this, Uri.parse(url));
            new UpCmd(PubActivity.this, path).exe(new Cmd.Cb<String>() {
                @Override
                public void done(Throwable e, String o) {
                    if (e != null) {
                        closeProgressBar();
                        utilToast.show(getString(R.string.net_connect), Toast.LENGTH_LONG);
                    }

                    if (e == null) {
                        // Sent as type 0 with the activity id, and with character and tool both 0.
                        sendPost(0, text, o, actiId, 0, 0);
                    }

                }
            });
        }
    }

    /**
     * The type and tool parameters shadow the fields of the same names, so the values passed by
     * pubCmt are the ones sent.
     */
    public void sendPost(int type, String txt, String imgId, String activityId, int character, int tool) {
        new SendPostCmd(this, type, txt, imgId, activityId, character, tool).exe(new Cmd.Cb<String>() {
            @Override
            public void done(Throwable e, String o) {
                if (e != null) {
                    closeProgressBar();
                    utilToast.show(getString(R.string.net_connect), Toast.LENGTH_LONG);
                } else {
                    closeProgressBar();
                    // This is set before share() runs, so if sharing takes the user away and back,
                    // onResume picks up the next share flag.
                    postSuc = true;
                    if (synWeibo || synCircle || synQzone) {
                        share();
                    } else {
                        postJump();
                    }
                }
            }
        });
    }

    public void postJump() {
        // The dialog is shown before its content is set, so its window exists when setContentView
        // is called.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.pub_dialog);

        TextView title = (TextView) window.findViewById(R.id.dialog_title_id);
        TextView succTitle = (TextView) window.findViewById(R.id.dialog_succ_title_id);
        TextView text = (TextView) window.findViewById(R.id.dialog_content_tv);
        LinearLayout linearLayout = (LinearLayout) window.findViewById(R.id.dialog_btn_ll);

        // Only the success title and text are shown, with the buttons hidden, so the dialog closes
        // on its own.
        title.setVisibility(View.INVISIBLE);
        succTitle.setVisibility(View.VISIBLE);
        text.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.GONE);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Keeps the dialog visible for about 100 ms before onPostExecute closes it and
                    // leaves the screen.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                dlg.cancel();
                // jumpNum 1 opens UserMainPageActivity with CLEAR_TOP and an empty "id"; otherwise
                // the caller gets result code 5 with succJump 1.
                if (jumpNum == 1) {
                    Intent intent = new Intent(getApplicationContext(), UserMainPageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", "");
                    intent.putExtras(bundle);
                    startActivityWithAnimation(intent);
                    finish();
                } else {
                    Intent i = new Intent();
                    i.putExtra("succJump", 1);
                    setResult(5, i);
                    finish();
                }
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once a post has succeeded, each return to this screen continues with the next share
        // target or, when none is left, the success dialog.
        if (postSuc) {
            share();
        }
    }

    @Override
    public void doTitleAction(View view, TitleBar.BT_SOURCE source) {
        switch (source) {
            // Stops and releases the player under the same lock as the sound task before going
            // back.
            case LEFT: {
                synchronized (this) {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
                onBackPressed();
            }
            break;
            case RIGHT: {
                // Cancelling reports succJump 0 under the same result code 5 that a successful
                // post uses, so the caller tells them apart by the extra.
                Intent i = new Intent();
                i.putExtra("succJump", 0);
                setResult(5, i);
                finish();
            }
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the player whenever the screen is paused, under the same lock as the sound task
        // and the back action.
        synchronized (this) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
}
