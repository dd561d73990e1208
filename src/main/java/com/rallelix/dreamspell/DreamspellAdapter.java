package com.rallelix.dreamspell;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Always three pages; each gets its position as the "pos" argument and uses it to register with
 * the activity.
 */
public class DreamspellAdapter extends FragmentPagerAdapter {
    private static int NUM_ITEMS = 3;

    public DreamspellAdapter (FragmentManager fm) {
        super(fm);
    }

    // Returns total number of pages
    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
        return DreamspellFragment.newInstance(position);
    }
}
