/*
 * Drives the search, announcement, mall and good-detail screens under Robolectric against the
 * local backend, whose JSON data the tests edit in place between actions. Each test builds an
 * activity, fires UI events, waits on a condition over list rows, toasts or views, and then checks
 * the rows shown and the Intent started next. Backend edits always come before the action that
 * reloads, because a screen only sees them through a new request. The paging tests stop and
 * restart the backend to make one request fail, then check that the same gesture succeeds once the
 * server is back.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.AppTest;
import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.widght.RefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.BackendServer;


public class SearchNewsMallTest extends AppTest {


    @Test
    public void searchListsMatchingCirclesAndStores() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText key = (EditText) search.findViewById(R.id.searchEt);
        // The first search runs with the field still empty, so the only expected effect is the
        // toast and no list is checked yet.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索内容不可为空", ShadowToast.getTextOfLatestToast());
        key.requestFocus();
        // The shadow activity is told its focused view explicitly, so code that asks the activity
        // for its current focus gets the search field.
        shadowOf(search).setCurrentFocus(key);
        key.setText("江汉");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = (ListView) search.findViewById(R.id.lv);
        // The query matches one circle and one store; the icon checks below tell the two row types
        // apart.
        waitUntil("the results", rows(list, 2));
        assertEquals("江汉路步行街", text(list.getChildAt(0), R.id.name));
        assertEquals(R.drawable.ico_fjsq, icon(list.getChildAt(0), R.id.iv));
        assertEquals(R.drawable.ico_fjsj, icon(list.getChildAt(1), R.id.iv));

        // The row type decides the target: row 0 opens the circle screen with extra "id", row 1
        // the store screen with extra "storeId".
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent circle = shadowOf(search).getNextStartedActivity();
        assertEquals(BusinessCircleActivity.class.getName(), circle.getComponent().getClassName());
        assertEquals("1", circle.getStringExtra("id"));
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent store = shadowOf(search).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("1", store.getStringExtra("storeId"));

        // a row that showed an entry without an address shows the next entry's address
        JSONObject street = backend.data().getJSONArray("circles").getJSONObject(0);
        // Blanking the first circle's Address in the backend data takes effect on the next search
        // with the same query, so no new text is typed.
        street.put("Address", "");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the circle without address", addressShown(list, false));
        // Restoring the address and searching again reuses the row that just hid its address,
        // which is the case the comment above describes.
        street.put("Address", "江汉区江汉路");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the circle with its address", addressShown(list, true));
        // Cancel must finish the search activity rather than only clear the field.
        search.findViewById(R.id.cancel).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void announcementsListTitlesAndReloadFromTheEmptyView() throws Exception {
        // The seeded array is kept so it can be put back after the empty first load.
        JSONArray news = backend.data().getJSONArray("news");
        backend.data().put("news", new JSONArray());
        NewestActivity newest = Robolectric.buildActivity(NewestActivity.class).setup().get();
        final ListView list = (ListView) newest.findViewById(R.id.lv);
        // With no rows to wait for, a fixed pause lets the empty reply arrive before the empty
        // layout is checked.
        waitFor(500);
        assertTrue(newest.findViewById(R.id.empty_layout).isShown());

        backend.data().put("news", news);
        // Clicking the empty layout is the only reload here; it finds the three restored
        // announcements.
        newest.findViewById(R.id.empty_layout).performClick();
        waitUntil("the titles", rows(list, 3));
        assertEquals("商城春季促销开始", text(list.getChildAt(0), R.id.tv_title));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("http://web.shop.example/News/Detail/1", shadowOf(newest).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void announcementsLoadPageTwoWhenAFullFirstPagePullsUp() throws Exception {
        // Ten more announcements join the three seeded ones: 13 in all, which loads as a page of
        // 10 and then a page of 3.
        addAnnouncements(backend);
        NewestActivity newest = Robolectric.buildActivity(NewestActivity.class).setup().get();
        ListView list = (ListView) newest.findViewById(R.id.lv);
        waitUntil("the first page", rows(list, 10));
        waitFor(100);
        pullUp(newest.findViewById(R.id.refeshLayout));
        waitUntil("the second page", rows(list, 13));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void announcementsReopenPagingOnRefreshAndRetryAFailedPage() throws Exception {
        NewestActivity newest = Robolectric.buildActivity(NewestActivity.class).setup().get();
        ListView list = (ListView) newest.findViewById(R.id.lv);
        RefreshLayout refresh = (RefreshLayout) newest.findViewById(R.id.refeshLayout);
        // Only the three seeded announcements exist at first, fewer than a full page of 10.
        waitUntil("the short first page", rows(list, 3));
        addAnnouncements(backend);
        // Refreshing after the ten are added reloads page one as a full 10, so a following pull-up
        // has a second page to fetch.
        pullDown(refresh);
        waitUntil("the full first page", rows(list, 10));
        waitFor(100);

        // With the server stopped, the page-two request fails and the network-error toast is the
        // only sign.
        BackendServer.stop();
        pullUp(refresh);
        waitUntil("the failed page", toastIs("网络异常，请稍后重试"));
        // The restarted server is assigned to backend and given the ten extra announcements again,
        // so the retried page-two request finds 13 entries.
        backend = BackendServer.start();
        addAnnouncements(backend);
        pullUp(refresh);
        waitUntil("the second page", rows(list, 13));

        BackendServer.stop();
        // A refresh against the stopped server passes as soon as the refresh indicator stops; no
        // rows or toast are checked.
        pullDown(refresh);
        waitUntil("the failed refresh", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !refresh.isRefreshing();
            }
        });
    }

    /**
     * Builds a condition on the first row's address view: its visibility must equal shown, and
     * only when shown must its text be the restored address.
     */
    private static Callable<Boolean> addressShown(final ListView list, final boolean shown) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView address = (TextView) list.getChildAt(0).findViewById(R.id.address);
                return address.isShown() == shown && (!shown || "江汉区江汉路".equals(address.getText().toString()));
            }
        };
    }

    /**
     * Appends ten entries with ids 10 to 19 and category 14, each dated i days back; for i = 10
     * the time is now minus 864,000,000 ms, and the L suffix makes the product a long.
     */
    private static void addAnnouncements(BackendServer backend) throws Exception {
        JSONArray news = backend.data().getJSONArray("news");
        for (int i = 10; i < 20; i++) {
            news.put(new JSONObject().put("Id", "" + i).put("Category", "14").put("Title", "公告" + i)
                    .put("Time", System.currentTimeMillis() - i * 86400000L));
        }
    }

    @Test
    public void mallSortsGoodsByTheTappedTab() throws Exception {
        final BusinessCityActivity mall = Robolectric.buildActivity(BusinessCityActivity.class).setup().get();
        ListView list = (ListView) mall.findViewById(R.id.lv);
        // Goods are laid out two to a row, so the row count is half the goods count, rounded up.
        waitUntil("the goods, two a row", rows(list, 4));
        // The second tab sorts by sales and turns its label to the highlight colour.
        mall.findViewById(R.id.ll2).performClick();
        waitUntil("best sellers first", firstRowShows(list, R.id.name, "大米5kg"));
        assertEquals(Color.parseColor("#F94C48"), ((TextView) mall.findViewById(R.id.tv2)).getCurrentTextColor());
        // Tapping the price tab once sorts ascending and a second tap sorts descending, with the
        // sort icon switching between the two drawables.
        mall.findViewById(R.id.ll3).performClick();
        waitUntil("cheapest first", firstRowShows(list, R.id.name, "洗衣液"));
        assertEquals(R.drawable.bym8, icon(mall.getWindow().getDecorView(), R.id.iv));
        mall.findViewById(R.id.ll3).performClick();
        waitUntil("dearest first", firstRowShows(list, R.id.name, "电饭煲"));
        assertEquals(R.drawable.bym9, icon(mall.getWindow().getDecorView(), R.id.iv));

        // Each list row holds a GridView of goods; after the descending-price sort its first item
        // is the good with id 8.
        android.widget.GridView row = (android.widget.GridView) list.getChildAt(0).findViewById(R.id.gd_sc);
        row.performItemClick(row.getChildAt(0), 0, 0);
        Intent good = shadowOf(mall).getNextStartedActivity();
        assertEquals(GoodDetailActivity.class.getName(), good.getComponent().getClassName());
        assertEquals("8", good.getStringExtra("goodId"));
    }


    @Test
    public void aGoodIsBoughtInTheChosenQuantityOnceLoggedIn() throws Exception {
        Intent intent = new Intent().putExtra("goodId", "1");
        final GoodDetailActivity good = Robolectric.buildActivity(GoodDetailActivity.class, intent).setup().get();
        waitUntil("the good", shows(good.getWindow().getDecorView(), R.id.name, "保温杯"));
        assertEquals("已售320", text(good.getWindow().getDecorView(), R.id.num));
        // Minus at quantity 1 leaves it at 1; two plus taps then give 3.
        good.findViewById(R.id.tv_jian).performClick();
        assertEquals("1", text(good.getWindow().getDecorView(), R.id.tv_num));
        good.findViewById(R.id.tv_jia).performClick();
        good.findViewById(R.id.tv_jia).performClick();
        assertEquals("3", text(good.getWindow().getDecorView(), R.id.tv_num));
        // Buying while logged out shows the login toast and starts LoginActivity instead of the
        // order screen.
        good.findViewById(R.id.btn_buy).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), startedClass(good));

        logIn("13800000001", "123456");
        good.findViewById(R.id.btn_buy).performClick();
        Intent order = shadowOf(good).getNextStartedActivity();
        assertEquals(EnsureOrderActivity.class.getName(), order.getComponent().getClassName());
        // The order screen receives the good as JSON, with the chosen quantity under BuyNum.
        JSONObject bought = new JSONObject(order.getStringExtra("goodJson"));
        assertEquals(3, bought.getInt("BuyNum"));
        assertEquals("保温杯", bought.getString("Name"));
    }
}
