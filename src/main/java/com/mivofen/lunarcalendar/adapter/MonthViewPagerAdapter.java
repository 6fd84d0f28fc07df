/*
 * Feeds a five-page ViewPager as a ring of months, where each page is a MonthViewPagerFragment
 * holding a date. Each time a page is instantiated, the adapter infers the scroll direction from
 * the last position and re-dates the slot one step beyond it, so five fragments can scroll without
 * end. getItem gives first dates relative to the current month, and setDeltaTime shifts every
 * built page by a time span.
 */
package com.mivofen.lunarcalendar.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.mivofen.lunarcalendar.fragment.MonthViewPagerFragment;

import java.util.Calendar;
import java.util.Date;

public class MonthViewPagerAdapter extends FragmentPagerAdapter {

	/**
	 * The pages of this adapter only. getItem fills slots 0–4 by position, matching getCount.
	 */
	private MonthViewPagerFragment[] fragments = new MonthViewPagerFragment[5];
	private MonthViewPagerFragment.OnClickDateItem mOnClickDateItemHandler;
	private int mPosition;
	/**
	 * Scroll direction in months, +1 forward or -1 backward; getItem reads it for positions 2 and
	 * 3.
	 */
	private int mDelta = -1;

	public MonthViewPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		// The context must implement OnClickDateItem, or this cast throws ClassCastException.
		mOnClickDateItemHandler = (MonthViewPagerFragment.OnClickDateItem) context;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.d("MonthViewPagerAdapter", "Global Position: " + this.mPosition);
		Log.d("MonthViewPagerAdapter", "Position: " + position);
		// A step to the next slot, including 4 to 0, is forward, and a step to the previous slot,
		// including 0 to 4, is backward; any other jump flips the direction.
		if ((position == 0 && this.mPosition == 4 ) || position == this.mPosition + 1) {
			// Up
			this.mDelta = 1;
		}
		else if ((position == 4 && this.mPosition == 0 ) || position == this.mPosition - 1) {
			// Down
			this.mDelta = -1;
		}
		else {
			// Toggle direction
			this.mDelta = (this.mDelta == 1) ? -1 : 1;
		}

		// The direction is set before this call because the base class calls getItem here when the
		// fragment does not exist yet, and getItem reads it.
		MonthViewPagerFragment fragment = (MonthViewPagerFragment) super.instantiateItem(container, position);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(fragment.getDate());

		// For example, moving from 2 to 3 gives delta 1, so slot (5+3+1)%5 = 4 gets page 3's month
		// plus one.
		MonthViewPagerFragment reservedFragment = fragments[(getCount() + position + this.mDelta) % getCount()];
		calendar.add(Calendar.MONTH, this.mDelta);


		if (reservedFragment != null) {
			reservedFragment.setDate(calendar.getTime());
			if (reservedFragment.isAdded()) reservedFragment.updateData();
		}

		this.mPosition = position;

		return fragment;
	}

	@Override
	public Fragment getItem(int position) {
		MonthViewPagerFragment fragment = new MonthViewPagerFragment();
		fragment.setOnClickDateItemHandler(mOnClickDateItemHandler);
		fragments[position] = fragment;


		Calendar calendar = Calendar.getInstance();
		if (position == 4) {
			calendar.add(Calendar.MONTH, -1);
			fragment.setDate(calendar.getTime());
		}
		else if (position == 3) {
			calendar.add(Calendar.MONTH, (this.mDelta == 1) ? 3 : -2);
			fragment.setDate(calendar.getTime());
		}
		else if (position == 1) {
			calendar.add(Calendar.MONTH, 1);
			fragment.setDate(calendar.getTime());
		}
		else if (position == 2) {
			calendar.add(Calendar.MONTH, (this.mDelta == 1) ? 2 : -3);
			fragment.setDate(calendar.getTime());
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return 5;
	}

	/**
	 * Adds delta milliseconds in place to the Date each built page returns, then refreshes the
	 * page; empty slots are skipped.
	 */
	public void setDeltaTime(long delta) {
		for (MonthViewPagerFragment fragment : fragments) {
			if (fragment == null) continue;
			Date date = fragment.getDate();
			date.setTime(date.getTime() + delta);

			fragment.setDate(date);
			fragment.updateData();
		}
	}
}
