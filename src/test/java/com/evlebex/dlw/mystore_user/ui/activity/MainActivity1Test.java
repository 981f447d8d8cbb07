/*
 * Drives MainActivity1 under Robolectric against the fake backend inherited from AppTest. Each
 * test first edits backend.data() or saves a login with logIn, then builds a fresh activity with
 * open(), so the screen reads that state as it starts. Bottom-tab clicks are checked through
 * fragment visibility, the active red and idle grey label colours, and which activity the click
 * started. Dialogs raised by server answers (update, account under review, coin count) are awaited
 * with dialogShowing. The scan flow is replayed by feeding scanner results back through scanned.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.AppTest;
import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.ui.fragment.NearFrament;
import com.evlebex.dlw.mystore_user.ui.fragment.VcoinFragment;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import and.utils.data.file2io2data.SharedUtils;

public class MainActivity1Test extends AppTest {

    /**
     * setup() takes the activity through create, start and resume, so the tab views and any
     * startup requests already exist when a test gets it; every call builds a new instance.
     */
    private MainActivity1 open() {
        return Robolectric.buildActivity(MainActivity1.class).setup().get();
    }

    /**
     * Picks out a dialog by a view that only it contains, because several startup dialogs exist;
     * only the most recent dialog is looked at, so one hidden under a later dialog never matches.
     */
    private static Callable<Boolean> dialogShowing(final int viewId) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null;
            }
        };
    }


    @Test
    public void tabsShowTheirPagesAndLoggedOutTabsAskForALogin() throws Exception {
        final MainActivity1 main = open();
        assertEquals(Color.parseColor("#F94C48"), ((TextView) main.findViewById(R.id.tv_homapage)).getCurrentTextColor());

        main.findViewById(R.id.fj).performClick();
        waitFor(200);
        // Index 1 is the second fragment the manager holds, which must now be the nearby page and
        // visible, while the home label turns grey.
        assertTrue(main.getSupportFragmentManager().getFragments().get(1) instanceof NearFrament);
        assertTrue(main.getSupportFragmentManager().getFragments().get(1).isVisible());
        assertEquals(Color.parseColor("#F94C48"), ((TextView) main.findViewById(R.id.tv_fj)).getCurrentTextColor());
        assertEquals(Color.parseColor("#5E5E66"), ((TextView) main.findViewById(R.id.tv_homapage)).getCurrentTextColor());

        // Clears earlier launches so the next startedClass check can only see what these clicks
        // started; both the coin tab and the profile tab send a logged-out user to LoginActivity.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.vjb).performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(main));
        main.findViewById(R.id.wd).performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(main));
    }

    @Test
    public void loggedInVcoinTabShowsItsPage() throws Exception {
        logIn("13800000001", "123456");
        MainActivity1 main = open();
        main.findViewById(R.id.vjb).performClick();
        waitFor(300);
        // The coin fragment's place in the manager's list is not fixed, so every fragment is
        // checked and any visible VcoinFragment passes.
        boolean shown = false;
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            shown |= fragment instanceof VcoinFragment && fragment.isVisible();
        }
        assertTrue(shown);
        assertEquals(Color.parseColor("#F94C48"), ((TextView) main.findViewById(R.id.tv_vjb)).getCurrentTextColor());
    }

    @Test
    public void walletSwitchOffShowsNearbyCirclesInsteadOfCoins() throws Exception {
        backend.data().put("walletSwitch", "false");
        final MainActivity1 main = open();
        // The switch arrives with a server answer after setup, so the test waits for the
        // nearby-circles entry before checking that the coin tab, the scan entry and the list
        // header's coin row are hidden.
        waitUntil("the wallet switch", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.fjsq).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, main.findViewById(R.id.vjb).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.smf).getVisibility());
        View header = ((ListView) main.findViewById(R.id.lv)).getChildAt(0);
        assertEquals(View.GONE, header.findViewById(R.id.rl_vjb).getVisibility());
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.fjsq).performClick();
        assertEquals(BusinessCircleListActivity.class.getName(), startedClass(main));
    }

    @Test
    public void newerVersionOffersTheDownload() throws Exception {
        backend.data().getJSONObject("appVersion").put("AppVersion", "1.2.0").put("Description", "新增商城,修复闪退")
                .put("ForceUpdate", true);
        MainActivity1 main = open();
        waitUntil("the update dialog", dialogShowing(R.id.download));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each comma-separated part of Description becomes one line ending in \r\n, so two parts
        // give two lines; with ForceUpdate true the cancel button is gone and only download
        // remains.
        assertEquals("新增商城\r\n修复闪退\r\n", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
        dialog.findViewById(R.id.download).performClick();
        // The download button hands the apk link to another app with ACTION_VIEW instead of
        // fetching it inside the app.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://web.shop.example/Download/mystore.apk", view.getDataString());
    }

    @Test
    public void twoPartServerVersionIsComparedByItsParts() throws Exception {
        // Passes only if a server version with two parts, 1.1, is parsed and judged newer than the
        // installed one.
        backend.data().getJSONObject("appVersion").put("AppVersion", "1.1");
        open();
        waitUntil("the update dialog", dialogShowing(R.id.download));
    }

    @Test
    public void savedLoginThatTheServerRefusesLogsOut() throws Exception {
        backend.closePlainHttp();
        logIn("13800000001", "123456");
        // Changing the member's password after logIn stored the old one makes the login check at
        // startup fail, and the test waits for SharedUtils to report logged out.
        backend.data().getJSONArray("members").getJSONObject(0).put("Password", "changed");
        open();
        waitUntil("the logout", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !SharedUtils.isLogin();
            }
        });
    }

    @Test
    public void accountUnderReviewShowsItsRemark() throws Exception {
        logIn("13800000002", "654321");
        open();
        // Member 2's account is under review; its tip dialog is recognised by its close button and
        // shows the review remark in content.
        waitUntil("the account tip", dialogShowing(R.id.close));
        assertEquals("您的账户资料正在审核中", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content));
    }

    @Test
    public void afterLoginTheCoinDialogTellsWhatIsHeldAndOpensTheCoinTab() throws Exception {
        logIn("13800000001", "123456");
        final MainActivity1 main = open();
        waitUntil("the coin dialog", dialogShowing(R.id.ckvjb));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // member 1 holds 10 + 5 - 3 coins and has spent 505 (505 % 300 = 205, so 95 to go)
        assertEquals("当前持有V币12个，再消费95.00元", text(dialog.getWindow().getDecorView(), R.id.tv));
        // The dialog's ckvjb button both switches to the coin tab, seen as tv_vjb turning the
        // active red, and dismisses the dialog.
        dialog.findViewById(R.id.ckvjb).performClick();
        waitUntil("the coin tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) main.findViewById(R.id.tv_vjb)).getCurrentTextColor() == Color.parseColor("#F94C48");
            }
        });
        assertFalse(dialog.isShowing());
    }

    @Test
    public void scanToPayLooksUpTheStore() throws Exception {
        MainActivity1 loggedOut = open();
        shadowOf(loggedOut).clearNextStartedActivities();
        loggedOut.findViewById(R.id.smf).performClick();
        // Logged out, the scan entry sends the user to login instead of the scanner; a new
        // instance is opened once logIn has run.
        assertEquals(LoginActivity.class.getName(), startedClass(loggedOut));

        logIn("13800000001", "123456");
        final MainActivity1 main = open();
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.smf).performClick();
        // Logged in, the scanner is started for a result, which scanned answers below.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // result_type 2 is handled as a failed scan with a toast; the store codes 112, 111 and 101
        // then give a refused store, a store under review, and the pay screen.
        scanned(main, 2, "");
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
        scanned(main, 1, "112");
        waitUntil("the refused store", toastIs("商家审核未通过"));
        scanned(main, 1, "111");
        waitUntil("the store under review", toastIs("商家审核中"));
        scanned(main, 1, "101");
        // peek leaves the pay intent queued so it can still be read below; the refusal toasts
        // start no activity.
        waitUntil("the pay screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(main).peekNextStartedActivity();
                return next != null && PayActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
        Intent pay = shadowOf(main).getNextStartedActivity();
        // The pay screen gets the raw scanned text and the store id "1".
        assertEquals("101", pay.getStringExtra("scanResult"));
        assertEquals("1", pay.getStringExtra("id"));
    }

    /**
     * receiveResult routes the result to onActivityResult with the request code Robolectric
     * recorded for the earlier start of CaptureActivity, so this works only after the scanner was
     * launched.
     */
    private static void scanned(MainActivity1 main, int type, String text) {
        Intent data = new Intent().putExtra("result_type", type).putExtra("result_string", text);
        shadowOf(main).receiveResult(new Intent(main, CaptureActivity.class), Activity.RESULT_OK, data);
    }


    @Test
    public void backKeyAsksBeforeLeaving() throws Exception {
        MainActivity1 main = open();
        // onKeyDown is called directly with a back press; the activity finishes only after the
        // confirm dialog's positive button, and waitFor lets that click's work run.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(100);
        assertTrue(main.isFinishing());
    }
}
