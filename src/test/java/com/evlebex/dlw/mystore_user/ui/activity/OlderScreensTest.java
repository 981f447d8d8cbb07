/*
 * Covers screens outside MainActivity1: the TabBarView shell in MainActivity, its behaviour across
 * recreation, the wallet with its withdrawal screen, and TestActivity plus two screens that must
 * simply open. Tabs are driven both by clicks and by integer messages sent through MessageManager.
 * Each follow-up activity is built from the intent the previous screen started, so extras pass
 * between screens as they would on a device.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evlebex.dlw.mystore_user.AppTest;
import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.ui.fragment.HomePageFragment;
import com.evlebex.dlw.mystore_user.ui.fragment.MeFragment;
import com.evlebex.dlw.mystore_user.ui.fragment.WCoinFragment;
import com.evlebex.dlw.mystore_user.widght.AutoGallery;
import com.evlebex.dlw.mystore_user.widght.HorizontalListView;
import com.evlebex.dlw.mystore_user.widght.PageGuide;
import com.evlebex.dlw.mystore_user.widght.TabBarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

public class OlderScreensTest extends AppTest {

    @Test
    public void oldShellShowsTheHomePageAndGuardsItsOtherTabs() throws Exception {
        backend.closePlainHttp();
        // The shell is built logged out, so only the home tab can be selected without a login.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabBarView tabs = (TabBarView) main.findViewById(R.id.bottom_tab);
        tabs.getItem(0).performClick();
        waitFor(300);
        // The list adapters fill only after the nearby circles and stores come back, hence the
        // wait for 5 circles and 11 store rows.
        final View home = page(main, HomePageFragment.class);
        waitUntil("the nearby circles and stores", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                HorizontalListView circles = (HorizontalListView) home.findViewById(R.id.hlv);
                ListView stores = (ListView) home.findViewById(R.id.lv);
                return circles.getAdapter() != null && circles.getAdapter().getCount() == 5 && stores.getAdapter().getCount() == 11;
            }
        });
        // The store list's first row carries no AutoGallery anywhere inside it.
        assertNull(find(((ListView) home.findViewById(R.id.lv)).getChildAt(0), AutoGallery.class));
        shadowOf(main).clearNextStartedActivities();
        tabs.getItem(1).performClick();
        // Tab 1 sends a logged-out user to login, and the selection stays on tab 0.
        assertEquals(LoginActivity.class.getName(), startedClass(main));
        assertEquals(0, tabs.getCurrentPosition());

        logIn("13800000001", "123456");
        // After logIn the same shell is steered by message codes, not clicks: code 3 selects tab
        // position 1 with WCoinFragment, code 4 shows MeFragment, and code 0 returns to position
        // 0.
        MessageManager.getInstance().sendMessage(3, null);
        waitFor(300);
        assertEquals(1, tabs.getCurrentPosition());
        assertTrue(page(main, WCoinFragment.class).isShown());
        MessageManager.getInstance().sendMessage(4, null);
        waitFor(300);
        assertTrue(page(main, MeFragment.class).isShown());
        MessageManager.getInstance().sendMessage(0, null);
        waitFor(300);
        assertEquals(0, tabs.getCurrentPosition());

        // Back asks first; the positive button of the latest dialog then ends the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(100);
        assertTrue(main.isFinishing());
    }

    @Test
    public void oldShellKeepsOneHomePageWhenRecreated() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabBarView) controller.get().findViewById(R.id.bottom_tab)).getItem(0).performClick();
        waitFor(300);
        // recreate rebuilds the activity while the fragment manager restores its fragments, so a
        // second tab-0 click must reuse the restored home page and exactly one HomePageFragment
        // may remain.
        controller.recreate();
        ((TabBarView) controller.get().findViewById(R.id.bottom_tab)).getItem(0).performClick();
        waitFor(300);
        int homes = 0;
        for (android.support.v4.app.Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            homes += fragment instanceof HomePageFragment ? 1 : 0;
        }
        assertEquals(1, homes);
    }

    @Test
    public void oldWalletWithdrawsAndReloadsItsRecords() throws Exception {
        backend.closePlainHttp();
        logIn("13800000001", "123456");
        FinancialRecordActivity wallet = Robolectric.buildActivity(FinancialRecordActivity.class).setup().get();
        ListView records = (ListView) wallet.findViewById(R.id.lv);
        // Waits for the three stored records; the balance string is passed on unchanged in the
        // withdrawal intent's banlance extra.
        waitUntil("the records", rows(records, 3));
        assertEquals("1280.5", text(wallet.getWindow().getDecorView(), R.id.banlance));
        wallet.findViewById(R.id.tv_cz).performClick();
        assertEquals(RechargeActivity.class.getName(), startedClass(wallet));
        wallet.findViewById(R.id.tv_tx).performClick();
        Intent open = shadowOf(wallet).getNextStartedActivity();
        assertEquals("1280.5", open.getStringExtra("banlance"));

        // The withdrawal screen is built from the wallet's own intent and shows that balance in
        // the amount field's hint.
        WithdrawalActivity withdraw = Robolectric.buildActivity(WithdrawalActivity.class, open).setup().get();
        assertEquals("可提现金额：1280.5", ((EditText) withdraw.findViewById(R.id.dqye)).getHint().toString());
        // Checks run in order: with every field empty the bank name is reported first, and once
        // bank, name and account are filled the missing amount is reported.
        withdraw.findViewById(R.id.qrcz).performClick();
        assertEquals("银行名称不可为空", ShadowToast.getTextOfLatestToast());
        type(withdraw, R.id.bankname, "工商银行");
        type(withdraw, R.id.name, "张小明");
        type(withdraw, R.id.account, "6222020200112233445");
        withdraw.findViewById(R.id.qrcz).performClick();
        assertEquals("提现金额不可为空", ShadowToast.getTextOfLatestToast());
        type(withdraw, R.id.dqye, "80.5");
        withdraw.findViewById(R.id.qrcz).performClick();
        // A successful withdrawal finishes the screen, and the wallet, still alive underneath,
        // reloads to four records.
        waitUntil("the withdrawal", finishing(withdraw));
        waitUntil("the reloaded records", rows(records, 4));

        // With the server stopped the same request fails: a network toast appears and the screen
        // stays open for another try.
        BackendServer.stop();
        WithdrawalActivity offline = Robolectric.buildActivity(WithdrawalActivity.class, open).setup().get();
        type(offline, R.id.bankname, "工商银行");
        type(offline, R.id.name, "张小明");
        type(offline, R.id.account, "6222020200112233445");
        type(offline, R.id.dqye, "10");
        offline.findViewById(R.id.qrcz).performClick();
        waitUntil("the failure", toastIs("网络异常，请稍后重试"));
        assertFalse(offline.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void leftoverScreensOpen() throws Exception {
        // Runs on a 360 by 640 dp screen, as set by the qualifiers above.
        backend.closePlainHttp();
        final TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        final ListView stores = (ListView) test.findViewById(R.id.lv);
        // TestActivity fills the store list with 11 rows and then its header's PageGuide with
        // three adverts.
        waitUntil("the home data", rows(stores, 11));
        final View header = stores.getChildAt(0);
        waitUntil("the adverts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((PageGuide) header.findViewById(R.id.pageguide)).getChildCount() == 3;
            }
        });
        // Ten seconds of main-looper time let delayed and repeating posts run, and the activity
        // has to outlive them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(test.isFinishing());
        // Both header entries open WebviewActivity.
        header.findViewById(R.id.bzzx).performClick();
        assertEquals(WebviewActivity.class.getName(), startedClass(test));
        header.findViewById(R.id.zxkf).performClick();
        assertEquals(WebviewActivity.class.getName(), startedClass(test));
        // The scanner and map screens only have to build without finishing.
        assertFalse(Robolectric.buildActivity(ScanQrCodeActivity.class).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(MerchantsMapActivity.class).setup().get().isFinishing());
    }
}
