/*
 * Drives the first-run guide's ViewPager with synthetic finger drags and checks which page it
 * rests on and whether the launcher moves on to the home screen. drag sends a DOWN, ten MOVEs and
 * an UP across the pager's width, then advances the main looper and steps the scroll by hand, so
 * every assertion reads a settled page.
 */
package com.rensalix.baai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.rensalix.baai.activity.LauncherActivity;
import com.rensalix.baai.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;

public class GuideTest extends AppTest {

    /** Job 2: the guide pages on with each drag, and a drag past its last page opens the home screen. */
    @Test
    public void dragPastLastGuidePageOpensHome() throws Exception {
        LauncherActivity guide = start(LauncherActivity.class, new Intent());
        ViewPager pager = guide.findViewById(R.id.pager);
        // Each leftward drag, from 80% to 10% of the width, moves one page, walking pages 0 to 3,
        // and no other screen may start yet. The guide therefore has four pages.
        for (int page = 1; page <= 3; page++) {
            drag(pager, 0.8f, 0.1f);
            assertEquals(page, pager.getCurrentItem());
            assertNull(next(guide));
        }
        // A fourth drag from the last page has no page to go to. The launcher finishes instead and
        // starts MainActivity.
        drag(pager, 0.8f, 0.1f);
        assertTrue(guide.isFinishing());
        assertEquals(MainActivity.class.getName(), next(guide).getComponent().getClassName());
    }

    /** A drag back before the first page, and a touch that moves less than the slop on the last, stay on the guide. */
    @Test
    public void dragBeforeFirstPageOrTouchOnLastStaysOnGuide() throws Exception {
        LauncherActivity guide = start(LauncherActivity.class, new Intent());
        ViewPager pager = guide.findViewById(R.id.pager);
        // A rightward drag on page 0 has no earlier page and leaves the pager at 0.
        drag(pager, 0.1f, 0.8f);
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(3, false);
        // A move of one hundredth of the width, the below-slop touch, must neither page nor finish
        // on the last page.
        drag(pager, 0.5f, 0.49f);
        assertEquals(3, pager.getCurrentItem());
        assertFalse(guide.isFinishing());
        assertNull(next(guide));
    }

    /** A finger drag across the view, from and to fractions of its width, then the page settles. */
    private static void drag(View view, float from, float to) {
        // x positions are fractions of the laid-out width, so the drag scales with the pager's
        // size; y stays at the vertical middle.
        int w = view.getWidth(), y = view.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, w * from, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Moves are 10 ms apart, each a tenth of the way. From 0.8 to 0.1 on a 1000-pixel
            // width, x goes 730, 660, … down to 100.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    w * (from + (to - from) * i / 10), y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, w * to, y, 0));
        // Advancing the main looper a second lets the work posted after the UP run before the
        // scroll is stepped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No frames are drawn here, so the pager's settling scroll is stepped by hand.
        view.computeScroll();
        view.computeScroll();
    }
}
