/*
 * Serves a list of fragments as pager pages, page i being entry i of the list.
 */
package com.galtato.welnotec;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages through the fragments of TabsFragment's tabs, one page a tab.
 */
public class FeedPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> mFragments;

	public FeedPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// The list is kept by reference, so later changes to it change the pages and getCount.
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
