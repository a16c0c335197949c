/*
 * Turns a list of drawable resource ids into pages, one ImageView each. getCount gives the page
 * total. instantiateItem builds and attaches a page's view and returns that same view as its key.
 * isViewFromObject matches key to view by identity, and destroyItem detaches the view.
 */
package com.jaldeno.payambaranstory.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/** One ImageView a page, one page an image. */
public class ViewPagerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Kept by reference, not copied, so the page total follows whatever this list holds.
     */
    private final ArrayList<Integer> images;

    public ViewPagerAdapter(Context context, ArrayList<Integer> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(images.get(position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
