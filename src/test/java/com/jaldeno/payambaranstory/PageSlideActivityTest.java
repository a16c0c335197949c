/*
 * Robolectric tests for the story screen, reached the way a user gets there: open sets the SIM
 * country, starts MainActivity and follows the intent its start button sends. The narration is
 * given an 8000 ms length. The test keeps the MediaPlayer that AudioPlayer creates so it can check
 * playing state and position. The page times come from story_time.xml: five entries, the first two
 * at 0 and 2 seconds and the last at 8.
 */
package com.jaldeno.payambaranstory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import com.jaldeno.payambaranstory.Activity.MainActivity;
import com.jaldeno.payambaranstory.Activity.PageSlideActivity;
import com.jaldeno.payambaranstory.Entity.Time;
import com.jaldeno.payambaranstory.XMLManager.XMLParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PageSlideActivityTest {

    private MediaPlayer audio;
    private ActivityController<PageSlideActivity> controller;
    private PageSlideActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() {
        // Port 1 of the local host, which these tests never serve, so the main screen's version
        // check reaches no store.
        System.setProperty("store.page", "http://127.0.0.1:1/details?id=");
        Context app = RuntimeEnvironment.getApplication();
        // The shadow player needs known media for this resource: a length of 8000 ms and no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.story),
                new ShadowMediaPlayer.MediaInfo(8000, 0));
        // Captures the player as it is created so the tests can inspect it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> audio = player);
    }

    /** PageSlideActivity as the main screen's start button opens it. */
    private void open(String simCountry) {
        // DetectSimCart keeps the TelephonyManager but reads the country on each call, so a second
        // open in the same test sees the new value.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso(simCountry);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.start_story).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(PageSlideActivity.class, intent).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.scroll_act_view_pager);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs what the click posted before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int shownImage(int id) {
        // Reports which drawable resource the view's image was made from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static long interstitials() {
        return ShadowLog.getLogsForTag("PTAManager").stream().filter(log -> log.msg.contains("interstitial")).count();
    }

    @Test
    public void storyShowsOnlyWithAnIranianSim() {
        open("us");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_icon_noSim).getVisibility());
        assertEquals(R.drawable.sim_error, shownImage(R.id.image_view_noSim));
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.scroll_act_next).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.scroll_act_prev).getVisibility());

        // Upper-case IR also counts, since the check ignores case.
        open("IR");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.linear_icon_noSim).getVisibility());
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(5, pager.getAdapter().getCount());
    }

    @Test
    public void pagesTurnWithTheNarrationAndRewindAfterTheLast() throws Exception {
        open("ir");
        assertTrue(audio.isPlaying());
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // 8000 ms of narration gives 80 steps, one per 100 ms, so one second of looper time moves
        // progress to 10.
        assertEquals(80, seekBar.getMax());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(10, seekBar.getProgress());

        // At 2 s of narration, the second entry's time, the pager turns on its own to page 1.
        MainActivityTest.await(() -> pager.getCurrentItem() == 1);
        click(R.id.scroll_act_next);
        click(R.id.scroll_act_next);
        assertEquals(3, pager.getCurrentItem());
        // After the 8 s narration ends, the pager returns to page 0 and the player is stopped at
        // position 0 with the play icon showing.
        MainActivityTest.await(() -> pager.getCurrentItem() == 0);
        assertFalse(audio.isPlaying());
        assertEquals(0, audio.getCurrentPosition());
        assertEquals(R.drawable.play, shownImage(R.id.scroll_act_play));
    }

    @Test
    public void nextAndPreviousMoveThePageAndTheNarration() {
        open("ir");
        click(R.id.scroll_act_prev);
        assertEquals(0, pager.getCurrentItem());
        click(R.id.scroll_act_next);
        assertEquals(1, pager.getCurrentItem());
        // Page 1 seeks to its 2 s start.
        assertEquals(2000, audio.getCurrentPosition());
        assertEquals(0, interstitials());
        click(R.id.scroll_act_next);
        click(R.id.scroll_act_prev);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2000, audio.getCurrentPosition());
        // The first next asked for no interstitial, but the next and previous after it asked for
        // one between them.
        assertEquals(1, interstitials());
        for (int i = 0; i < 4; i++)
            click(R.id.scroll_act_next);
        assertEquals(3, pager.getCurrentItem());
        // Four more presses stop at page 3, and the player sits at that page's 6000 ms start.
        assertEquals(6000, audio.getCurrentPosition());
    }

    @Test
    public void playPausesAndResumesAndLeavingThePageDoesToo() throws Exception {
        open("ir");
        click(R.id.scroll_act_play);
        assertFalse(audio.isPlaying());
        assertEquals(R.drawable.play, shownImage(R.id.scroll_act_play));
        click(R.id.scroll_act_play);
        assertTrue(audio.isPlaying());
        assertEquals(R.drawable.pause, shownImage(R.id.scroll_act_play));

        // Pausing and resuming the activity pause and resume the narration.
        controller.pause();
        assertFalse(audio.isPlaying());
        controller.resume();
        assertTrue(audio.isPlaying());

        // Back pauses the narration; after 2.5 s of real time the pager must be on page 0.
        activity.onBackPressed();
        assertFalse(audio.isPlaying());
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // ZERO means no task is left on the main looper, so destroying the activity must stop the
        // page timer.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void shareSendsTheStoreLinkAndTheAdButtonsAskForAnInterstitial() {
        open("ir");
        click(R.id.scroll_act_ad_btn);
        // Both the ad button and the share button ask for an interstitial.
        assertEquals(1, interstitials());
        click(R.id.scroll_act_share_btn);
        assertEquals(2, interstitials());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text sits inside the chooser's wrapped intent and must hold the app name, the
        // get_link text and the web store link.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(activity.getString(R.string.app_name)));
        assertTrue(text.contains(activity.getString(R.string.get_link)));
        assertTrue(text.contains(activity.getString(R.string.app_link) + activity.getPackageName()));
    }

    @Test
    public void parserReadsTheTimesInFileOrderAndRejectsBrokenXml() throws Exception {
        ArrayList<Time> times = new XMLParser().parse(RuntimeEnvironment.getApplication().getAssets().open("story_time.xml"));
        assertEquals(5, times.size());
        assertEquals("0", times.get(0).getMinute());
        assertEquals("0", times.get(0).getSecond());
        assertEquals("2", times.get(1).getSecond());
        assertEquals("8", times.get(4).getSecond());
        // A document cut off inside a tag must throw rather than return a partial list.
        assertThrows(XmlPullParserException.class, () -> new XMLParser().parse(new ByteArrayInputStream("<times><time".getBytes())));
    }
}
