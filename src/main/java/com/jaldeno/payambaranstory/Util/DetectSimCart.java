/*
 * Lazily creates one shared instance holding the TelephonyManager, and answers whether the SIM's
 * country code is ir in any letter case; the code is read anew on each call.
 */
package com.jaldeno.payambaranstory.Util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DetectSimCart {

    private static DetectSimCart instance;
    private final TelephonyManager telephonyManager;

    private DetectSimCart(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static DetectSimCart getInstance(Context context) {
        if (instance == null)
            instance = new DetectSimCart(context.getApplicationContext());
        return instance;
    }

    /** True when the SIM's country is Iran. */
    public boolean isFromIran() {
        return "ir".equalsIgnoreCase(telephonyManager.getSimCountryIso());
    }
}
