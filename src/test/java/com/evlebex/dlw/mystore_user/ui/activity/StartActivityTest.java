/*
 * Drives the splash screen through both of its exits, each built with Robolectric and polled with
 * AppTest's waitUntil. With adverts present, the label counts down, and a tap on it starts
 * MainActivity1 and finishes the splash. With the advert list emptied first, a timer alone does
 * this and the label stays hidden.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.evlebex.dlw.mystore_user.AppTest;
import com.evlebex.dlw.mystore_user.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class StartActivityTest extends AppTest {

    @Test
    public void advertCountsDownAndATapSkipsToTheMainScreen() throws Exception {
        final StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The first poll gets a longer limit because the label appears only after the advert
        // loads; the second poll waits for the countdown to step from 3 to 2.
        waitUntil("the countdown to start", labelShows(splash, "3秒 跳过"), 15000);
        waitUntil("the countdown to go on", labelShows(splash, "2秒 跳过"));
        splash.findViewById(R.id.tv).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity1.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutAdvertTheFallbackTimerOpensTheMainScreen() throws Exception {
        // This is emptied before the activity is built, so its first load already finds no
        // adverts.
        backend.data().put("adverts", new JSONArray());
        final StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitUntil("the main screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.isFinishing();
            }
        }, 15000);
        assertEquals(MainActivity1.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, splash.findViewById(R.id.tv).getVisibility());
    }

    /**
     * Passes only when the label is visible and its text matches exactly, so a hidden label still
     * holding old text does not count.
     */
    private static Callable<Boolean> labelShows(final StartActivity splash, final String label) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View tv = splash.findViewById(R.id.tv);
                return tv.getVisibility() == View.VISIBLE && label.equals(text(splash.getWindow().getDecorView(), R.id.tv));
            }
        };
    }
}
