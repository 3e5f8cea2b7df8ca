/*
 * Comment screen for one post. onCreate lays out the shared publish layout, loads the user config,
 * binds views, reads isJump and position from the intent, and fetches the post by pId. When the
 * fetch succeeds, initData shows the post image; type-1 posts also get four tool buttons, each
 * click recording a tool number, replaying a four-step indicator and playing a sound. Sending
 * requires login and non-empty text, after which SendCmtCmd posts the comment with that tool and a
 * short success dialog precedes finishing. The MediaPlayer field is shared with a background task,
 * so it is touched only under the activity's lock.
 */
package com.rensalix.baai.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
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
import com.rensalix.baai.cmd.FetchPostCmd;
import com.rensalix.baai.cmd.SendCmtCmd;
import com.rensalix.baai.db.ConfigDao;
import com.rensalix.baai.event.LoginEvent;
import com.rensalix.baai.fragment.SelectLoginMethodDialogFragment;
import com.rensalix.baai.utils.BaaiImageLoader;
import com.rensalix.baai.utils.ViewUtil;
import com.rensalix.baai.vo.Config;
import com.rensalix.baai.vo.Post;
import com.rensalix.baai.widgets.TitleBar;

import java.util.Map;

/**
 * Implements TitleBar.TitleActionListener, so the title bar's left cancel action reaches
 * doTitleAction.
 */
public class CmtActivity extends BaseActivity implements TitleBar.TitleActionListener {
	private Post post;
	/**
	 * The post's character. It is forced to 1 when the fetched value is 0, and loadSound picks the
	 * *man sound set for values up to 3 and the *woman set above that.
	 */
	private int roleId;

	private ImageView pubPicture;
	private ImageView pubIv;
	private Config config;
	private ImageView pubHammer;
	private ImageView pubSpit;
	private ImageView pubShoes;
	private ImageView pubWhip;
	private ImageView faXieLw45;
	private ImageView faXieLw90;
	private ImageView faXieLw135;
	private ImageView faXieLw180;
	/**
	 * Stays 0 until a tool button is clicked. The buttons set 1 hammer, 2 spit, 3 shoes and 4
	 * whip. The same value indexes music as tool - 1 and is sent with the comment, so 0 is sent
	 * when nothing was chosen.
	 */
	private int tool;

	/**
	 * Four raw sound ids in tool order, set by loadSound only for type-1 posts.
	 */
	private int[] music;

	private EditText cmtContentEd;
	private LinearLayout syncLayout;
	private FrameLayout pictureLayout;
	Intent intent;
	private String text;

	// 判断是哪个子工具被选择
	boolean hammerSelect;
	/**
	 * initSelect resets all four flags, then one is set true; each flag is read only right
	 * afterwards, to choose that button's image.
	 */
	boolean spitSelect;
	boolean shoesSelect;
	boolean whipSelect;
	private MediaPlayer mediaPlayer;

	private TextView faxieTv;// 选择
	private int[] role;// 角色图片
	private LinearLayout selectPubTool;// 发帖选择工具的布局

	// 评论完成后是否跳转到帖子页面，以及回传的位置
	private int isJump = 0;
	/**
	 * Read from the intent in onCreate. When isJump is 1, this value is forwarded to
	 * PostMainPageActivity after a successful comment.
	 */
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initView, because this call creates titleBar, which initView
		// configures.
		customSetContentView(R.layout.pub_activity, R.color.white);

		// Loaded here and reloaded on every LoginEvent, so the send button sees a login completed
		// through the dialog.
		config = new ConfigDao().load();// 获取登录的用户数据

		initView();
		isJump = this.getIntent().getIntExtra("isJump", 0);
		position = this.getIntent().getIntExtra("position", 0);
		// post stays null until this fetch succeeds. The send listener is attached only in
		// initData, so sending cannot start before the post exists.
		getData(getIntent().getStringExtra("pId"));// 跳转用户情况下的

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Uses the same lock as the sound task, so the player is not released while it is being
		// created or started.
		synchronized (this) {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	public void getData(String postId) {
		new FetchPostCmd(this, postId).exe(new Cmd.Cb<Map<String, Object>>() {
			@Override
			public void done(Throwable e, Map<String, Object> result) {
				// On failure only a toast appears; initData does not run, so neither the send
				// button nor the tool buttons get listeners.
				if (e != null) {
					utilToast.show(getString(R.string.net_connect),
							Toast.LENGTH_LONG);
				} else {
					post = (Post) result.get("post");
					roleId = post.getCharacter();
					// A character of 0 falls back to 1, which selects the *man sound set.
					if (roleId == 0) {
						roleId = 1;
					}
					initData(post.getTp());
				}
			}
		});
	}

	public void loadSound(int roleId) {
		// Example: roleId 2 gives hammerman through whipman; roleId 4 gives hammerwoman through
		// whipwoman.
		if (roleId <= 3) {
			music = new int[] { R.raw.hammerman, R.raw.spitman,
					R.raw.shoesman, R.raw.whipman };
		} else {
			music = new int[] { R.raw.hammerwoman, R.raw.spitwoman,
					R.raw.shoeswoman, R.raw.whipwoman };
		}

	}

	public void initData(int type) {
		pubPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Shows the post's image, or a fixed default network image when the post image is null or
		// empty.
		if (post.getImg() != null && !post.getImg().equals("")) {
			BaaiImageLoader.displayImageFromNet(post.getImg(), pubPicture);
		} else {
			// 如果没有图片 选择默认的图片呢
			BaaiImageLoader
					.displayImageFromNet(
							"http://ww1.sinaimg.cn/mw1024/005OD1O3jw1eolh3pd7bqj31hc0u0gz0.jpg",
							pubPicture);
		}
		// Type 1 enables the tool picker and its sounds; any other type hides the picker, leaving
		// tool at 0.
		if (type == 1) {

			loadSound(roleId);// 加载所有的效果音频
			initFaXiePub();
			initFaXieListener();
		} else {
			initMesPub();
		}
		// 发帖的监听器
		pubIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 首先判断是否登录 否则 加载一个登录的dialog
				if (!config.isLogin()) {
					// When not logged in, the login-method dialog opens instead. After login, a
					// LoginEvent refreshes config, so the next press goes on to send.
					SelectLoginMethodDialogFragment sDialog = SelectLoginMethodDialogFragment
							.getInstance();
					sDialog.show(getSupportFragmentManager(),
							SelectLoginMethodDialogFragment.TAG);
				} else {
					// 首先取EditText里面的内容是否为空
					text = cmtContentEd.getText().toString();
					// An empty comment shows a warning toast and sends nothing.
					if (text == null || text.equals("")) {
						Toast.makeText(CmtActivity.this, "请输入评论内容！！！",
								Toast.LENGTH_LONG).show();
					} else {

						pubCmt();
					}

				}

			}
		});

	}

	public void initView() {
		// 对titleBar进行初始化
		titleBar.setTitleAppearance(getString(R.string.cancel), "", 0, 0);
		titleBar.setTitleActionListener(this);
		syncLayout = (LinearLayout) findById(R.id.syn_layout);
		// The shared layout's sync section is hidden on this screen.
		syncLayout.setVisibility(View.GONE);

		pubIv = (ImageView) findById(R.id.sendpub_iv);
		pubPicture = (ImageView) findById(R.id.pub_pic_iv);
		selectPubTool = (LinearLayout) findById(R.id.select_faxieLayout);

		faXieLw45 = (ImageView) findById(R.id.faxie_lie45);
		faXieLw90 = (ImageView) findById(R.id.faxie_lie90);
		faXieLw135 = (ImageView) findById(R.id.faxie_lie135);
		faXieLw180 = (ImageView) findById(R.id.faxie_lie180);

		cmtContentEd = (EditText) findById(R.id.pub_msg_ed);

		pictureLayout = (FrameLayout) findViewById(R.id.pub_pic_layout);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) pictureLayout
				.getLayoutParams();
		// Sets the picture frame's height to the display width, which gives a square image area.
		linearParams.height = ViewUtil.getDisplayWidth(this);
		pictureLayout.setLayoutParams(linearParams);
	}

	// 发布情绪帖的初始化
	public void initFaXiePub() {

		utilToast.show("可以选择一个陪扒工具哦");
		// Shows the tool row; the four tool views are looked up here before initFaXieListener
		// attaches listeners to them.
		selectPubTool.setVisibility(View.VISIBLE);// 显示选择的工具
		role = new int[] { R.drawable.cartoon_man1, R.drawable.cartoon_man2,
				R.drawable.cartoon_man3, R.drawable.cartoon_woman1,
				R.drawable.cartoon_woman2, R.drawable.cartoon_woman3 };

		faxieTv = (TextView) findById(R.id.textview);
		faxieTv.setText("选择一个陪扒工具");
		pubHammer = (ImageView) findViewById(R.id.pub_hammer);
		pubSpit = (ImageView) findViewById(R.id.pub_spit);
		pubShoes = (ImageView) findViewById(R.id.pub_shoes);
		pubWhip = (ImageView) findViewById(R.id.pub_whip);

	}

	// 初始化发布鸡汤的调用
	public void initMesPub() {
		selectPubTool.setVisibility(View.GONE);// 隐藏选择的工具
	}

	// 对发帖请求的监听
	public void pubCmt() {
		// The spinner is closed in both branches of the send callback.
		startProgressBar("正在发布...");
		new SendCmtCmd(this, post.getId(), text, tool).exe(new Cmd.Cb<String>() {
			@Override
			public void done(Throwable e, String result) {

				if (e != null) {
					closeProgressBar();
					utilToast.show(getString(R.string.net_connect),
							Toast.LENGTH_LONG);
				} else {

					closeProgressBar();
					// Uses the pub_dialog layout with the plain title hidden, the success title
					// and text shown, and the buttons removed, so the timed task below is what
					// normally closes it.
					final AlertDialog dlg = new AlertDialog.Builder(
							CmtActivity.this).create();
					dlg.show();
					Window window = dlg.getWindow();
					window.setContentView(R.layout.pub_dialog);

					TextView title = (TextView) window
							.findViewById(R.id.dialog_title_id);
					TextView succTitle = (TextView) window
							.findViewById(R.id.dialog_succ_title_id);
					TextView text = (TextView) window
							.findViewById(R.id.dialog_content_tv);
					LinearLayout linearLayout = (LinearLayout) window
							.findViewById(R.id.dialog_btn_ll);
					title.setVisibility(View.INVISIBLE);
					succTitle.setVisibility(View.VISIBLE);
					text.setVisibility(View.VISIBLE);
					text.setText("评论成功！！");
					linearLayout.setVisibility(View.GONE);

					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							try {
								// The background wait keeps the dialog on screen for 1500 ms
								// before onPostExecute cancels it.
								Thread.sleep(1500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							return null;
						}

						@Override
						protected void onPostExecute(Void aVoid) {
							dlg.cancel();
							// Only isJump 1 reopens PostMainPageActivity with the post id and
							// position; in every case this activity then finishes.
							if (isJump == 1) {
								// 如果是跳转页面，评论完应该跳转到 发布评论前的那一帖子页面 而不是主页
								Intent intent = new Intent(CmtActivity.this,
										PostMainPageActivity.class);
								intent.putExtra("pId", post.getId());
								intent.putExtra("position", position);
								startActivityWithAnimation(intent);
							}

							finish();
						}
					}.execute();
				}
			}
		});
	}

	// 播放音效的方法
	public void soundPlay(final int tool) {

		// Player setup runs on a background thread. Any exception is printed and swallowed, so a
		// failed sound does not affect the click.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The field is shared with the main thread, so it is used under the
					// activity's lock, as in onPause and the cancel action.
					synchronized (CmtActivity.this) {
						if (mediaPlayer != null) {
							mediaPlayer.stop();
							mediaPlayer.release();
							mediaPlayer = null;
						}
						// Example: tool 3 plays music[2], the shoes sound. music is set before any
						// tool button can be clicked, because both happen only for type-1 posts.
						mediaPlayer = MediaPlayer.create(CmtActivity.this,
								music[tool - 1]);
						mediaPlayer.start();
						mediaPlayer
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									// Release when playback ends, and clear the field while it
									// still holds this player, so a later soundPlay or onPause
									// finds null and skips stopping.
									@Override
									public void onCompletion(MediaPlayer mp) {
										synchronized (CmtActivity.this) {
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

	/**
	 * Resets all four buttons to their normal images so that only the clicked one shows as
	 * selected.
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

	// 对情绪帖工具的监听
	public void initFaXieListener() {

		pubHammer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Clears the previous selection first. The ternary below always yields the
				// selected image, because the flag was set just before it.
				initToolImage();
				initSelect();
				hammerSelect = true;
				pubHammer
						.setImageResource(hammerSelect ? R.drawable.faxie_hammer_selected
								: R.drawable.faxie_hammer_normal);
				tool = 1;// 标记工具
				showLie();

				soundPlay(tool);

			}
		});
		pubSpit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				initToolImage();
				initSelect();
				spitSelect = true;
				pubSpit.setImageResource(spitSelect ? R.drawable.faxie_spited
						: R.drawable.faxie_spit_normal);
				tool = 2;
				showLie();

				soundPlay(tool);
			}
		});
		pubShoes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				initToolImage();
				initSelect();
				shoesSelect = true;
				pubShoes.setImageResource(shoesSelect ? R.drawable.faxie_shoesed
						: R.drawable.faxie_shoes_normal);
				tool = 3;
				showLie();

				soundPlay(tool);
			}
		});
		pubWhip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				initToolImage();
				initSelect();
				whipSelect = true;
				pubWhip.setImageResource(whipSelect ? R.drawable.faxiewhiped
						: R.drawable.faxie_whip_normal);
				tool = 4;
				showLie();
				soundPlay(tool);

			}
		});

	}

	public void showLie() {
		// A one-element array holds the step counter so that the anonymous Runnable can update it.
		final int[] i = { 0 };
		// Stops any running sequence, so rapid clicks restart a single chain instead of
		// interleaving two.
		handler.removeCallbacks(runnable);
		faXieLw45.setVisibility(View.INVISIBLE);
		faXieLw90.setVisibility(View.INVISIBLE);
		faXieLw135.setVisibility(View.INVISIBLE);
		faXieLw180.setVisibility(View.INVISIBLE);

		final ImageView[] iv = { faXieLw45, faXieLw90, faXieLw135, faXieLw180 };
		runnable = new Runnable() {
			@Override
			public void run() {
				// Trace: the 45 image appears at 0 s, 90 at 1 s, 135 at 2 s and 180 at 3 s. Each
				// stays visible, and at 4 s the counter reads 4, so all four are hidden and no
				// further run is posted.
				if (i[0] == 4) {// 表示已经播放完
					faXieLw45.setVisibility(View.INVISIBLE);
					faXieLw90.setVisibility(View.INVISIBLE);
					faXieLw135.setVisibility(View.INVISIBLE);
					faXieLw180.setVisibility(View.INVISIBLE);
				} else {
					iv[i[0]].setVisibility(View.VISIBLE);
					i[0] = i[0] + 1;
					handler.postDelayed(this, 1000);
				}
			}
		};
		handler.postDelayed(runnable, 0);
	}

	/**
	 * Created with the activity on the main thread, so the indicator runnables run on the main
	 * thread.
	 */
	private Handler handler = new Handler();
	private Runnable runnable;

	@Override
	public void onEventMainThread(LoginEvent e) {
		// The base handler opens or closes the spinner by flag; then config is reloaded through
		// the inherited configDao.
		super.onEventMainThread(e);
		config = configDao.load(); // 更新状态
	}

	@Override
	public void doTitleAction(View view, TitleBar.BT_SOURCE source) {
		switch (source) {
		// Only the LEFT source is handled; the others are ignored.
		case LEFT:
			// The left "cancel" text stops any sound, then goes through onBackPressed, which
			// first hides the keyboard if it is visible.
			synchronized (this) {
				if (mediaPlayer != null) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
			this.onBackPressed();
			break;
		default:
			break;
		}
	}
}
