/*
 * Shows a swipeable guide of full-screen images when the app starts, then moves on to the main
 * screen once the user swipes past the last image. A pager adapter builds one ImageView for each
 * drawable in FIRST_IMGS. A swipe-out listener on the custom pager calls gotoMain only at the end
 * of the guide. A page-change listener stores the selected index in mGuidePosition, which onCreate
 * uses as the starting page.
 */
package com.rensalix.baai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensalix.baai.R;
import com.rensalix.baai.widgets.SwipeOutViewPager;

public class LauncherActivity extends BaseActivity {
    /**
     * The array order is the page order and its length is the page count, so adding a drawable
     * here adds a page with no other change.
     */
    private static final int[] FIRST_IMGS = { R.drawable.launcher1,
            R.drawable.launcher2, R.drawable.launcher3, R.drawable.launcher4 };

    /**
     * Starts at 0 so the first image shows first; only onPageSelected below changes it.
     */
    private int mGuidePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customSetContentView(R.layout.launcher_activity);

        SwipeOutViewPager pager = (SwipeOutViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object o) {
                // A page is identified by its view, since instantiateItem returns the same
                // ImageView it added to the container.
                return view == o;
            }

            @Override
            public int getCount() {
                return FIRST_IMGS.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(LauncherActivity.this);
                iv.setImageResource(FIRST_IMGS[position]);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                // Index 0 and MATCH_PARENT make the image fill the page, and FIT_XY above
                // stretches it to that size whatever its aspect ratio.
                container.addView(iv, 0, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                // Removes the view that instantiateItem returned for this position, so the
                // container holds only the pages the pager keeps.
                container.removeView((View) object);
            }
        });

        // Swiping backward past the first page does nothing; only swiping forward past the last
        // page leaves the guide.
        pager.setOnSwipeOutListener(new SwipeOutViewPager.OnSwipeOutListener() {
            @Override
            public void onSwipeOutAtStart() {
            }

            @Override
            public void onSwipeOutAtEnd() {
                gotoMain();
            }
        });
        pager.setVisibility(View.VISIBLE);
        // Called after setAdapter so the index falls within the adapter's page range.
        pager.setCurrentItem(mGuidePosition);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mGuidePosition = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Finishing after starting MainActivity takes the guide off the back stack, so Back on the
     * main screen does not return to it.
     */
    private void gotoMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivityWithAnimation(intent);
        finish();

    }
}
