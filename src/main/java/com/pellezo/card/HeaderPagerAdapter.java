/*
 * Serves a fixed list of ready-made views as ViewPager pages: each position maps straight to its
 * list entry, and the view itself is the page key that isViewFromObject compares. The page-change
 * callbacks do nothing.
 */
package com.pellezo.card;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The pages of a card detail's header: the header view first, then the card's images. It also
 * follows the page the user turned to.
 */
public class HeaderPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

	private final List<View> views;

	public HeaderPagerAdapter(Context context, List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view can have only one parent, so one still held by an earlier container must be
		// detached before the pager adds it again, or addView would throw.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
