/*
 * Runs a five-page ring of day fragments whose dates are shifted as the user swipes, so paging
 * looks endless. getItem dates each new page relative to today. On every page change,
 * instantiateItem infers the direction from the previous position and re-dates the page beyond the
 * incoming one to its date plus or minus one day. Weather data arrives through two static
 * BroadcastReceivers that write into the static instance (the most recently constructed adapter)
 * and push it to every added page.
 */
package com.mivofen.lunarcalendar.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.mivofen.lunarcalendar.fragment.DayViewPagerFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Adapter to load fragments from each page of ViewPager.
 */
public class DayViewPagerAdapter extends FragmentPagerAdapter {
	private Context mContext;

	/**
	 * Sized to match getCount. Slots are filled only by getItem, keyed by position.
	 */
	private DayViewPagerFragment []fragments = new DayViewPagerFragment[5];
	
	private int mPosition;
	/**
	 * Starts at -1, so on first creation getItem dates pages 2 and 3 backwards: positions 2, 3, 4,
	 * 0, 1 hold today-3, -2, -1, today, +1.
	 */
	private int mDelta = -1;

	private String mCity;
	private int mIcon;
	private double mTemperature;
	private boolean hasWeatherInfo;
	private static DayViewPagerAdapter instance;

	public DayViewPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		this.mContext = context;
		instance = this;
	}


	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.d("DayViewPagerAdapter", "Global Position: " + mPosition);
		Log.d("DayViewPagerAdapter", "Position: " + position);

		// A forward swipe is the next position or the 4 to 0 wrap, and a backward swipe is the
		// reverse. Any other jump just flips the previous direction.
		if (position == 0 && mPosition == 4 || position == mPosition + 1) {
			mDelta = 1;
		} else if (position == 4 && mPosition == 0 || position == mPosition - 1) {
			mDelta = -1;
		} else {
			mDelta = (mDelta == 1) ? -1 : 1;
		}

		DayViewPagerFragment fmIn = (DayViewPagerFragment) super.instantiateItem(container, position);

		Calendar c = Calendar.getInstance();
		c.setTime(fmIn.getDate());

		// Index of View reflect on Position of item in ViewPager
		int index = (getCount() + position + mDelta) % getCount();
		DayViewPagerFragment fmOut = fragments[index];

		c.add(Calendar.DATE, mDelta);
		// Set Date for view which will be off-screen.
		if (fmOut != null) {
			fmOut.setDate(c.getTime());
			// Only attached fragments are refreshed. Detached ones keep the new date and show it
			// once they are added.
			if (fmOut.isAdded()) {
				if (hasWeatherInfo) {
					fmOut.setWeatherInfo(mCity, mIcon, mTemperature);
				}
				fmOut.initData();
				fmOut.updateData();
			}
		}

		// Update Data for showing Weather of current day.
		if (hasWeatherInfo && fmIn != null) {
			fmIn.setWeatherInfo(mCity, mIcon, mTemperature);
			fmIn.updateData();
		}

		// Remembered so that the next call can tell which way the user moved.
		mPosition = position;
		return fmIn;
	}

	@Override
	public Fragment getItem(int position) {
		DayViewPagerFragment fragment = new DayViewPagerFragment();
		fragments[position] = fragment;
		Calendar c = Calendar.getInstance();
		// Position 0 keeps today's date because no branch changes it. Positions 2 and 3 depend on
		// mDelta: forward gives +2 and +3, backward gives -3 and -2.
		if (position == 4) {
			c.add(Calendar.DATE, -1);
			fragment.setDate(c.getTime());
		} else if (position == 3) {
			c.add(Calendar.DATE, mDelta == 1 ? 3 : -2);
			fragment.setDate(c.getTime());
		} else if (position == 1) {
			c.add(Calendar.DATE,  1);
			fragment.setDate(c.getTime());	
		} else if (position == 2) {
			c.add(Calendar.DATE, mDelta == 1 ? 2 : -3);
			fragment.setDate(c.getTime());
		}
		
		// Update Weather Info
		if (hasWeatherInfo) {
			Bundle bundle = new Bundle();
			bundle.putString("city", mCity);
			bundle.putInt("icon", mIcon);
			bundle.putDouble("temp", mTemperature);
			fragment.setArguments(bundle);
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return 5;
	}

	/**
	 * Passes the current weather information to every added page and refreshes it.
	 */
	public void updateData() {
		for (DayViewPagerFragment fm : fragments) {
			if (fm != null && fm.isAdded()) {
				fm.setWeatherInfo(mCity, mIcon, mTemperature);
				fm.updateData();
			}
		}
	}
	
	/**
	 * Tells every added page that GPS of device is disabled.
	 */
	public void onGpsDisabled() {
		for (DayViewPagerFragment fm : fragments) {
			if (fm != null && fm.isAdded()) {
				fm.setWeatherInfo(mCity, mIcon, mTemperature);
				fm.onGpsDisabled();
			}
		}
	}
	
	/**
	 * Shifts the date of every page by the given number of milliseconds.
	 */
	public void setDeltaTime(long delta) {
		// Pages are re-dated even when they are not added, but updateData is called on each of
		// them regardless.
		for (DayViewPagerFragment fm : fragments) {
			if (fm != null) {
				Date d = fm.getDate();
				d.setTime(d.getTime() + delta);
				fm.setDate(d);
				fm.updateData();
			}
		}
	}

	/**
	 * Receives weather information and shows it on the pages.
	 */
	public static class WeatherReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("DayViewPagerAdapter", "Start handle onReceive weather broadcast ...");
			String city = intent.getStringExtra("city");
			// Missing extras default to icon 0 and temperature 0.0.
			int icon = intent.getIntExtra("icon", 0);
			double temp = intent.getDoubleExtra("temperature", 0);
			// The receiver does nothing until an adapter has been constructed, because instance
			// stays null until then.
			if (instance != null) {
				instance.hasWeatherInfo = true;
				instance.mCity = city;
				instance.mIcon = icon;
				instance.mTemperature = temp;
				instance.updateData();
			}
		}
	}
	
	
	/**
	 * Receive broadcast message when GPS disabled.
	 */
	public static class GpsDisabledReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (instance != null) {
				// The icon and temperature keep their last values and are still passed to the
				// pages, together with the "GPS DISABLED" city text.
				instance.hasWeatherInfo = false;
				instance.mCity = "GPS DISABLED";
				instance.onGpsDisabled();
			}
		}
	}
}
