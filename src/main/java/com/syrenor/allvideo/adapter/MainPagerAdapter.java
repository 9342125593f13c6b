/*
 * Feeds a ViewPager from two parallel lists: the fragment at an index is that page, and the string
 * at the same index is its tab title. The page count comes only from the fragments list, so titles
 * needs at least as many entries or getPageTitle throws.
 */
package com.syrenor.allvideo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the main pager, paired with their titles by index
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;
    private ArrayList<String> titles;

    public MainPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments,
                            ArrayList<String> titles) {
        super(fragmentManager);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
