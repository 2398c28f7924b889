/*
 * Feeds a ViewPager with fragments from a list supplied by the caller, and gives page titles from
 * a separate list seeded with two entries. The fragment list is the caller's own list, so
 * addFragment and removeFragment change it in place, and each change calls notifyDataSetChanged.
 * removeFragment finds a title and drops the fragment at the same index, so it assumes title n
 * belongs to fragment n.
 */
package com.telsalia.task.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;
    private List<String> titles = new ArrayList<>();

    public AddFragmentAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        fragmentList = list;
        titles.add("page1");
        titles.add("page2");
    }

    public void addFragment(Fragment fragment){
        fragmentList.add(fragment);
        notifyDataSetChanged();
    }

    public void removeFragment(String title){
        if (titles != null) {
            int index = titles.indexOf(title);
            if (index < 0) {
                return;
            }
            titles.remove(index);
            fragmentList.remove(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public Fragment getItem(int i) {
        return fragmentList.get(i);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the fragment's hashCode, so FragmentPagerAdapter tags each fragment by
        // instance rather than by position.
        return fragmentList.get(position).hashCode();
    }
}
