/*
 * Supplies a ViewPager with fragments and page titles from two parallel lists, where position i
 * maps to fragments[i] and titles[i]. The page count comes from the titles list alone. destroyItem
 * is overridden with an empty body, so this adapter never detaches or destroys a page that leaves
 * the screen.
 */
package com.sydedex.sdk.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class AppPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private List<Fragment> fragments;
    private List<String> titles;

    public AppPagerAdapter(FragmentManager fm,Context context,List<Fragment> fragments,List<String> titles) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
        this.titles = titles;
    }


    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        // Counting titles means the fragments list needs at least as many entries, or getItem
        // throws IndexOutOfBoundsException for the extra pages.
        return this.titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }

    // Pages are kept alive instead of being destroyed
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }


}
