/*
 * Builds the start screen: a banner ad, a button that opens the story slides, an ad button, and a
 * popup menu with rate and privacy links. onCreate also starts a background check of the store
 * page. If the page lists a higher version code than the installed one, a forced update dialog is
 * shown. Back presses go through an exit dialog and a five-second double-press window tracked in
 * backPressed.
 */
package com.jaldeno.payambaranstory.Activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaldeno.payambaranstory.PTAManager;
import com.jaldeno.payambaranstory.R;
import com.jaldeno.payambaranstory.Util.ExitDialog;
import com.jaldeno.payambaranstory.Util.ForceUpdateDialog;
import com.jaldeno.payambaranstory.Util.Utils;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainActivity extends AppCompatActivity {

    private ImageView startBtn, rate, privacy;
    private LinearLayout adLayout, popupLayout;
    private Context context;
    private Dialog exitDialog;
    private PopupWindow mypopupWindow;
    /**
     * True for five seconds after the first back press, and reset by onRestart. While it is set, a
     * second press exits at once instead of showing the dialog again.
     */
    private boolean backPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The application context is kept for rateApp, which builds its store links from it.
        context = getApplicationContext();
        Utils.designeActionBar(MainActivity.this);
        // Ads are initialized here, before the banner request on the next statement.
        PTAManager.getInstance(MainActivity.this).initializePTAAds();

        PTAManager.getInstance(MainActivity.this).showPTAManagerBannerAd(findViewById(R.id.main_act_ad_layout));

        try {
            // Starts an asynchronous store lookup; the checked exceptions only cover reading this
            // package's own PackageInfo and are just printed.
            check_new_version();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // setPopUpWindow must run before the popup layout is tapped, because the click handler set
        // in setView uses mypopupWindow.
        setView();
        setPopUpWindow();
        setAdvertise();
    }

    private void setAdvertise() {
        adLayout = findViewById(R.id.main_act_ad_btn);
        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PTAManager.getInstance(getApplicationContext()).showPTAManagerInterstitialAd();

            }
        });
    }

    private void setView()
    {
        popupLayout = findViewById(R.id.popup_menu_layout);
        TextView title2 = findViewById(R.id.main_act_title2);
        TextView title = findViewById(R.id.main_act_title);
        title2.setGravity(Gravity.CENTER);
        title.setGravity(Gravity.CENTER);

        popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anchors the popup just below the tapped menu layout with no offset.
                mypopupWindow.showAsDropDown(view, 0, 0);
            }
        });
        startBtn = findViewById(R.id.start_story);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, PageSlideActivity.class));
            }
        });
    }

    private void setPopUpWindow()
    {
        // The popup is focusable and outside-touchable, so a tap outside it or the back key
        // dismisses it.
        LayoutInflater inflater = (LayoutInflater)
                getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.pop_up_menu, null);
        // The width is one eighth of Utils.getDeviceWidth, for example 1080 gives 135, while the
        // height wraps its content.
        mypopupWindow = new PopupWindow(
                layout, (Utils.getDeviceWidth(this)/8), ViewGroup.LayoutParams.WRAP_CONTENT, true);


        mypopupWindow.setOutsideTouchable(true);
        mypopupWindow.setFocusable(true);

        // ColorDrawable(Color.TRANSPARENT) gives the popup window a transparent background
        mypopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rate = layout.findViewById(R.id.popup_menu_rate);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateApp();
                mypopupWindow.dismiss();
            }
        });

        privacy = layout.findViewById(R.id.popup_menu_privacy);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the privacy_link string resource in whatever app handles ACTION_VIEW for
                // that URI.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.privacy_link))));
                mypopupWindow.dismiss();
            }
        });
    }

    private void rateApp()
    {
        // The first intent is restricted to the Play Store package. If no activity can handle it,
        // the catch retries with Utils.getStoreLink(context, false) and no package restriction.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.getStoreLink(context, true)));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.getStoreLink(context, false))));
        }

    }

    @Override
    public void onBackPressed() {
        // The first press shows the exit dialog and arms a five-second window. A second press
        // inside that window dismisses the dialog, shows the end splash and lets the default back
        // handling finish the activity.
        if(!backPressed) {
            exitDialog = new ExitDialog(MainActivity.this, this, new ExitDialog.ExitDialogListener() {
                @Override
                public void exit() {
                    // Confirming in the dialog runs the same end splash and default back handling
                    // as the quick second press.
                    PTAManager.getInstance(getApplicationContext()).showPandoraEndSplash();
                    MainActivity.super.onBackPressed();
                }
            });

            exitDialog.show();
            backPressed = true;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    backPressed = false;
                }
            }, 5000);
        }else {
            exitDialog.dismiss();
            PTAManager.getInstance(this).showPandoraEndSplash();
            MainActivity.super.onBackPressed();
            backPressed = false;
        }
    }


    @Override
    protected  void  onDestroy(){
        super.onDestroy();
        // Dismisses a dialog that may still be showing so it is not left attached to a destroyed
        // activity.
        if(exitDialog!= null)
            exitDialog.dismiss();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        backPressed = false;
    }

    /**
     * Reads the installed versionCode and hands it, with the package name, to the async lookup;
     * only onPostExecute acts on the result.
     */
    private void check_new_version() throws PackageManager.NameNotFoundException, IOException {
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
        int version = packageInfo.versionCode;
        String package_name = this.getPackageName();
        new FetchAppVersionFromGooglePlayStore(version, package_name, getApplicationContext()).execute();
    }




    /**
     * Fetches the store page off the main thread and returns the version text found there, or
     * null. The result is compared on the main thread with the installed code.
     */
    class FetchAppVersionFromGooglePlayStore extends AsyncTask<String,Void,String> {

        int versionCode;
        String package_name;
        String TAG = "async in main";
        Context context;

        public FetchAppVersionFromGooglePlayStore(int thisVersion, String _package,Context _context){
            versionCode = thisVersion;
            package_name = _package;
            context = _context;

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {
            String newVersion = null;

            if(!TextUtils.isEmpty(package_name))
                Log.e("main","PackageName: "+ package_name);

            try {
                // The base URL can be overridden by the store.page system property; the package
                // name and "&hl=en" are appended to it. The request gives up after 5000 ms, and an
                // IOException leaves newVersion null.
                Document document = Jsoup.connect(System.getProperty("store.page", "https://play.google.com/store/apps/details?id=") + package_name + "&hl=en")
                        .timeout(5000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                if (document != null) {
                    // Finds elements whose own text contains "Current Version" and takes their
                    // siblings' text. Each match overwrites newVersion, so the last sibling of the
                    // last matching element wins.
                    Elements elements = document.getElementsContainingOwnText("Current Version");
                    for (Element ele : elements) {
                        if (ele.siblingElements() != null) {
                            Elements sibElemets = ele.siblingElements();
                            for (Element sibElemet : sibElemets) {
                                newVersion = sibElemet.text();
                                Log.e("TAG","new version is "+newVersion);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG,e.getMessage());
            }
            return newVersion;
        }

        @Override
        protected void onPostExecute(String value) {
            try{
                // The value must parse as a plain integer; for example "1.2" throws
                // NumberFormatException, which is only logged by the outer catch and no dialog is
                // shown.
                if(!TextUtils.isEmpty(value)){
                    int newVerInt = Integer.parseInt(value);
                    Log.e("main ,onPost","new Version: "+ value);
                    // For example, an installed code of 12 and a page value of "13" shows the
                    // dialog, while "12" or lower does nothing.
                    if ( versionCode < newVerInt ){
                        ForceUpdateDialog forceUpdateDialog = new ForceUpdateDialog(MainActivity.this,new ForceUpdateDialog.ForceUpdateListener() {
                            @Override
                            public void updateApp() {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +  package_name));
                                    intent.setPackage("com.android.vending");
                                    // FLAG_ACTIVITY_NEW_TASK is required because context here is
                                    // the application context, not an activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException anfe) {
                                    // With no Play Store app installed, it falls back to the
                                    // app_link string resource followed by the package name.
                                    context.startActivity(
                                            new Intent(Intent.ACTION_VIEW, Uri.parse( context.getResources().getString(R.string.app_link) +package_name))
                                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                }
                            }
                        });
                        forceUpdateDialog.show();
                    }
                }else{
                    Log.e(TAG,"incorrect result for new version");
                }
            }catch (Exception e){
                Log.e(TAG,e.getMessage());
            }
        }
    }

}
