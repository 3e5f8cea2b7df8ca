/*
 * Lets the user page vertically through six cartoon role images in a ViewFlipper and confirm one,
 * which starts PubActivity with type 1, jumpNum and a 1-based roleId. The stored Config's sex
 * decides the page order: sex 1 shows male roles first, any other value shows female roles first.
 * Flings move currentPage between 1 and 6 and swap the background colours when crossing between
 * pages 3 and 4. Result code 5 from PubActivity either closes this screen or opens
 * UserMainPageActivity.
 */
package com.rensalix.baai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rensalix.baai.R;
import com.rensalix.baai.db.ConfigDao;
import com.rensalix.baai.vo.Config;
import com.rensalix.baai.widgets.TitleBar;

/**
 * 
 *         推荐图画卡片角色选择。
 */
public class SelectRoleActivity extends BaseActivity implements TitleBar.TitleActionListener, GestureDetector.OnGestureListener {
  private static final String TAG = SelectRoleActivity.class.getSimpleName();
  private TextView textView;
  private ViewFlipper flipper;

  private GestureDetector detector; // 创建手势识别器
  private Button affirmBtn;
  // 当前页数
  private int currentPage = 1;

  private Config config;

  /**
   * Three male roles, then three female; roleId is the 1-based position in this array.
   */
  private int[] roleItems = new int[] { R.drawable.cartoon_man1, //
      R.drawable.cartoon_man2, //
      R.drawable.cartoon_man3, //
      R.drawable.cartoon_woman1, //
      R.drawable.cartoon_woman2, //
      R.drawable.cartoon_woman3 //
  };

  private int jumpNum;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    customSetContentView(R.layout.change_role_activity, R.color.white);
    jumpNum = getIntent().getIntExtra("jumpNum", 0);
    // With no stored config, a new Config is used, and its getSex value picks the order.
    config = new ConfigDao().load();

    if (null == config) {
      config = new Config();
    }

    titleBar.setTitleAppearance("", getString(R.string.faxie), R.drawable.back, 0);
    titleBar.setTitleActionListener(this);

    flipper = (ViewFlipper) findById(R.id.change_role_vf);
    textView = (TextView) findById(R.id.sel_role_bar_tv);
    affirmBtn = (Button) findById(R.id.affirm_btn);

    if (config.getSex() == 1) {// 男
      flipper.setBackgroundResource(R.color.man_background);
      textView.setBackgroundResource(R.color.man_bar_background);

      for (int i = 0; i < roleItems.length; i++) {
        flipper.addView(addImageView(roleItems[i]));
      }
    } else {// 女
      flipper.setBackgroundResource(R.color.title_bg);
      textView.setBackgroundResource(R.color.woman_bar_background);
      for (int i = 0; i < roleItems.length; i++) {
        // Rotates the array by three: page index 0 shows roleItems[3], cartoon_woman1, and page
        // index 3 shows roleItems[0], cartoon_man1.
        flipper.addView(addImageView(roleItems[(i + 3) % 6]));// 女生先显示女性角色
      }

    }

    // The activity is its own gesture listener; onTouchEvent feeds every touch to this detector.
    detector = new GestureDetector(this, this, null);
    affirmBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // 准备好参数。
        Intent intent = new Intent(SelectRoleActivity.this, PubActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("jumpNum", jumpNum);

        if (config.getSex() == 1) {// 男。
          intent.putExtra("roleId", currentPage);
        } else {// 女
          // Maps the female-first page back to its array position. Page 1 gives (1+3)%6 = 4,
          // cartoon_woman1; page 3 gives 6%6 = 0, corrected to 6, cartoon_woman3; page 4 gives 1,
          // cartoon_man1.
          int curReally = (currentPage + 3) % 6;
          if (curReally == 0) {
            curReally = 6;
          }
          intent.putExtra("roleId", curReally);
        }

        // The reply is matched by resultCode 5 in onActivityResult, not by this request code.
        startActivityForResultWithAnimation(intent, 4);
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any other result, such as a plain back from PubActivity, leaves this screen open.
    if ((resultCode == 5) && (null != data)) {
      int succJump = data.getIntExtra("succJump", 0);
      // A missing or zero succJump just closes this screen; any other value opens the user main
      // page first.
      if (succJump == 0) {
        finish();

      } else {
        // 跳到个人主页。
        Intent intent = new Intent(getApplicationContext(), UserMainPageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", "");
        intent.putExtras(bundle);
        startActivityWithAnimation(intent);
        finish();
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * 为flipper添加卡通角色图片视图，图片从本地资源获取
   * 
   * @param cartoonImage
   */
  private View addImageView(int cartoonImage) {
    ImageView imageView = new ImageView(this);
    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    imageView.setImageResource(cartoonImage);
    return imageView;
  }

  @Override
  public void doTitleAction(View view, TitleBar.BT_SOURCE source) {
    switch (source) {
    case LEFT:
      onBackPressed();
      break;
    default:
      break;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return this.detector.onTouchEvent(event);
  }

  @Override
  public boolean onDown(MotionEvent e) {
    return false;
  }

  @Override
  public void onShowPress(MotionEvent e) {

  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    return false;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    return false;
  }

  @Override
  public void onLongPress(MotionEvent e) {

  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    // The threshold is a vertical distance of 50 pixels between the fling's start and end;
    // velocity and horizontal movement are ignored.
    int flings = 50;// 手势识别的最小滑动距离
    if ((e1.getY() - e2.getY()) > flings) { // 向上滑动
      if (currentPage < 6) { // 未到最后一页
        // Moving from page 3 to 4 enters the second group of roles, so the colours switch to that
        // group's.
        if (currentPage == 3) {
          if (config.getSex() == 1) {

            flipper.setBackgroundResource(R.color.title_bg);
            textView.setBackgroundResource(R.color.woman_bar_background);
          } else {

            flipper.setBackgroundResource(R.color.man_background);
            textView.setBackgroundResource(R.color.man_bar_background);
          }
        }
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom)); // 从底部滑入的动画效果
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_top));
        flipper.showNext();
        currentPage++;

      }
      // A long enough swipe is consumed even on the last page, where nothing moves.
      return true;
    } else if ((e1.getY() - e2.getY()) < -flings) { // 向下滑动
      if (currentPage > 1) { // 未到第一页

        // Moving from page 4 back to 3 restores the first group's colours.
        if (currentPage == 4) {

          if (config.getSex() == 1) {

            flipper.setBackgroundResource(R.color.man_background);
            textView.setBackgroundResource(R.color.man_bar_background);
          } else {
            flipper.setBackgroundResource(R.color.title_bg);
            textView.setBackgroundResource(R.color.woman_bar_background);
          }
        }

        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom));

        flipper.showPrevious();
        currentPage--;
      }
      return true;
    }
    // Flings shorter than the threshold are left unhandled.
    return false;
  }
}
