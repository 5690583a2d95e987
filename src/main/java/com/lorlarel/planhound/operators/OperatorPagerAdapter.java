package com.lorlarel.planhound.operators;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** The recharge tab's category pages: one OperatorFragment per recharge type, titled by type. */
public class OperatorPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<OperatorFragment> fragments;
    private final String[] titles;

    public OperatorPagerAdapter(FragmentManager fm, ArrayList<OperatorFragment> fragments, String[] titles) {
        super(fm);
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
        return titles[position];
    }
}
