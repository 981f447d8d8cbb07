package com.evlebex.dlw.mystore_user.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapNavigationUtilTest {

    @Test
    public void withNoMapAppInstalledOnlyToasts() {
        Application app = RuntimeEnvironment.getApplication();
        MapNavigationUtil.navigation(app, "商圈", "30.5", "114.3");
        assertEquals("未安装高德或者百度地图软件", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
