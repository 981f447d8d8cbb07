/*
 * Checks the home tab of MainActivity1 against the backend data. It covers the header's circles,
 * adverts, mall grid, announcement ticker, platform and wallet figures, and the nearby-stores list
 * below the header. Most checks tap a view and read the next started intent, so queued intents
 * from loading are cleared first. Separate tests cover an empty ticker, paging at the list end,
 * the logged-in wallet, and location only after permission is granted.
 */
package com.evlebex.dlw.mystore_user.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evlebex.dlw.mystore_user.AppTest;
import com.evlebex.dlw.mystore_user.Config.Constants;
import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.ui.activity.BusinessCircleActivity;
import com.evlebex.dlw.mystore_user.ui.activity.BusinessCircleListActivity;
import com.evlebex.dlw.mystore_user.ui.activity.BusinessCityActivity;
import com.evlebex.dlw.mystore_user.ui.activity.FinancialRecordActivity1;
import com.evlebex.dlw.mystore_user.ui.activity.LoginActivity;
import com.evlebex.dlw.mystore_user.ui.activity.MainActivity1;
import com.evlebex.dlw.mystore_user.ui.activity.NewestActivity;
import com.evlebex.dlw.mystore_user.ui.activity.SearchActivity;
import com.evlebex.dlw.mystore_user.ui.activity.StoreDetailActivity;
import com.evlebex.dlw.mystore_user.ui.activity.WebviewActivity;
import com.evlebex.dlw.mystore_user.widght.PageGuide;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

public class HomePageFragment1Test extends AppTest {

    /** The home header's five nearby circles; the header is looked up each time, as a granted permission rebuilds it. */
    private static Callable<Boolean> circlesShown(final MainActivity1 main) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The header sits at list position 0 and is fetched again on every poll. The
                // result is delegated to recyclerRows, which expects five circles.
                return recyclerRows((RecyclerView) ((ListView) main.findViewById(R.id.lv)).getChildAt(0)
                        .findViewById(R.id.id_recyclerview_horizontal), 5).call();
            }
        };
    }


    /**
     * Returns the intent started by the click. It relies on earlier queued intents having been
     * cleared or consumed, or it would return a stale one.
     */
    private static Intent tap(MainActivity1 main, View header, int id) {
        header.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeTabFillsFromTheStandInAndOpensWhatIsTapped() throws Exception {
        final MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.lv);
        final View header = list.getChildAt(0);
        waitUntil("the nearby circles", circlesShown(main));
        waitUntil("the nearby stores", rows(list, 11));
        waitUntil("the adverts and the mall", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((PageGuide) header.findViewById(R.id.pageguide)).getChildCount() == 3
                        && ((GridView) header.findViewById(R.id.gd_sc)).getCount() == 6;
            }
        });
        assertTrue(texts(main.findViewById(R.id.flipper)).contains("商城春季促销开始"));
        // logged out, the platform's figures: returns 1.25 + 1.1 + 0.95 + 0.6 of a pool of 50000
        waitUntil("the platform figures", shows(header, R.id.mmhf, "49996.1元"));
        assertEquals("3.9元", text(header, R.id.wyvb));
        final ViewFlipper ticker = (ViewFlipper) main.findViewById(R.id.flipper);
        waitUntil("the next announcement", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ticker.getDisplayedChild() == 1;
            }
        });
        String shown = texts(header);
        // The circle's distance is shown with an "m" unit here, while the intent below carries the
        // bare 1487.
        assertTrue(shown, shown.contains("武汉天地") && shown.contains("江岸区中山大道 1487m") && shown.contains("综合商圈"));
        shadowOf(main).clearNextStartedActivities();
        ticker.getCurrentView().performClick();
        assertEquals("http://web.store.example/News/Detail/2", shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        RecyclerView circles = (RecyclerView) header.findViewById(R.id.id_recyclerview_horizontal);
        TextView popularity = (TextView) circles.getChildAt(0).findViewById(R.id.rq);
        // The popularity label must be at least one text line tall plus its padding, so its text
        // is not clipped.
        assertTrue(popularity.getHeight() >= popularity.getLineHeight() + popularity.getPaddingTop() + popularity.getPaddingBottom());
        circles.getChildAt(0).findViewById(R.id.itemview).performClick();
        Intent circle = shadowOf(main).getNextStartedActivity();
        assertEquals(BusinessCircleActivity.class.getName(), circle.getComponent().getClassName());
        assertEquals("4", circle.getStringExtra("id"));
        assertEquals("1487", circle.getStringExtra("distant"));

        // Position 1 is the first store below the header row.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("8", store.getStringExtra("storeId"));

        // While logged out, the wallet, orders and view-more entries all lead to LoginActivity.
        // The others open web pages or lists without a login.
        assertEquals(LoginActivity.class.getName(), tap(main, header, R.id.qb).getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), tap(main, header, R.id.wddd).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), tap(main, header, R.id.ckgd).getComponent().getClassName());
        assertEquals("http://web.store.example/News/Index", tap(main, header, R.id.bzzx).getStringExtra("url"));
        assertTrue(tap(main, header, R.id.zxkf).getStringExtra("url").startsWith("https://static.meiqia.com/"));
        assertEquals(BusinessCircleListActivity.class.getName(), tap(main, header, R.id.ckqb).getComponent().getClassName());
        assertEquals("http://web.store.example/News/Detail/20", tap(main, header, R.id.zxhd).getStringExtra("url"));
        assertEquals(BusinessCityActivity.class.getName(), tap(main, header, R.id.ckqbsc).getComponent().getClassName());
        // These two views live outside the list header, so they are found from the window's decor
        // view.
        assertEquals(SearchActivity.class.getName(), tap(main, main.getWindow().getDecorView(), R.id.search).getComponent().getClassName());
        assertEquals(NewestActivity.class.getName(), tap(main, main.getWindow().getDecorView(), R.id.ll_zxgg).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void withoutAnnouncementsTheHomeTabStaysOpen() throws Exception {
        backend.data().put("news", new JSONArray());
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        waitUntil("the nearby stores", rows((ListView) main.findViewById(R.id.lv), 11));
        // Advances the main looper ten seconds with no announcements, so any ticker timer has
        // fired. The activity must still be open and the flipper empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(main.isFinishing());
        assertEquals(0, ((ViewFlipper) main.findViewById(R.id.flipper)).getChildCount());
    }

    @Test
    public void loggedInTheWalletButtonAndFiguresFollowTheMember() throws Exception {
        logIn("13800000001", "123456");
        final MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        final View header = ((ListView) main.findViewById(R.id.lv)).getChildAt(0);
        waitUntil("the wallet figures", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // yesterday: orders 120 + 80 + 66, returns 1.25 + 0.6 shared by two members
                return "266.00元".equals(text(header, R.id.dlzxf)) && "2人".equals(text(header, R.id.zrzfh));
            }
        });
        assertEquals("1.85元", text(header, R.id.wdbb));
        shadowOf(main).clearNextStartedActivities();
        // Once logged in, the same wallet button opens the financial record screen instead of the
        // login.
        assertEquals(FinancialRecordActivity1.class.getName(), tap(main, header, R.id.qb).getComponent().getClassName());
    }

    @Test
    public void storesLoadTheNextPageAtTheEndOfTheList() throws Exception {
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.lv);
        waitUntil("the first page", rows(list, 11));
        // Selecting the last row reaches the list's end, which loads two more rows.
        list.setSelection(list.getAdapter().getCount() - 1);
        waitUntil("the second page", rows(list, 13));
    }

    @Test
    public void locatesOnceTheLocationPermissionIsGranted() throws Exception {
        // Denied permissions make the activity ask for them. Location is the first permission
        // requested, and no circles load in the meantime.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Constants.permArray);
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked[0]);
        waitFor(500);
        RecyclerView circles = (RecyclerView) ((ListView) main.findViewById(R.id.lv)).getChildAt(0)
                .findViewById(R.id.id_recyclerview_horizontal);
        assertEquals(null, circles.getAdapter());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constants.permArray);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The result is delivered by hand with the recorded request code and an all-granted array
        // of the same length. Granting in the shadow alone does not call the activity back.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked, granted);
        waitUntil("the nearby circles", circlesShown(main));
    }
}
