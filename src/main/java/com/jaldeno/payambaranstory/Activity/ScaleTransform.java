/*
 * Shrinks pages off to either side of centre to 0.8 of their height, leaving the centred page full
 * size.
 */
package com.jaldeno.payambaranstory.Activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

class ScaleTransform implements ViewPager.PageTransformer {


    @Override
    public void transformPage(View page, float position) {

        if (position < -1) {
            // [-Infinity,-1): page is left unchanged

        }else if (position < 0) {

            page.setScaleY(0.8f);

        } else if (position <= 1) {

            // Scale is reset here because pages are reused and may have been shrunk earlier.
            page.setScaleX(1f);
            page.setScaleY(1f);

        } else if (position > 1) {

            page.setScaleY(0.8f);
        }
    }
}
