package com.evlebex.dlw.mystore_user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.ui.activity.LoginActivity;
import com.evlebex.dlw.mystore_user.ui.activity.MainActivity1;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/**
 * Base of the job tests: a fresh backend stand-in for each test, the device at the seed data's
 * centre with the app's permissions granted, and helpers that wait for the app's replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final double LATI = 30.5928;
    public static final double LON = 114.3055;

    protected BackendServer backend;
    private final ByteArrayOutputStream mOutput = new ByteArrayOutputStream();
    private PrintStream mStdout;

    @Before
    public void startBackend() throws Exception {
        mStdout = System.out;
        System.setOut(new PrintStream(new TeeOutputStream(mStdout, mOutput), true, "UTF-8"));
        backend = BackendServer.start();
        // each test is a fresh start of the app: no screen listens for messages yet, and the main
        // screen has not shown its coin dialog
        java.lang.reflect.Field shown = MainActivity1.class.getDeclaredField("mIsAlive");
        shown.setAccessible(true);
        shown.setBoolean(null, false);
        MessageManager.getInstance().removeAllHandler();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LATI);
        location.setLongitude(LON);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(location);
    }

    @After
    public void stopBackend() {
        BackendServer.stop();
        System.setOut(mStdout);
    }

    /** The last verification code that the stand-in printed for the name, as its SMS would carry it. */
    public String smsCode(String name) throws Exception {
        Matcher matcher = Pattern.compile("verification code for " + name + ": (\\d+)").matcher(mOutput.toString("UTF-8"));
        String code = null;
        while (matcher.find()) {
            code = matcher.group(1);
        }
        return code;
    }

    private static class TeeOutputStream extends OutputStream {
        private final OutputStream mFirst;
        private final OutputStream mSecond;

        TeeOutputStream(OutputStream first, OutputStream second) {
            mFirst = first;
            mSecond = second;
        }

        @Override
        public synchronized void write(int b) throws IOException {
            mFirst.write(b);
            mSecond.write(b);
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) throws IOException {
            mFirst.write(b, off, len);
            mSecond.write(b, off, len);
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        waitUntil(what, condition, 10000);
    }

    public static void waitUntil(String what, Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.call()) {
                return;
            }
        }
        assertTrue("timed out waiting for " + what, false);
    }

    /** Lets the app run, its main looper too, for the given time. */
    public static void waitFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Runs the main looper with its clock following the real one (animations and delays go on). */
    private static void step() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Logs in through LoginActivity as a user of the app would. */
    public static void logIn(String name, String password) throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity login = controller.get();
        type(login, R.id.login_input, name);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_commit).performClick();
        waitUntil("the login", finishing(login));
        controller.destroy();
    }

    public static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /** Opens the main screen, closes the dialog it may show at start, and taps a bottom tab. */
    public static MainActivity1 mainTab(int tabId) throws Exception {
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        waitFor(300);
        if (org.robolectric.shadows.ShadowDialog.getLatestDialog() != null) {
            org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        }
        main.findViewById(tabId).performClick();
        waitFor(300);
        return main;
    }

    /** A finger drawn up the list's refresh layout, which loads more once the last row is on screen. */
    public static void pullUp(View refreshLayout) {
        refreshLayout.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 500, 0));
        refreshLayout.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_MOVE, 100, 300, 0));
        refreshLayout.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 100, android.view.MotionEvent.ACTION_UP, 100, 300, 0));
    }

    /** A pull down to refresh: the layout shows its spinner and calls its listener, as at the end of the pull. */
    public static void pullDown(android.support.v4.widget.SwipeRefreshLayout refreshLayout) throws Exception {
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refreshLayout.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(refreshLayout)).onRefresh();
    }

    /** The view of the screen's page (a fragment, nested ones too) of the given class. */
    public static View page(android.support.v4.app.FragmentActivity activity, Class<? extends android.support.v4.app.Fragment> type) {
        return page(activity.getSupportFragmentManager(), type);
    }

    private static View page(android.support.v4.app.FragmentManager manager, Class<? extends android.support.v4.app.Fragment> type) {
        for (android.support.v4.app.Fragment fragment : manager.getFragments()) {
            View found = type.isInstance(fragment) ? fragment.getView() : page(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view under root shows the text. */
    public static Callable<Boolean> shows(final View root, final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(root, id));
            }
        };
    }

    /** The list's first row shows the text in the view of the given id. */
    public static Callable<Boolean> firstRowShows(final android.widget.ListView list, final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0 && text.equals(text(list.getChildAt(0), id));
            }
        };
    }

    /** The list's adapter holds the number of rows. */
    public static Callable<Boolean> rows(final android.widget.AdapterView<?> list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        };
    }

    /** The recycler's adapter holds the number of rows. */
    public static Callable<Boolean> recyclerRows(final android.support.v7.widget.RecyclerView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        };
    }

    public static Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    public static String startedClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The drawable resource that the image view shows. */
    public static int icon(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The first view of the class in the tree, depth first. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks the first picture in the picture picker that the activity opened, and hands it back. */
    public static void pickPicture(Activity activity, Intent pick) {
        Activity gallery = Robolectric.buildActivity(com.tangxiaolv.telegramgallery.GalleryActivity.class, pick).setup().get();
        android.widget.ListView photos = find(gallery.getWindow().getDecorView(), android.widget.ListView.class);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        find(gallery.getWindow().getDecorView(), android.widget.Button.class).performClick();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
    }

    /** All the texts that the view and its children show. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
