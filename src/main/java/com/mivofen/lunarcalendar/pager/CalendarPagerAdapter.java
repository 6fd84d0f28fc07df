/*
 * Wraps a finite PagerAdapter and reports a very large count, so the ViewPager can be swiped
 * either way for a long time. Every call is forwarded with the pager position folded onto the
 * wrapped adapter's positions. The last page object made for each wrapped position is remembered,
 * so callers can fetch the fragment at a pager position. The wrapped count is read once to size
 * the array and again on every fold, so it must stay fixed and non-zero.
 */
package com.mivofen.lunarcalendar.pager;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes a ring of pages endless for a ViewPager: pager position p shows ring page p modulo the
 * ring size, and the pager starts at START_POSITION, where ring page 0 stands with room to go back.
 */
public class CalendarPagerAdapter extends PagerAdapter {
	/**
	 * A multiple of the ring size, so that ring page 0 (today, this month) is shown first.
	 */
	public static final int START_POSITION = 5 * 10000;

	private final PagerAdapter mAdapter;
	/**
	 * The page last made for each ring position.
	 */
	private final Object[] mPages;

	public CalendarPagerAdapter(PagerAdapter adapter) {
		mAdapter = adapter;
		mPages = new Object[adapter.getCount()];
	}

	private int ringPosition(int position) {
		// With a ring of 5, pager positions 50000, 50001 and 49999 map to 0, 1 and 4; positions
		// start at 0, so the remainder is never negative.
		return position % mAdapter.getCount();
	}

	/**
	 * The fragment standing at a pager position, or null before the pager made it.
	 */
	public Fragment getFragment(int position) {
		return (Fragment) mPages[ringPosition(position)];
	}

	@Override
	public int getCount() {
		// That is 100000 positions with START_POSITION in the middle, leaving 50000 pages of room
		// in each direction.
		return 2 * START_POSITION;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object page = mAdapter.instantiateItem(container, ringPosition(position));
		// The slot is overwritten, so getFragment returns the page made most recently for that
		// ring position.
		mPages[ringPosition(position)] = page;
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		mAdapter.destroyItem(container, ringPosition(position), object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		mAdapter.setPrimaryItem(container, ringPosition(position), object);
	}

	@Override
	public void startUpdate(ViewGroup container) {
		mAdapter.startUpdate(container);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		mAdapter.finishUpdate(container);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return mAdapter.isViewFromObject(view, object);
	}

	@Override
	public Parcelable saveState() {
		return mAdapter.saveState();
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		mAdapter.restoreState(state, loader);
	}
}
