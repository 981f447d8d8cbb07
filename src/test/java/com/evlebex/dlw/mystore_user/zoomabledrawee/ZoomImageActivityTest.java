/*
 * Checks that the zoom viewer shows one pager page per image URL in the "img" extra, opens on the
 * page given by "index", and closes when a page is tapped. It runs on RobolectricTestRunner
 * directly rather than AppTest, so no login or backend data is involved.
 */
package com.evlebex.dlw.mystore_user.zoomabledrawee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.evlebex.dlw.mystore_user.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoomImageActivityTest {

    @Test
    public void showsOnePagePerPictureStartingAtIndexAndTapCloses() {
        // Index 2 is the last of the three pictures, so the pager must open on its final page.
        Intent intent = new Intent().putExtra("img", new String[]{"http://a/1.png", "http://a/2.png", "http://a/3.png"})
                .putExtra("index", 2);
        ZoomImageActivity activity = Robolectric.buildActivity(ZoomImageActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        // Switches to page 0 before the tap, showing that closing does not depend on the starting
        // page.
        pager.setCurrentItem(0);
        pager.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }
}
