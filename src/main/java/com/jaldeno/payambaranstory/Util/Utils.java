package com.jaldeno.payambaranstory.Util;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.jaldeno.payambaranstory.R;

import java.util.ArrayList;

public class Utils {

    /** The screens lay out their own titles, so the action bar is hidden. */
    public static void designeActionBar(AppCompatActivity activity) {
        activity.getSupportActionBar().hide();
    }

    public static int getDeviceWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /** true gives the Play Store app's market link, false the web link. */
    public static String getStoreLink(Context context, boolean market) {
        String link = market ? "market://details?id=" : context.getString(R.string.app_link);
        return link + context.getPackageName();
    }

    /** The page images page1 to page{count}, in order. */
    public static ArrayList<Integer> getImagesList(Context context, int count) {
        ArrayList<Integer> images = new ArrayList<>();
        for (int i = 1; i <= count; i++)
            images.add(context.getResources().getIdentifier("page" + i, "drawable", context.getPackageName()));
        return images;
    }
}
