/*
 * Exercises the director-card area of MainActivity1 and the card, binding, options, transfer and
 * member screens, both logged out and as two seeded members, against the shared backend. Tests
 * reach fragments through mainTab and page, switch the card's inner pages through the tab helper,
 * and check texts, toasts and started Intents. Some tests edit backend JSON before building a
 * screen so that its first request already sees the change. One login has an active card and sees
 * every page; the other has none, is refused the investment pages, and is the one that binds a
 * card.
 */
package com.evlebex.dlw.mystore_user.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evlebex.dlw.mystore_user.AppTest;
import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.ui.activity.BindingDirectorCardActivity;
import com.evlebex.dlw.mystore_user.ui.activity.BusinessCircleActivity;
import com.evlebex.dlw.mystore_user.ui.activity.InvestmentReportActivity;
import com.evlebex.dlw.mystore_user.ui.activity.LoginActivity;
import com.evlebex.dlw.mystore_user.ui.activity.MainActivity1;
import com.evlebex.dlw.mystore_user.ui.activity.MyDirectorCardActivitty;
import com.evlebex.dlw.mystore_user.ui.activity.NewListActivity;
import com.evlebex.dlw.mystore_user.ui.activity.OnLineTransactActivity;
import com.evlebex.dlw.mystore_user.ui.activity.OptionsSubscribeActivity;
import com.evlebex.dlw.mystore_user.ui.activity.StoreDetailActivity;
import com.evlebex.dlw.mystore_user.ui.activity.TransferActivity;
import com.evlebex.dlw.mystore_user.ui.activity.TransferOptionsActivity;
import com.evlebex.dlw.mystore_user.ui.activity.TransferRecordActivity;
import com.evlebex.dlw.mystore_user.widght.HorizontalListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class DirectorCardJobsTest extends AppTest {


    /**
     * Returns the child at index of the LinearLayout that find gives for the indicator; in these
     * tests index 1 leads to the investment list and index 2 to the investment data page.
     */
    private static View tab(View card, int index) {
        return find(card.findViewById(R.id.magic_indicator), LinearLayout.class).getChildAt(index);
    }

    @Test
    public void cardTabNeedsALoginAndAnActiveCardForItsInvestmentPages() throws Exception {
        MainActivity1 main = mainTab(R.id.dsk);
        View card = page(main, DirectorCardFragment.class);
        assertTrue(card.isShown());
        // logged out: no one's card, the latest price and the options left
        waitUntil("the latest price", shows(card, R.id.money, "￥2.5"));
        assertEquals("10万", text(card, R.id.syme));
        // Earlier started activities are cleared so startedClass sees the one the tab click
        // starts.
        shadowOf(main).clearNextStartedActivities();
        // Logged out, the investment tab shows the login toast and starts LoginActivity, and the
        // open-card button does the same.
        tab(card, 1).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), startedClass(main));
        card.findViewById(R.id.ktdsk).performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(main));

        logIn("13800000002", "654321");
        // This member has no active card, so the data tab is refused with a toast and the pager
        // stays on page 0.
        tab(card, 2).performClick();
        assertEquals("请先开通董事卡", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewPager) card.findViewById(R.id.view_pager)).getCurrentItem());
        // Logged in, the open-card button leads to the card screen instead of the login screen.
        card.findViewById(R.id.ktdsk).performClick();
        assertEquals(MyDirectorCardActivitty.class.getName(), startedClass(main));
        card.findViewById(R.id.srgj).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").startsWith("https://static.meiqia.com/"));
    }

    @Test
    public void latestPriceInTenThousandsKeepsItsFraction() throws Exception {
        // A price of 15000 is divided into units of ten thousand and keeps its fraction: 15000
        // shows as ￥1.5万, not ￥1万.
        backend.data().getJSONObject("options").put("LatestPrice", 15000);
        View card = page(mainTab(R.id.dsk), DirectorCardFragment.class);
        waitUntil("the latest price", shows(card, R.id.money, "￥1.5万"));
    }

    @Test
    public void leavingTheCardTabBeforeItsRepliesKeepsTheAppUp() throws Exception {
        // a price of ten thousand or more is shown with a unit that the card tab looks up
        backend.data().getJSONObject("options").put("LatestPrice", 15000);
        ActivityController<MainActivity1> controller = Robolectric.buildActivity(MainActivity1.class).setup();
        waitFor(500);
        controller.get().findViewById(R.id.dsk).performClick();
        // The activity is torn down right after the tab click while its requests are in flight;
        // the pause lets the replies arrive after destroy, and the test passes if nothing throws.
        controller.pause().stop().destroy();
        waitFor(1000);
    }

    @Test
    public void activeCardShowsItsFiguresAndOpensItsPages() throws Exception {
        logIn("13800000001", "123456");
        MainActivity1 main = mainTab(R.id.dsk);
        View card = page(main, DirectorCardFragment.class);
        waitUntil("the card's value", shows(card, R.id.money, "￥3000.0"));
        assertEquals("+1.5万", text(card, R.id.fh));
        assertEquals("￥368.5", text(card, R.id.syme));
        assertEquals("当前等级：1星董事", text(card, R.id.sf));
        // With an active card the investment tab is not refused, and the pager moves to page 1.
        tab(card, 1).performClick();
        assertEquals(1, ((ViewPager) card.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void bindingACardClosesTheCardScreensAndReloadsTheCard() throws Exception {
        backend.closePlainHttp();
        logIn("13800000002", "654321");
        MyDirectorCardActivitty myCard = Robolectric.buildActivity(MyDirectorCardActivitty.class).setup().get();
        myCard.findViewById(R.id.zxbl).performClick();
        assertEquals(OnLineTransactActivity.class.getName(), startedClass(myCard));
        myCard.findViewById(R.id.bd).performClick();
        assertEquals(BindingDirectorCardActivity.class.getName(), startedClass(myCard));

        // The binding screen is built on its own; validation checks the card number first, then
        // the password, and only then asks the backend, which refuses the wrong password.
        BindingDirectorCardActivity bind = Robolectric.buildActivity(BindingDirectorCardActivity.class).setup().get();
        bind.findViewById(R.id.btn).performClick();
        assertEquals("董事卡卡号不可为空", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_dskkh, "DS10002");
        bind.findViewById(R.id.btn).performClick();
        assertEquals("董事卡密码不可为空", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_XHMM, "000000");
        bind.findViewById(R.id.btn).performClick();
        waitUntil("the refusal", toastIs("卡号或密码错误"));
        type(bind, R.id.et_XHMM, "888888");
        bind.findViewById(R.id.btn).performClick();
        waitUntil("the binding", finishing(bind));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // A successful binding also closes the card screen opened earlier, and the second card's
        // Status becomes "1" in the backend data.
        waitUntil("the card screen to close", finishing(myCard));
        assertEquals("1", backend.data().getJSONArray("cards").getJSONObject(1).getString("Status"));
    }

    @Test
    public void privilegesShowLevelNewsAndEntries() throws Exception {
        logIn("13800000001", "123456");
        MainActivity1 main = mainTab(R.id.dsk);
        final View privileges = page(main, MyPrivilegeFragment.class);
        waitUntil("the level", shows(privileges, R.id.dsjb, "当前等级：1星董事"));
        // Both strips get their adapters from replies, so each adapter is checked for null before
        // its count: 2 events and 1 report.
        waitUntil("the news strips", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                HorizontalListView events = (HorizontalListView) privileges.findViewById(R.id.hlv1);
                HorizontalListView reports = (HorizontalListView) privileges.findViewById(R.id.hlv2);
                return events.getAdapter() != null && events.getAdapter().getCount() == 2
                        && reports.getAdapter() != null && reports.getAdapter().getCount() == 1;
            }
        });
        shadowOf(main).clearNextStartedActivities();
        privileges.findViewById(R.id.dshd_ckqb).performClick();
        Intent all = shadowOf(main).getNextStartedActivity();
        assertEquals(NewListActivity.class.getName(), all.getComponent().getClassName());
        // The intent that opens the full list carries newId "1400" and is reused below to build
        // the news list.
        assertEquals("1400", all.getStringExtra("newId"));
        privileges.findViewById(R.id.srdz).performClick();
        assertEquals("http://web.shop.example/News/Detail/25", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        privileges.findViewById(R.id.tjfx).performClick();
        assertEquals("更多功能，敬请期待", ShadowToast.getTextOfLatestToast());

        NewListActivity news = Robolectric.buildActivity(NewListActivity.class, all).setup().get();
        ListView titles = (ListView) news.findViewById(R.id.lv);
        waitUntil("the titles", rows(titles, 2));
        assertEquals("董事年会报名", text(titles.getChildAt(0), R.id.tv));
        // Times are shown relative to now, such as two days back.
        assertEquals("2天前", text(titles.getChildAt(0), R.id.time));
    }

    @Test
    public void myInvestmentListsStoresFirstAndCirclesOnTheirTab() throws Exception {
        logIn("13800000001", "123456");
        MainActivity1 main = mainTab(R.id.dsk);
        final View card = page(main, DirectorCardFragment.class);
        waitUntil("the card", shows(card, R.id.sf, "当前等级：1星董事"));
        tab(card, 1).performClick();
        // A short pause lets the pager settle on page 1 before its fragment is looked up.
        waitFor(300);
        View investment = page(main, MyInvestmentFragment1.class);
        RecyclerView list = (RecyclerView) investment.findViewById(R.id.rv);
        waitUntil("my stores", recyclerRows(list, 2));
        // After the two rows appear, a further pause and recount check that no later reply adds
        // rows.
        waitFor(500);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("1200", text(investment, R.id.num_zyfe));
        waitUntil("the value", shows(investment, R.id.money, "￥3000.0"));
        list.getChildAt(0).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("1", store.getStringExtra("storeId"));

        // The circle tab reloads the same RecyclerView with one circle row, whose click opens the
        // circle screen.
        investment.findViewById(R.id.rl_wtzdsd).performClick();
        waitUntil("my circles", recyclerRows(list, 1));
        list.getChildAt(0).performClick();
        assertEquals(BusinessCircleActivity.class.getName(), startedClass(main));
        assertEquals(3, ((ListView) investment.findViewById(R.id.slv)).getAdapter().getCount());
        investment.findViewById(R.id.rl_tzbg).performClick();
        assertEquals(InvestmentReportActivity.class.getName(), startedClass(main));
    }

    @Test
    public void buyingMoreOptionsChecksTheCountAndReloadsTheCard() throws Exception {
        logIn("13800000001", "123456");
        OptionsSubscribeActivity buy = Robolectric.buildActivity(OptionsSubscribeActivity.class).setup().get();
        waitUntil("the price", shows(buy.getWindow().getDecorView(), R.id.optionSurplus, "100000份"));
        assertEquals("当前每份价值：2.5", text(buy.getWindow().getDecorView(), R.id.optionPrice));
        buy.findViewById(R.id.btn).performClick();
        assertEquals("期权数量不可为空", ShadowToast.getTextOfLatestToast());
        // The count is checked in order: empty, zero, then more than the 100000 left.
        type(buy, R.id.et_dskkh, "0");
        buy.findViewById(R.id.btn).performClick();
        assertEquals("期权数量不可为0", ShadowToast.getTextOfLatestToast());
        type(buy, R.id.et_dskkh, "100001");
        buy.findViewById(R.id.btn).performClick();
        assertEquals("期权数量不可大于剩余数量", ShadowToast.getTextOfLatestToast());
        type(buy, R.id.et_dskkh, "100");
        // The button text is the count times the unit price: 100 × 2.5 = 250.0.
        assertEquals("￥250.0确认支付", text(buy.getWindow().getDecorView(), R.id.btn));
        buy.findViewById(R.id.btn).performClick();
        waitUntil("the purchase", finishing(buy));
        // The 100 options bought bring the first card's Total to 1300.
        assertEquals(1300, backend.data().getJSONArray("cards").getJSONObject(0).getInt("Total"));
    }

    @Test
    public void transferFindsMembersByNameOrPhone() throws Exception {
        logIn("13800000001", "123456");
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class).setup().get();
        transfer.findViewById(R.id.ss).performClick();
        assertEquals("手机号码不可为空", ShadowToast.getTextOfLatestToast());
        // The search field also takes a name, not only a phone number.
        type(transfer, R.id.et_phonenum, "老王");
        transfer.findViewById(R.id.ss).performClick();
        ListView members = (ListView) transfer.findViewById(R.id.lv);
        waitUntil("the member", rows(members, 1));
        members.performItemClick(members.getChildAt(0), 0, 0);
        Intent chosen = shadowOf(transfer).getNextStartedActivity();
        assertEquals(TransferOptionsActivity.class.getName(), chosen.getComponent().getClassName());
        // The chosen row's JSON is passed on as jsonString.
        assertEquals("13800000003", new JSONObject(chosen.getStringExtra("jsonString")).getString("Name"));
        transfer.findViewById(R.id.tv_other).performClick();
        assertEquals(TransferRecordActivity.class.getName(), startedClass(transfer));
    }

    @Test
    public void investmentDataShowsTheSummaryAndLoadsTheNextPage() throws Exception {
        // Nine copies of the first three entries make 12; copying through toString gives each copy
        // its own object.
        JSONArray rows = backend.data().getJSONArray("storeInvestments");
        for (int i = 0; i < 9; i++) {
            rows.put(new JSONObject(rows.getJSONObject(i % 3).toString()));
        }
        for (int i = 0; i < rows.length(); i++) {
            // With Quota 500 on each of the 12 entries, the summary total is 12 × 500 = 6000.
            rows.getJSONObject(i).put("Quota", 500);
        }
        logIn("13800000001", "123456");
        MainActivity1 main = mainTab(R.id.dsk);
        final View card = page(main, DirectorCardFragment.class);
        waitUntil("the card", shows(card, R.id.sf, "当前等级：1星董事"));
        tab(card, 2).performClick();
        waitFor(300);
        View data = page(main, InvestmentDataFragment.class);
        waitUntil("the summary", shows(data, R.id.num_dskrs, "1"));
        assertEquals("12", text(data, R.id.num_ztzq));
        assertEquals("6000", text(data, R.id.num_rzze));
        assertEquals("元", text(data, R.id.dw));
        RecyclerView list = (RecyclerView) data.findViewById(R.id.rv);
        waitUntil("the first page", recyclerRows(list, 10));
        // Scrolling far past the end reaches the last row, which starts the second page load: 10
        // rows then 12.
        list.scrollBy(0, 10000);
        waitUntil("the second page", recyclerRows(list, 12));
    }

    @Test
    public void mineTabShowsTheMemberAndOpensItsEntries() throws Exception {
        backend.closePlainHttp();
        logIn("13800000001", "123456");
        MainActivity1 main = mainTab(R.id.wd);
        View mine = page(main, MyFragment.class);
        waitUntil("the member", shows(mine, R.id.account, "小明"));
        waitUntil("the balance and state", shows(mine, R.id.tv_smrz, "已认证"));
        assertEquals("1280.5", text(mine, R.id.money));
        assertEquals("当前版本：1.0.0", text(mine, R.id.version));
        assertEquals(R.drawable.ico_zshy, icon(mine, R.id.hyzt));
        // Earlier started activities are cleared so the next one is the share-centre page.
        shadowOf(main).clearNextStartedActivities();
        mine.findViewById(R.id.fxszx).performClick();
        assertEquals("http://web.shop.example/MemberWeb/ShareCenter?userId=1", shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        // The nickname is changed in the backend first, so the reload started by the message with
        // code 16 must show the new name.
        backend.data().getJSONArray("members").getJSONObject(0).put("Nickname", "明明");
        com.evlebex.dlw.mystore_user.Util.MessageManager.getInstance().sendMessage(16, new Object());
        waitUntil("the refreshed member", shows(mine, R.id.account, "明明"));
    }
}
