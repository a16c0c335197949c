/*
 * Plays the story audio and moves a view pager of images in step with timestamps read from
 * story_time.xml. Each entry in timeList marks where a slide begins in the audio. A slide is shown
 * for the gap between its entry and the next one, timed by a java.util.Timer that reschedules
 * itself slide by slide. Buttons seek the audio to a slide's start, and a 500 ms poll keeps the
 * seek bar in step. Slides, the timer and the XML load are only set up when the SIM check passes;
 * otherwise only the audio and the no-SIM notice are shown.
 */
package com.jaldeno.payambaranstory.Activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.jaldeno.payambaranstory.Adapter.ViewPagerAdapter;
import com.jaldeno.payambaranstory.Entity.Time;
import com.jaldeno.payambaranstory.PTAManager;
import com.jaldeno.payambaranstory.PlayerManager.AudioPlayer;
import com.jaldeno.payambaranstory.R;
import com.jaldeno.payambaranstory.Util.DetectSimCart;
import com.jaldeno.payambaranstory.Util.Utils;
import com.jaldeno.payambaranstory.XMLManager.XMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParserException;

public class PageSlideActivity extends AppCompatActivity{


    private ImageView noSimImg,nextBtn, prevBtn, playBtn;
    /**
     * The seek bar counts in units of 100 ms of audio.
     */
    private static final int SeekBarPartition = 100;
    private final String XMLFileName = "story_time.xml";
    private SeekBar seekBar;
    private AudioPlayer player;
    /**
     * Entries hold minute and second strings and are parsed with Integer.parseInt wherever they
     * are used. The list stays empty when the SIM check fails or the XML cannot be read.
     */
    private ArrayList<Time> timeList = new ArrayList<>();
    private ViewPager viewPager;
    private RelativeLayout share, adLayout;
    private MediaPlayer audio;
    /**
     * Set only when onPause itself paused playing audio, so onResume restarts just that case.
     */
    private boolean pausedAudio = false;
    private ViewPagerAdapter adapter;
    private Timer swipeTimer;
    private Context context;
    private static final String TAG = "PageSlideActivity";
    /**
     * Counts button navigations; every third one (3, 6, 9, ...) shows an interstitial.
     */
    private int adCounter = 0;
    private LinearLayout linearLayoutNoSim;
    /**
     * Decided by checkSimCard. When false, the timer is never created, so swipeTimer stays null
     * and each cancel call is guarded by this flag.
     */
    private boolean iranSim = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_slide);
        context = getApplicationContext();
        Utils.designeActionBar(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // setView must run first because checkSimCard and setMediaPlayer use the views it looks
        // up. setMediaPlayer must precede initSeekBar, which reads the audio duration.
        setView();
        checkSimCard();

        setMediaPlayer();

        initSeekBar();
        setShareBtn();
        setAdvertise();

        if (iranSim){
            getXMLData();
            setViewPager();
            // Schedules the move from slide 0 to slide 1 after the gap between the first two
            // timestamps.
            autoSwip(getExecutionTime(0));
        }
    }

    private void checkSimCard() {
        noSimImg = findViewById(R.id.image_view_noSim);
        if (DetectSimCart.getInstance(context).isFromIran()){

            viewPager.setVisibility(View.VISIBLE);
            nextBtn.setVisibility(View.VISIBLE);
            prevBtn.setVisibility(View.VISIBLE);
            noSimImg.setVisibility(View.INVISIBLE);
            linearLayoutNoSim.setVisibility(View.INVISIBLE);
            iranSim = true;
        }else{
            linearLayoutNoSim.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            nextBtn.setVisibility(View.INVISIBLE);
            prevBtn.setVisibility(View.INVISIBLE);
            noSimImg.setVisibility(View.VISIBLE);
            noSimImg.setImageResource(R.drawable.sim_error);
            iranSim = false;
        }
    }

    private void setAdvertise() {

        adLayout.setOnClickListener(view -> PTAManager.getInstance(this).showPTAManagerInterstitialAd());
    }


    private void setMediaPlayer(){

        player = new AudioPlayer(context);
        audio = player.getAudio();
        player.start(audio);

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hitPlayBtn();
            }
        });

        nextBtn.setOnClickListener(view -> {

            // The last slide reachable is index size-2, because every slide's duration is read
            // from the entry after it.
            if (!(viewPager.getCurrentItem()==(timeList.size()-2))) {

                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                goToAnotherSlide();
                adCounter++;
                if(adCounter%3==0){
                    PTAManager.getInstance(this).showPTAManagerInterstitialAd();
                }

            }
        });

        prevBtn.setOnClickListener(view -> {

            if (!(viewPager.getCurrentItem()==0)) {

                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                goToAnotherSlide();
                adCounter++;
                if(adCounter%3 == 0)
                    PTAManager.getInstance(this).showPTAManagerInterstitialAd();

            }
        });
    }

    /**
     * Cancels the pending swipe and schedules a fresh one for the new slide's full length. It then
     * seeks the audio to the slide's start and resumes playback if it was paused.
     */
    private void goToAnotherSlide() {

        swipeTimer.cancel();
        autoSwip(getExecutionTime(viewPager.getCurrentItem()));

        int min = Integer.parseInt(timeList.get(viewPager.getCurrentItem()).getMinute());
        int sec = Integer.parseInt(timeList.get(viewPager.getCurrentItem()).getSecond());
        // For example, minute "2" and second "15" give 135 seconds, which is 135000 ms.
        int newPosition = min*60+sec;
        newPosition *= 1000;
        player.playAtEspecificTime(audio, newPosition);
        if (!audio.isPlaying()) {
            playBtn.setImageResource(R.drawable.pause);
            audio.start();
        }

    }

    private void hitPlayBtn() {

        if (audio != null) {
            // Pausing also cancels the pending swipe so slides do not advance in silence.
            if (audio.isPlaying()) {
                if(iranSim)
                    swipeTimer.cancel();
                player.pause(audio);
                playBtn.setImageResource(R.drawable.play);
            } else {
                if (iranSim) {
                    // Schedules the next swipe for the time left in the current slide. For
                    // example, a next entry at 1:30 (90000 ms) with the audio at 82000 ms gives
                    // 8000 ms.
                    int nextTime = Integer.parseInt(timeList.get(viewPager.getCurrentItem() + 1).getMinute()) * 60 + Integer.parseInt(timeList.get(viewPager.getCurrentItem() + 1).getSecond());
                    nextTime *= 1000;
                    autoSwip(nextTime - audio.getCurrentPosition());
                }
                player.start(audio);
                playBtn.setImageResource(R.drawable.pause);
            }
        }

    }

    /**
     * Each call creates a new Timer and stores it in swipeTimer, so older ones must be cancelled
     * first. A negative delay schedules nothing, which avoids the exception Timer.schedule throws
     * for it.
     */
    private void autoSwip(final int delay) {

        swipeTimer = new Timer();

        if (delay >= 0){
            swipeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        // The page is captured when the timer fires, before the runnable reaches
                        // the UI thread.
                        private final int currentPage = viewPager.getCurrentItem();

                        @Override
                        public void run() {

                            Log.i(TAG, "POS IS " + currentPage + " delay is " + delay);
                            // On the last slide it returns to slide 0 and toggles playback through
                            // hitPlayBtn. It then rewinds the audio to 0 and stops the timer
                            // without scheduling another swipe.
                            if (currentPage == (timeList.size() - 2)) {
                                viewPager.setCurrentItem(0, true);
                                hitPlayBtn();
                                player.playAtEspecificTime(audio, 0);
                                swipeTimer.cancel();
                            } else {

                                viewPager.setCurrentItem(currentPage + 1, true);
                                // Cancelling ends this Timer's thread before the chain continues
                                // with a new Timer for the next slide.
                                swipeTimer.cancel();
                                autoSwip(getExecutionTime(currentPage + 1));
                            }

                        }

                    });
                }
            }, delay);
        }


    }

    /**
     * Returns in ms the gap between entry currentPos and entry currentPos+1, so currentPos+1 must
     * be inside timeList. For example, 0:50 and 1:05 give (65 - 50) * 1000 = 15000.
     */
    private  int getExecutionTime(int currentPos){

        int currentMin,currentSec,nextMin,nextSec, i;

        currentMin = Integer.parseInt(timeList.get(currentPos).getMinute());
        currentSec = Integer.parseInt(timeList.get(currentPos).getSecond());
        nextMin = Integer.valueOf(timeList.get(currentPos + 1).getMinute());
        nextSec = Integer.valueOf(timeList.get(currentPos + 1).getSecond());
        i = ((nextMin * 60) + nextSec - ((currentMin * 60) + currentSec));
        i *= 1000;

        return  i;
    }

    private void setViewPager() {

        // The number of timestamps is passed to Utils.getImagesList, which supplies the images for
        // the pages.
        adapter = new ViewPagerAdapter(this, Utils.getImagesList(context,timeList.size()));
        viewPager.setAdapter(adapter);
    }

    private void setView() {
        viewPager =  findViewById(R.id.scroll_act_view_pager);
        // The padding with clipToPadding off lets the edges of neighbouring pages show around the
        // centred one; ScaleTransform shrinks them.
        viewPager.setPageTransformer(true, new ScaleTransform());
        viewPager.setClipToPadding(false);
        viewPager.setPadding((int) getResources().getDimension(R.dimen.view_pager_padding), 0, (int) getResources().getDimension(R.dimen.view_pager_padding), 0);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consuming every touch disables manual swiping, so pages change only through the
                // buttons and the timer, keeping them aligned with the audio.
                return true;
            }
        });
        nextBtn =  findViewById(R.id.scroll_act_next);
        prevBtn =  findViewById(R.id.scroll_act_prev);
        playBtn =  findViewById(R.id.scroll_act_play);
        share =  findViewById(R.id.scroll_act_share_btn);
        seekBar =  findViewById(R.id.seekBar);
        adLayout = findViewById(R.id.scroll_act_ad_btn);
        linearLayoutNoSim = findViewById(R.id.linear_icon_noSim);

        final TextView title = findViewById(R.id.slide_act_title);
        final TextView title2 = findViewById(R.id.slide_act_title2);
        title.setGravity(Gravity.CENTER);
        title2.setGravity(Gravity.CENTER);
    }

    private void setShareBtn() {

        share.setOnClickListener( v -> {
            PTAManager.getInstance(this).showPTAManagerInterstitialAd();
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name)+"\n"+getString(R.string.get_link)+"\n"+Utils.getStoreLink(context, false));
            startActivity(Intent.createChooser(share, "share app link via"));
        });
    }

    /**
     * Fills timeList from the assets file. On an IOException or parse error the exception is only
     * logged and the list keeps its previous, empty contents.
     */
    private void getXMLData() {

        XMLParser xmlParser = new XMLParser();

        try {
            InputStream is = getAssets().open(XMLFileName);
            timeList = xmlParser.parse(is);

        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "couldn't find the xml file in the assets directory");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Log.e(TAG, "error in parse func of XMLParser class");
        }
    }

    private void initSeekBar() {

        // For example, a 180000 ms track gives a maximum of 1800.
        seekBar.setMax(audio.getDuration() / SeekBarPartition);
        final Handler mHandler = new Handler();
        //Make sure you update Seekbar on UI thread
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // audio becomes null after onBackPressed, which drops the bar to 0.
                if (audio != null) {
                    int mCurrentPosition = audio.getCurrentPosition() / SeekBarPartition;
                    seekBar.setProgress(mCurrentPosition);
                } else {
                    seekBar.setProgress(0);
                }
                // The loop ends once the screen is destroyed.
                if (!isDestroyed())
                    mHandler.postDelayed(this, 500);
            }
        });

    }


    @Override
    public void onBackPressed() {
        // The timer is stopped and playback paused before audio is set to null. Clearing it makes
        // onPause and onResume skip hitPlayBtn.
        super.onBackPressed();
        if (iranSim)
            swipeTimer.cancel();
        player.pause(audio);
        audio = null;
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Pausing goes through hitPlayBtn so the swipe timer and play icon change along with the
        // audio.
        if (audio != null && audio.isPlaying()) {
            hitPlayBtn();
            pausedAudio = true;
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        if (audio != null && pausedAudio) {
            hitPlayBtn();
            pausedAudio = false;
        }
    }
}
