/*
 * Hands a ViewPager the fragments of the given list by position; the list is kept as passed, so
 * its size and order decide the pages.
 */
package com.pellezo.card.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages a fixed list of fragments (guide or advertisement pages).
 */
public class GuideFragmentPagerAdapter extends FragmentPagerAdapter {

	private final List<Fragment> fragments;

	public GuideFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
