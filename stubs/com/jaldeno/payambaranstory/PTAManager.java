package com.jaldeno.payambaranstory;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

/**
 * Stand-in for the ad service, which cannot be had here: it logs each request and shows no ad.
 */
public class PTAManager {

    private static final String TAG = "PTAManager";
    private static PTAManager instance;

    public static PTAManager getInstance(Context context) {
        if (instance == null)
            instance = new PTAManager();
        return instance;
    }

    public void initializePTAAds() {
        Log.i(TAG, "initialize ads");
    }

    public void showPTAManagerBannerAd(ViewGroup adLayout) {
        Log.i(TAG, "banner ad");
    }

    public void showPTAManagerInterstitialAd() {
        Log.i(TAG, "interstitial ad");
    }

    public void showPandoraEndSplash() {
        Log.i(TAG, "end splash");
    }
}
