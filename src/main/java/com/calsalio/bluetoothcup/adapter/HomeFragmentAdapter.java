/*
 * Serves a list of fragments to a ViewPager by position.
 */
package com.calsalio.bluetoothcup.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a ViewPager: page i is fragments.get(i). The list is kept, not copied.
 */
public class HomeFragmentAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;

	public HomeFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter keeps the fragments it has added in the FragmentManager, so this is
		// asked only when a page is first built, and later changes to the list do not replace
		// pages already made.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
