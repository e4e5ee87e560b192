/*
 * Feeds a ViewPager a fixed array of fragments, with tab titles taken from string resources. The
 * page count comes from tabTitles, so the fragments array needs at least as many entries. getItem
 * and getPageTitle index both arrays by the same position.
 */
package com.obbemex.radio.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TabsAdapter extends FragmentPagerAdapter
{
    private Context context;
    private Fragment[] fragment;
    private int[] tabTitles;

    public TabsAdapter(FragmentManager fm, Context context, int[] tabTitles, Fragment[] fragments)
    {
        super(fm);
        this.context = context;
        this.tabTitles = tabTitles;
        this.fragment = fragments;
    }

    @Override
    public Fragment getItem(int position)
    {
        return fragment[position];
    }

    @Override
    public int getCount()
    {
        return tabTitles.length;
    }

    @Override
    public String getPageTitle(int position)
    {
        return context.getString(tabTitles[position]);
    }
}
