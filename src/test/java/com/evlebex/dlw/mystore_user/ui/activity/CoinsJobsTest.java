/*
 * Tests the wallet, V-coin tab, trade hall, my trades and listing screens against the test
 * backend's seed data. Each test logs in with logIn, builds screens with Robolectric and polls
 * with waitUntil, because replies arrive on the main looper. Some tests edit backend.data() before
 * or while a screen is open, then force a reload, through message 28 or a pause and resume, to see
 * the change. Several read or change seed entries by index or member, so they depend on the seed
 * order and values.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.AppTest;
import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.ui.fragment.FinancialDetailFragment;
import com.evlebex.dlw.mystore_user.ui.fragment.VcoinFragment;
import com.evlebex.dlw.mystore_user.widght.RecyclerViewUpRefresh.RecyclerViewUpRefresh;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.BackendServer;

public class CoinsJobsTest extends AppTest {

    /** The index-th title of the screen's tab row. */
    static View tabTitle(View root, int index) {
        // The titles are the children of the first LinearLayout found depth first inside
        // magic_indicator, with index 0 on the left.
        LinearLayout titles = find(root.findViewById(R.id.magic_indicator), LinearLayout.class);
        return titles.getChildAt(index);
    }


    /**
     * Member 2 has a balance of 88.0 and one +88 record. The pager holds three pages, with
     * recharge at index 1 and withdraw at index 2.
     */
    @Test
    public void walletShowsBalanceRecordsAndGuardsTheWithdrawTab() throws Exception {
        logIn("13800000002", "654321");
        FinancialRecordActivity1 wallet = Robolectric.buildActivity(FinancialRecordActivity1.class).setup().get();
        View screen = wallet.getWindow().getDecorView();
        waitUntil("the balance", shows(screen, R.id.money, "88.0"));
        assertEquals("0.0", text(screen, R.id.fxsy));
        ViewPager pager = (ViewPager) wallet.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("充值", ((TextView) tabTitle(screen, 1)).getText().toString());
        ListView records = (ListView) page(wallet, FinancialDetailFragment.class).findViewById(R.id.lv);
        waitUntil("the records", rows(records, 1));
        assertEquals("+88", text(records.getChildAt(0), R.id.tv_num));
        // Record times are shown as yyyy-MM-dd HH:mm:ss.
        assertTrue(text(records.getChildAt(0), R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        tabTitle(screen, 1).performClick();
        assertEquals(1, pager.getCurrentItem());
        tabTitle(screen, 2).performClick();
        // Member 2 is not verified, so the withdraw tab keeps the pager on page 1 and shows a
        // dialog. Its positive button starts RealNameAuthenticationActivity.
        assertEquals(1, pager.getCurrentItem());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(100);
        assertEquals(RealNameAuthenticationActivity.class.getName(), startedClass(wallet));
    }

    @Test
    public void withdrawFromTheVerifiedAccountLowersTheBalance() throws Exception {
        backend.closePlainHttp();
        logIn("13800000001", "123456");
        FinancialRecordActivity1 wallet = Robolectric.buildActivity(FinancialRecordActivity1.class).setup().get();
        final View screen = wallet.getWindow().getDecorView();
        // Member 1's verified bank name is filled and locked. The test waits for this before using
        // the withdraw form.
        waitUntil("the verified account", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                EditText bank = (EditText) screen.findViewById(R.id.bankname);
                return "工商银行".equals(bank.getText().toString()) && !bank.isEnabled();
            }
        });
        waitUntil("the balance", shows(screen, R.id.money, "1280.5"));
        tabTitle(screen, 2).performClick();
        assertEquals(2, ((ViewPager) wallet.findViewById(R.id.view_pager)).getCurrentItem());
        EditText amount = (EditText) wallet.findViewById(R.id.dqye);
        // The hint shows the full withdrawable balance, 1280.5.
        assertEquals("可提现金额：1280.5", amount.getHint().toString());
        wallet.findViewById(R.id.qrcz).performClick();
        assertEquals("提现金额不可为空", ShadowToast.getTextOfLatestToast());
        amount.setText("2000");
        wallet.findViewById(R.id.qrcz).performClick();
        // An empty amount is refused at once, but an amount above the balance is refused by the
        // server, so this toast is awaited.
        waitUntil("the refusal", toastIs("提现金额超出可提现余额"));
        amount.setText("280.5");
        wallet.findViewById(R.id.qrcz).performClick();
        waitUntil("the withdrawal", finishing(wallet));
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        // 1280.5 − 280.5 = 1000.0 is left on the backend, with 0.001 allowed for double rounding.
        assertEquals(1000.0, backend.data().getJSONArray("members").getJSONObject(0).getDouble("Balance"), 0.001);
    }

    @Test
    public void withdrawNeedsAVerifiedAccount() throws Exception {
        logIn("13800000002", "654321");
        FinancialRecordActivity1 wallet = Robolectric.buildActivity(FinancialRecordActivity1.class).setup().get();
        waitFor(500);
        ((EditText) wallet.findViewById(R.id.dqye)).setText("10");
        wallet.findViewById(R.id.qrcz).performClick();
        // An unverified member is stopped on the client before any request, so the toast is
        // checked without waiting.
        assertEquals("实名认证未通过，无法提现", ShadowToast.getTextOfLatestToast());
    }



    @Test
    public void coinTabShowsTheFiguresRecordsAndRedPackets() throws Exception {
        final MainActivity1 main = logInAndOpenCoinTab("13800000001", "123456");
        final View screen = page(main, VcoinFragment.class);
        // The zxf text arrives in the same reply as the other figures, so once it shows, money,
        // chances and people can be asserted directly.
        waitUntil("the figures", shows(screen, R.id.zxf, "再消费95.00元可获得1个V币"));
        assertEquals("1.85", text(screen, R.id.money));
        assertEquals("2次", text(screen, R.id.xtzwb));
        assertEquals("2人", text(screen, R.id.xtyfze));
        final RecyclerViewUpRefresh returns = (RecyclerViewUpRefresh) screen.findViewById(R.id.rv);
        waitUntil("the daily returns", recyclerRows(returns, 3));

        // Member 1 has red-packet chances, so dkhb opens a dialog whose own dkhb button starts
        // OpenHongBaoActivity.
        screen.findViewById(R.id.dkhb).performClick();
        Dialog packet = ShadowDialog.getLatestDialog();
        assertTrue(packet.isShowing());
        packet.findViewById(R.id.dkhb).performClick();
        assertEquals(OpenHongBaoActivity.class.getName(), startedClass(main));
        screen.findViewById(R.id.xxsm).performClick();
        // xxsm opens the rules page in the web view, at the same address the tip uses for members
        // without chances.
        assertEquals("http://web.app.example/News/Detail/16", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        screen.findViewById(R.id.maimai).performClick();
        assertEquals(VCoinMangerHallActivity.class.getName(), startedClass(main));
    }

    /**
     * The seed has 3 returns, fewer than a page of 10, so paging stops. After 10 more are added
     * and message 28 reloads, the full first page must reopen paging. With the backend stopped,
     * the next page fails with a network toast. After restarting and refilling, scrolling away and
     * back retries the page: 13 returns give 10 on page one plus 3 more.
     */
    @Test
    public void dailyReturnsReopenPagingOnReloadAndRetryAFailedPage() throws Exception {
        MainActivity1 main = logInAndOpenCoinTab("13800000001", "123456");
        RecyclerViewUpRefresh returns = (RecyclerViewUpRefresh) page(main, VcoinFragment.class).findViewById(R.id.rv);
        waitUntil("the short first page", recyclerRows(returns, 3));
        addReturns(backend);
        MessageManager.getInstance().sendMessage(28, null);
        waitUntil("the full first page", recyclerRows(returns, 10));

        BackendServer.stop();
        returns.scrollBy(0, 10000);
        waitUntil("the failed page", toastIs("网络异常，请稍后重试"));
        backend = BackendServer.start();
        // The restarted backend gets the ten extra returns again, so the retried second page has
        // the three rows beyond the first ten.
        addReturns(backend);
        returns.scrollBy(0, -10000);
        returns.scrollBy(0, 10000);
        waitUntil("the second page", recyclerRows(returns, 13));
    }

    /**
     * Adds ten returns of 0.5 for user 1, dated 10 to 19 days back (86400000 ms is one day).
     */
    private static void addReturns(BackendServer backend) throws Exception {
        for (int i = 0; i < 10; i++) {
            backend.data().getJSONArray("returns").put(new JSONObject().put("UserId", "1").put("Quota", 0.5)
                    .put("Time", System.currentTimeMillis() - (10 + i) * 86400000L));
        }
    }

    /**
     * With the first return's Quota at 20000, dw shows 万. After it drops to 1.25 and message 28
     * reloads, dw empties while money stays 1.85.
     */
    @Test
    public void yesterdaysReturnsDropTheTenThousandUnitWhenTheyFall() throws Exception {
        JSONObject yesterday = backend.data().getJSONArray("returns").getJSONObject(0).put("Quota", 20000);
        MainActivity1 main = logInAndOpenCoinTab("13800000001", "123456");
        View screen = page(main, VcoinFragment.class);
        waitUntil("the figures in ten thousands", shows(screen, R.id.dw, "万"));
        yesterday.put("Quota", 1.25);
        MessageManager.getInstance().sendMessage(28, null);
        waitUntil("the figures in yuan", shows(screen, R.id.dw, ""));
        assertEquals("1.85", text(screen, R.id.money));
    }

    /**
     * Member 2 has no chances ("0次"), so dkhb shows a tip instead. Its hdhb button opens the same
     * rules page as xxsm.
     */
    @Test
    public void withoutRedPacketsTheTipOpensTheRules() throws Exception {
        final MainActivity1 main = logInAndOpenCoinTab("13800000002", "654321");
        final View screen = page(main, VcoinFragment.class);
        waitUntil("the figures", shows(screen, R.id.xtzwb, "0次"));
        screen.findViewById(R.id.dkhb).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.hdhb).performClick();
        assertEquals("http://web.app.example/News/Detail/16", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
    }

    private static MainActivity1 logInAndOpenCoinTab(String name, String password) throws Exception {
        logIn(name, password);
        // mainTab dismisses any dialog the main screen shows at start, then taps the vjb tab.
        return mainTab(R.id.vjb);
    }


    /**
     * Four listings load cheapest first, with 302 on top. Each tap on rl_jiage flips the price
     * order, and iv_jg shows jiage3 for dearest first and jiage2 for cheapest first. Sorting by
     * count (rl_shul) gives iv_sl jiage2 and resets iv_jg to jiage1.
     */
    @Test
    public void tradeHallSortsListingsAndBuysOthersOnly() throws Exception {
        logIn("13800000001", "123456");
        VCoinMangerHallActivity hall = Robolectric.buildActivity(VCoinMangerHallActivity.class).setup().get();
        final ListView list = (ListView) hall.findViewById(R.id.lv);
        View screen = hall.getWindow().getDecorView();
        waitUntil("the listings", rows(list, 4));
        waitUntil("my coins", shows(screen, R.id.wdvjb, "我的V币：12.0个"));
        waitUntil("cheapest first", firstRowShows(list, R.id.orderNumber, "302"));
        hall.findViewById(R.id.rl_jiage).performClick();
        waitUntil("dearest first", firstRowShows(list, R.id.orderNumber, "303"));
        assertEquals(R.drawable.jiage3, icon(screen, R.id.iv_jg));
        hall.findViewById(R.id.rl_jiage).performClick();
        waitUntil("cheapest first again", firstRowShows(list, R.id.orderNumber, "302"));
        assertEquals(R.drawable.jiage2, icon(screen, R.id.iv_jg));
        hall.findViewById(R.id.rl_shul).performClick();
        waitUntil("fewest coins first", firstRowShows(list, R.id.orderNumber, "303"));
        assertEquals(R.drawable.jiage2, icon(screen, R.id.iv_sl));
        assertEquals(R.drawable.jiage1, icon(screen, R.id.iv_jg));

        // Only rows currently laid out are visited. Listing 304 is member 1's own, so it toasts
        // and starts nothing. Every other row starts BuyVcoinActivity with listing JSON whose Id
        // matches the row's order number.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            row.findViewById(R.id.buy).performClick();
            Intent buy = shadowOf(hall).getNextStartedActivity();
            if ("304".equals(text(row, R.id.orderNumber))) {
                assertEquals(null, buy);
                assertEquals("不可以购买自己托管的V币", ShadowToast.getTextOfLatestToast());
            } else {
                assertEquals(BuyVcoinActivity.class.getName(), buy.getComponent().getClassName());
                assertEquals(text(row, R.id.orderNumber), new JSONObject(buy.getStringExtra("VcoinJsonString")).getString("Id"));
            }
        }
    }

    /**
     * Sixteen extra listings from user 2 bring the hall to 20, so it pages by 10. Selecting row 9
     * loads the second page. Pausing and resuming must drop the list back to the first page, and
     * paging must work again afterwards.
     */
    @Test
    public void tradeHallReloadsItsFirstPageOnReturn() throws Exception {
        logIn("13800000001", "123456");
        JSONArray trades = backend.data().getJSONArray("trades");
        for (int i = 0; i < 16; i++) {
            trades.put(new JSONObject().put("Id", "" + (400 + i)).put("UserId", "2").put("BuyerId", "")
                    .put("Number", 1).put("Price", 9.0).put("Status", 0).put("Time", 0L));
        }
        ActivityController<VCoinMangerHallActivity> controller = Robolectric.buildActivity(VCoinMangerHallActivity.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.lv);
        waitUntil("the first page", rows(list, 10));
        waitFor(500); // the first page is asked for at the start and again as the screen resumes
        list.setSelection(9);
        waitUntil("the second page", rows(list, 20));
        controller.pause().resume();
        waitUntil("the first page again", rows(list, 10));
        list.setSelection(9);
        waitUntil("the second page again", rows(list, 20));
    }

    @Test
    public void myListingOnSaleCanBeWithdrawn() throws Exception {
        logIn("13800000001", "123456");
        // Sets the fourth seed listing to 3 coins at 14.7, which shows as 44.1 (14.7 × 3) on the
        // first row of member 1's trades.
        backend.data().getJSONArray("trades").getJSONObject(3).put("Price", 14.7).put("Number", 3);
        final VCoinMangerHallActivity hall = Robolectric.buildActivity(VCoinMangerHallActivity.class).setup().get();
        final ListView hallList = (ListView) hall.findViewById(R.id.lv);
        waitUntil("the listings", rows(hallList, 4));
        VCoinMangerActivity mine = Robolectric.buildActivity(VCoinMangerActivity.class).setup().get();
        final ListView list = (ListView) mine.findViewById(R.id.lv);
        waitUntil("my trades", rows(list, 2));
        assertEquals("44.1", text(list.getChildAt(0), R.id.allprice));
        assertEquals("售卖中", text(list.getChildAt(0), R.id.status));
        assertEquals("已买入", text(list.getChildAt(1), R.id.status));
        list.getChildAt(0).findViewById(R.id.buy).performClick();
        // Withdrawing changes the row's status. The hall, which is still open, then shows one
        // listing fewer.
        waitUntil("the withdrawal", firstRowShows(list, R.id.status, "已撤回"));
        assertEquals("撤回成功", ShadowToast.getTextOfLatestToast());
        waitUntil("the hall without it", rows(hallList, 3));
    }

    @Test
    public void listingCoinsChecksTheCountAndPostsIt() throws Exception {
        logIn("13800000001", "123456");
        final TrusteeshipVCionActivity list = Robolectric.buildActivity(TrusteeshipVCionActivity.class).setup().get();
        final EditText count = (EditText) list.findViewById(R.id.csvjbsl);
        waitUntil("the limit", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 70% of the 12 coins held, less the 2 already listed
                return "您当前可转出红包数为：6.0".equals(String.valueOf(count.getHint()));
            }
        });
        ((EditText) list.findViewById(R.id.csjg)).setText(".");
        ((EditText) list.findViewById(R.id.csjg)).setText("10");
        // 7 is above the limit of 6.0, so confirmation is refused with a toast.
        count.setText("7");
        confirm(list);
        assertEquals("最多上传6.0个V币", ShadowToast.getTextOfLatestToast());
        count.setText("3");
        // The total is 3 × 10 = 30.0, and the fee of 4.5 is 15% of it.
        assertEquals("¥30.0", text(list.getWindow().getDecorView(), R.id.allprice));
        assertEquals("手续费：4.5元", text(list.getWindow().getDecorView(), R.id.fwf));
        confirm(list);
        waitUntil("the listing", finishing(list));
        Intent done = shadowOf(list).getNextStartedActivity();
        assertEquals(BuyVcionSuccessActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("提交成功", done.getStringExtra("tishi"));
        // The new listing is added to the backend's trades, which then hold six entries.
        assertEquals(6, backend.data().getJSONArray("trades").length());
    }

    /**
     * Taps qrtg, accepts the dialog's positive button, then runs the looper for 100 ms so any
     * toast or request can start.
     */
    private static void confirm(Activity activity) throws Exception {
        activity.findViewById(R.id.qrtg).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(100);
    }
}
