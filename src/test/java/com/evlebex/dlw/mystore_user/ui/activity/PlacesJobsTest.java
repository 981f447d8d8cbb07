/*
 * Tests the place screens: the circle list, one circle, the stores of a category, one store, the
 * map, and publishing a circle comment with a picture. Distances depend on the static
 * HomePageFragment1.mLati and mLong, which tests set to AppTest's LATI and LON before building a
 * screen. Fixture data is edited through backend.data() to reach empty, failing or odd cases.
 * detailsAboveTheEmptyNotice checks the layout of a place with no rows, and picture writes a real
 * PNG for the picker to return.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.AppTest;
import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.ui.fragment.HomePageFragment1;
import com.evlebex.dlw.mystore_user.widght.EmptyLayout;
import com.evlebex.dlw.mystore_user.widght.RefreshLayout;
import com.evlebex.dlw.mystore_user.zoomabledrawee.ZoomImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import backend.BackendServer;

public class PlacesJobsTest extends AppTest {



    @Test
    public void circleListShowsNearbyCirclesNearestFirst() throws Exception {
        // The device position is held in static fields, so it is set before the activity is built;
        // a fractional ViewTimes is then put on the first stored circle.
        HomePageFragment1.mLati = LATI;
        HomePageFragment1.mLong = LON;
        backend.data().getJSONArray("circles").getJSONObject(0).put("ViewTimes", 0.35);
        BusinessCircleListActivity circles = Robolectric.buildActivity(BusinessCircleListActivity.class).setup().get();
        ListView list = (ListView) circles.findViewById(R.id.lv);
        // Six circle rows are expected; the first shows 2万 popularity, the second 3500.
        waitUntil("the circles", rows(list, 6));
        String first = texts(list.getChildAt(0));
        assertTrue(first, first.contains("武汉天地") && first.contains("综合商圈") && first.contains("2万人气"));
        String second = texts(list.getChildAt(1));
        assertTrue(second, second.contains("江汉路步行街") && second.contains("3500人气"));
        // Clicking the second row, position 1, opens BusinessCircleActivity for circle id "1".
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent circle = shadowOf(circles).getNextStartedActivity();
        assertEquals(BusinessCircleActivity.class.getName(), circle.getComponent().getClassName());
        assertEquals("1", circle.getStringExtra("id"));
    }

    @Test
    public void aCircleShowsItsDetailsStoresAndEntries() throws Exception {
        HomePageFragment1.mLati = LATI;
        HomePageFragment1.mLong = LON;
        // The circle screen takes its id, position and distance from extras; distant 2198 appears
        // before the address as 2198m.
        Intent intent = new Intent().putExtra("id", "1").putExtra("lati", "30.58").putExtra("lon", "114.288").putExtra("distant", "2198");
        final BusinessCircleActivity circle = Robolectric.buildActivity(BusinessCircleActivity.class, intent).setup().get();
        waitUntil("the circle", shows(circle.getWindow().getDecorView(), R.id.tv_title, "购物商圈"));
        ListView list = (ListView) circle.findViewById(R.id.lv);
        View header = list.getChildAt(0);
        assertEquals("江汉路步行街", text(header, R.id.name));
        assertEquals("2198m 江汉区江汉路", text(header, R.id.address));
        assertEquals("4万人气", text(header, R.id.rq));
        // Header texts are checked once the title has arrived; the store rows are awaited
        // separately.
        waitUntil("its stores", rows(list, 3));

        GridView categories = (GridView) header.findViewById(R.id.gv);
        // The category grid's fifth cell, position 4, opens StoreListActivity with type 1, the
        // same position and the circle's id.
        categories.performItemClick(categories.getChildAt(4), 4, 0);
        Intent bars = shadowOf(circle).getNextStartedActivity();
        assertEquals(StoreListActivity.class.getName(), bars.getComponent().getClassName());
        assertEquals(1, bars.getIntExtra("type", 0));
        assertEquals(4, bars.getIntExtra("position", 0));
        assertEquals("1", bars.getStringExtra("businessId"));

        // The wifi entry opens a sheet whose WebView gets HTML through loadDataWithBaseURL, and
        // the network name from the data must appear in it.
        header.findViewById(R.id.wifi).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertTrue(shadowOf((WebView) sheet.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("JHL-Free"));

        // Tapping the address opens the map with the circle's name, and the comments row opens the
        // circle comments for id 1.
        header.findViewById(R.id.address).performClick();
        Intent map = shadowOf(circle).getNextStartedActivity();
        assertEquals(LocationMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("江汉路步行街", map.getStringExtra("business_name"));
        header.findViewById(R.id.lv_apprise).performClick();
        assertEquals("1", shadowOf(circle).getNextStartedActivity().getStringExtra(BusinessCircleAppraiseActivity.BUINESS_ID));
    }

    @Test
    public void storesOfACategoryTitleAndRetry() throws Exception {
        JSONArray stores = backend.data().getJSONArray("stores");
        // The stores array is kept aside and replaced by an empty one, so the first load finds
        // nothing and the empty layout shows.
        backend.data().put("stores", new JSONArray());
        Intent intent = new Intent().putExtra("type", 2).putExtra("position", 0).putExtra("businessId", "1");
        StoreListActivity list = Robolectric.buildActivity(StoreListActivity.class, intent).setup().get();
        // type 2 with position 0 gives the title 购物 before any data arrives.
        assertEquals("购物", text(list.getWindow().getDecorView(), R.id.tv_title));
        waitFor(500);
        assertTrue(list.findViewById(R.id.empty_layout).isShown());
        backend.data().put("stores", stores);
        // Tapping the empty layout retries; the restored array now yields one store row, whose tap
        // passes storeId 1.
        list.findViewById(R.id.empty_layout).performClick();
        ListView rows = (ListView) list.findViewById(R.id.lv);
        waitUntil("the store", rows(rows, 1));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals("1", shadowOf(list).getNextStartedActivity().getStringExtra("storeId"));
    }

    @Test
    public void aStoreShowsItselfAndOpensPhotosCallsCircleAndMap() throws Exception {
        final StoreDetailActivity store = Robolectric.buildActivity(StoreDetailActivity.class,
                new Intent().putExtra("storeId", "1")).setup().get();
        // Fields arrive with the store answer: the name includes its circle in brackets, the score
        // reads 5分, and one comment is counted.
        waitUntil("the store", shows(store.getWindow().getDecorView(), R.id.name, "江汉百货(江汉路步行街)"));
        View screen = store.getWindow().getDecorView();
        assertEquals("5分", text(screen, R.id.tv_pf1));
        assertEquals("营业时间：09:00-22:00", text(screen, R.id.time));
        assertEquals("用户评价(1)", text(screen, R.id.pjnum));
        waitUntil("its comment", rows((ListView) store.findViewById(R.id.lv), 2));

        // iv opens ZoomImageActivity with both store photos in order, and iv1 with the licence
        // picture alone.
        store.findViewById(R.id.iv).performClick();
        Intent photos = shadowOf(store).getNextStartedActivity();
        assertEquals(ZoomImageActivity.class.getName(), photos.getComponent().getClassName());
        assertArrayEquals(new String[]{"http://web.store-platform.example/Upload/store1.png", "http://web.store-platform.example/Upload/store2.png"},
                photos.getStringArrayExtra("img"));
        store.findViewById(R.id.iv1).performClick();
        assertArrayEquals(new String[]{"http://web.store-platform.example/Upload/license.png"},
                shadowOf(store).getNextStartedActivity().getStringArrayExtra("img"));
        // rl_dh starts ACTION_CALL with a tel: URI; under Robolectric the intent is only recorded,
        // no call is placed.
        store.findViewById(R.id.rl_dh).performClick();
        Intent call = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:02780000001"), call.getData());
        // sssq opens the store's circle, id 1, and rl_address opens the map for store 101.
        store.findViewById(R.id.sssq).performClick();
        assertEquals("1", shadowOf(store).getNextStartedActivity().getStringExtra("id"));
        store.findViewById(R.id.rl_address).performClick();
        Intent map = shadowOf(store).getNextStartedActivity();
        assertEquals("101", map.getStringExtra(LocationMapActivity.ID));
    }

    /** The list's header (the place's details) shows in full, and beside it, not over it, the empty notice. */
    private static void detailsAboveTheEmptyNotice(Activity screen, String what) throws Exception {
        // Waits until the empty layout is shown with STATUS_NO_DATA, not merely shown with some
        // other status.
        final View empty = screen.findViewById(R.id.empty_layout);
        waitUntil(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.isShown() && ((EmptyLayout) empty).getEmptyStatus() == EmptyLayout.STATUS_NO_DATA;
            }
        });
        // Gives the looper time to lay the views out before their screen rectangles are read.
        waitFor(100);
        View header = ((ListView) screen.findViewById(R.id.lv)).getChildAt(0);
        Rect details = new Rect();
        Rect notice = new Rect();
        // getGlobalVisibleRect returns false for a view with no visible part, so both must be at
        // least partly on screen.
        assertTrue(header.getGlobalVisibleRect(details) && empty.getGlobalVisibleRect(notice));
        // Rect.intersects is true only for an overlap with area; on failure the message prints
        // both rectangles.
        assertFalse(details + " under " + notice, Rect.intersects(details, notice));
    }

    @Test
    public void aCircleWithoutStoresAndAStoreWithoutCommentsKeepTheirDetailsInSight() throws Exception {
        HomePageFragment1.mLati = LATI;
        HomePageFragment1.mLong = LON;
        JSONArray stores = backend.data().getJSONArray("stores");
        // With no stores for circle 2, and below no comments for store 2, both screens fall back
        // to the empty notice while showing their details.
        backend.data().put("stores", new JSONArray());
        Intent intent = new Intent().putExtra("id", "2").putExtra("lati", "30.56").putExtra("lon", "114.33").putExtra("distant", "3100");
        BusinessCircleActivity circle = Robolectric.buildActivity(BusinessCircleActivity.class, intent).setup().get();
        // Circle 2's title is a string resource rather than a literal, so it is read from the
        // activity.
        waitUntil("the circle", shows(circle.getWindow().getDecorView(), R.id.tv_title, circle.getString(R.string.ylsq)));
        detailsAboveTheEmptyNotice(circle, "the circle without stores");

        backend.data().put("stores", stores);
        StoreDetailActivity store = Robolectric.buildActivity(StoreDetailActivity.class, new Intent().putExtra("storeId", "2")).setup().get();
        waitUntil("the store", shows(store.getWindow().getDecorView(), R.id.tv_title, "老通城酒吧"));
        detailsAboveTheEmptyNotice(store, "the store without comments");
        TextView title = (TextView) store.findViewById(R.id.tv_title);
        // The store's title text must not share the colour of the title bar behind it, or it could
        // not be read.
        assertNotEquals(title.getCurrentTextColor(), ((ColorDrawable) store.findViewById(R.id.titlebar).getBackground()).getColor());
    }

    @Test
    public void mapNamesTheStoreAndMeasuresTheWayFromTheDevice() throws Exception {
        // TYPE_BUSSINESS_ADDRESS_ID with ID 101 makes the map look up store 101 by its id.
        Intent intent = new Intent().putExtra(LocationMapActivity.TYPE, LocationMapActivity.TYPE_BUSSINESS_ADDRESS_ID)
                .putExtra(LocationMapActivity.ID, "101");
        LocationMapActivity map = Robolectric.buildActivity(LocationMapActivity.class, intent).setup().get();
        waitUntil("the store", shows(map.getWindow().getDecorView(), R.id.storebusname, "江汉百货"));
        assertEquals("江汉区江汉路88号", text(map.getWindow().getDecorView(), R.id.tv2));
        waitUntil("the distance", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The distance arrives after the store, as a number followed by m.
                return text(map.getWindow().getDecorView(), R.id.tv3).endsWith("m");
            }
        });
        float metres = Float.parseFloat(text(map.getWindow().getDecorView(), R.id.tv3).replace("m", ""));
        // The delta of 60 accepts any distance from 2050 to 2170 metres, measured from the device
        // position to the store.
        assertEquals(2110, metres, 60);
        assertTrue(map.findViewById(R.id.tv_other).isShown());
        map.findViewById(R.id.tv_other).performClick();
        // With no map app installed, the outside-navigation button only shows a toast.
        assertEquals("未安装高德或者百度地图软件", ShadowToast.getTextOfLatestToast());

        // A store without Lati must not close the map screen; waitFor lets its load finish first.
        backend.data().getJSONArray("stores").getJSONObject(0).remove("Lati");
        LocationMapActivity unplaced = Robolectric.buildActivity(LocationMapActivity.class, intent).setup().get();
        waitFor(500);
        assertFalse(unplaced.isFinishing());
    }

    @Test
    public void withoutTheServerAStoreAndACircleStayOpenAndSayWhy() throws Exception {
        // With the server stopped every request fails; the store screen shows the network toast
        // and its refresh spinner is stopped.
        BackendServer.stop();
        StoreDetailActivity store = Robolectric.buildActivity(StoreDetailActivity.class,
                new Intent().putExtra("storeId", "1")).setup().get();
        waitUntil("the failed comments", toastIs("网络异常，请稍后重试"));
        assertFalse(((RefreshLayout) store.findViewById(R.id.refeshLayout)).isRefreshing());
        store.findViewById(R.id.rl_dh).performClick();
        store.findViewById(R.id.sssq).performClick();
        store.findViewById(R.id.rl_address).performClick();
        // No store was loaded, so the phone, circle and address taps start nothing and the queue
        // of started intents stays empty.
        assertNull(shadowOf(store).getNextStartedActivity());

        // The toast history is cleared so the circle's own failure toast is the one awaited.
        ShadowToast.reset();
        BusinessCircleActivity circle = Robolectric.buildActivity(BusinessCircleActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        waitUntil("the failed stores", toastIs("网络异常，请稍后重试"));
        ((ListView) circle.findViewById(R.id.lv)).getChildAt(0).findViewById(R.id.address).performClick();
        // The circle header's address tap also starts nothing without loaded data.
        assertNull(shadowOf(circle).getNextStartedActivity());
    }

    @Test
    public void mapOfACircleShowsTheAddressOfItsPosition() throws Exception {
        // A map opened with raw coordinates under the long key shows them as its address, each
        // with six decimals: 30.58 becomes 30.580000.
        Intent intent = new Intent().putExtra("lati", "30.58").putExtra("long", "114.288").putExtra("business_name", "江汉路步行街");
        LocationMapActivity map = Robolectric.buildActivity(LocationMapActivity.class, intent).setup().get();
        waitUntil("the address", shows(map.getWindow().getDecorView(), R.id.tv2, "30.580000,114.288000"));
        // The title comes from the business_name extra.
        assertEquals("江汉路步行街", text(map.getWindow().getDecorView(), R.id.tv_title));
    }

    /**
     * Writes a 40 by 30 solid-colour PNG into the public Pictures directory, creating it if
     * absent, so the picker has a real file; PNG is lossless, so quality 100 has no effect, and
     * try-with-resources closes the stream.
     */
    private static File picture(String name) throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF33AA66);
        File file = new File(pictures, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void publishingACircleCommentWithAPictureReloadsTheComments() throws Exception {
        // Publishing a comment needs a login.
        logIn("13800000001", "123456");
        BusinessCircleAppraiseActivity comments = Robolectric.buildActivity(BusinessCircleAppraiseActivity.class,
                new Intent().putExtra(BusinessCircleAppraiseActivity.BUINESS_ID, "1")).setup().get();
        final ListView list = (ListView) comments.findViewById(R.id.lv);
        waitUntil("the comments", rows(list, 2));
        // The first stored comment carries four pictures, shown as 4张图片.
        assertEquals("4张图片", text(list.getChildAt(0), R.id.tv_num));
        comments.findViewById(R.id.tv_other).performClick();
        Intent open = shadowOf(comments).getNextStartedActivity();
        // The publish screen is built from the intent that tv_other started.
        PublishAppraiseActivity publish = Robolectric.buildActivity(PublishAppraiseActivity.class, open).setup().get();

        // A comment with neither text nor picture is rejected with a toast.
        publish.findViewById(R.id.btn).performClick();
        assertEquals("必须上传图片或文字", ShadowToast.getTextOfLatestToast());
        EditText comment = (EditText) publish.findViewById(R.id.comment);
        StringBuilder longText = new StringBuilder();
        // 160 characters go past the 150 limit: the field keeps 150 and a toast names the limit.
        for (int i = 0; i < 160; i++) {
            longText.append('好');
        }
        comment.setText(longText);
        assertEquals("最多150个字", ShadowToast.getTextOfLatestToast());
        assertEquals(150, comment.getText().length());
        comment.setText("人气很旺");

        // The picture must exist before the picker result is delivered.
        picture("street.png");
        GridView pictures = (GridView) publish.findViewById(R.id.sgv);
        // The first grid cell starts the picker for a result, and pickPicture answers it; waitFor
        // leaves time for the picture to reach the grid.
        pictures.getChildAt(0).findViewById(R.id.iv).performClick();
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        pickPicture(publish, pick);
        waitFor(1500);
        // a second pick replaces the first one's picture
        pictures.getChildAt(1).findViewById(R.id.iv).performClick();
        pickPicture(publish, shadowOf(publish).getNextStartedActivityForResult().intent);
        waitFor(1500);

        // The publish succeeds, the screen finishes with a success toast, and the list reloads
        // from 2 to 3 rows with the new comment on top carrying one picture.
        publish.findViewById(R.id.btn).performClick();
        waitUntil("the comment", finishing(publish));
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        waitUntil("the reloaded comments", rows(list, 3));
        assertEquals("人气很旺", text(list.getChildAt(0), R.id.content));
        assertEquals(1, ((GridView) list.getChildAt(0).findViewById(R.id.gv)).getAdapter().getCount());
    }
}
