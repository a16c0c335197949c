/*
 * Robolectric tests for the launcher screen. Before each test a local HTTP server serves a store
 * page whose version text the test can set. Each test launches MainActivity through the launcher
 * intent and checks views, dialogs and started intents, and it checks ad requests through log
 * lines under the PTAManager tag. The static await helper, also used by the page-slide tests,
 * pumps the main looper until a condition holds.
 */
package com.jaldeno.payambaranstory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldeno.payambaranstory.Activity.MainActivity;
import com.jaldeno.payambaranstory.Util.ExitDialog;
import com.jaldeno.payambaranstory.Util.ForceUpdateDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String PACKAGE = "com.jaldeno.payambaranstory";
    private HttpServer store;
    /**
     * Empty until a test sets it before launching; the handler reads it on each request.
     */
    private String storeVersion = "";

    @Before
    public void serveStorePage() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        store.createContext("/", exchange -> {
            // Only the markup around the version is given: a div holding Current Version, and the
            // version in the span after it.
            byte[] page = ("<html><body><div><div>Current Version</div><span>" + storeVersion
                    + "</span></div></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        store.start();
        // Tests that await a dialog or a log rely on MainActivity's version check fetching this
        // address.
        System.setProperty("store.page", "http://127.0.0.1:" + store.getAddress().getPort() + "/details?id=");
    }

    @After
    public void stopStore() {
        store.stop(0);
    }

    /** MainActivity as the launcher starts it. */
    private MainActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PACKAGE);
        // Fails at once if the launcher entry stops pointing at MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Idles the main looper until what a background thread or the page timer posts has come. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms real sleep, about 10 seconds, so a background fetch can
        // finish; each idle then runs what it posted to the main thread.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg != null && log.msg.contains(text));
    }

    private static PopupWindow openMenu(MainActivity activity) {
        activity.findViewById(R.id.popup_menu_layout).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu;
    }

    @Test
    public void startShowsTitlesButtonsAndBanner() {
        MainActivity activity = launch();
        assertEquals(activity.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.main_act_title)).getText().toString());
        for (int id : new int[]{R.id.main_act_title2, R.id.start_story, R.id.popup_menu_layout, R.id.main_act_ad_btn})
            assertTrue(activity.findViewById(id).isShown());
        assertTrue(logged("PTAManager", "initialize ads"));
        assertTrue(logged("PTAManager", "banner ad"));
        openMenu(activity);
    }

    @Test
    public void newerWholeVersionForcesUpdateThroughThePlayStore() throws Exception {
        storeVersion = "2";
        launch();
        // A store version of 2 must end in the forced-update dialog, and clicking its button must
        // start the Play Store app on the market link in a new task.
        await(() -> ShadowDialog.getLatestDialog() instanceof ForceUpdateDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.force_update_btn).performClick();
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + PACKAGE), update.getData());
        assertEquals("com.android.vending", update.getPackage());
        assertTrue((update.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void versionThatIsNoWholeNumberShowsNoDialog() throws Exception {
        storeVersion = "1.2";
        launch();
        // Waiting for the logged 1.2 proves the check has finished before the assertion, so a
        // missing dialog does not just mean the check is still running.
        await(() -> logged("async in main", "1.2"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateOpensThePlayStoreAppElseTheWebLink() {
        MainActivity activity = launch();
        openMenu(activity).getContentView().findViewById(R.id.popup_menu_rate).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + PACKAGE), rate.getData());
        assertEquals("com.android.vending", rate.getPackage());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.app_link) + PACKAGE));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checking on, Robolectric refuses intents that no registered activity
        // resolves: the market intent now fails, and only the web link, resolved by the browser
        // entry, can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        openMenu(activity).getContentView().findViewById(R.id.popup_menu_rate).performClick();
        // The second click must fall back to the web store link.
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void privacyOpensPrivacyLink() {
        MainActivity activity = launch();
        openMenu(activity).getContentView().findViewById(R.id.popup_menu_privacy).performClick();
        assertEquals(Uri.parse(activity.getString(R.string.privacy_link)), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void adButtonAsksForInterstitial() {
        launch().findViewById(R.id.main_act_ad_btn).performClick();
        assertTrue(logged("PTAManager", "interstitial ad"));
    }

    @Test
    public void backAsksBeforeLeavingAndASecondBackWithinFiveSecondsLeaves() {
        MainActivity activity = launch();
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_dialog_exit).performClick();
        assertTrue(activity.isFinishing());
        // Leaving also asks for the closing splash ad.
        assertTrue(logged("PTAManager", "end splash"));

        activity = launch();
        activity.onBackPressed();
        // Six seconds of looper time put the first press outside the five-second window, so the
        // next press counts as a first one again and only the press right after it finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
