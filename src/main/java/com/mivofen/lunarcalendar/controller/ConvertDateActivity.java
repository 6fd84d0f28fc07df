/*
 * Converts between solar and lunar dates using two sets of three wheels (day, month, year) that
 * are kept in step both ways. onCreate binds the views and builds one listener per set in init,
 * then setData fills every wheel from today's date and attaches the listeners. Turning a solar
 * wheel runs updateOnSolarCalendarChanged, which recomputes the lunar wheels, and turning a lunar
 * wheel runs updateOnLunarCalendarChanged, which does the reverse. Each update detaches the other
 * set's listener while it moves those wheels and reattaches it afterwards, then rewrites both text
 * labels with the result.
 */
package com.mivofen.lunarcalendar.controller;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.adapter.DateTimePickerAdapter;
import com.mivofen.lunarcalendar.utils.DateUtils;
import com.mivofen.lunarcalendar.view.wheel.OnWheelChangedListener;
import com.mivofen.lunarcalendar.view.wheel.WheelView;

import java.util.Calendar;

public class ConvertDateActivity extends SherlockFragmentActivity {

	/**
	 * Solar year wheel items are indexed as year minus MIN_SOLAR_YEAR, so 2024 is item 124.
	 */
	public static final int MIN_SOLAR_YEAR = 1900;
	public static final int MAX_SOLAR_YEAR = 2200;
	private WheelView mSolarDay, mSolarMonth, mSolarYear;
	private WheelView mLunarDay, mLunarMonth, mLunarYear;
	private TextView mCurrentSolarDay, mCurrentLunarDay;
	private OnWheelChangedListener mSolarListener, mLunarListener;
	private Calendar mCalendar;

	/**
	 * Lunar year bounds are derived in init from the solar bounds. They are static, so every
	 * instance's init overwrites them. A lunar year wheel item is the year minus sMinLunarYear.
	 */
	public static int sMinLunarYear;
	public static int sMaxLunarYear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_convert_date);
		// init must run before setData, because setData reads the wheels, the listeners and
		// sMinLunarYear that init assigns.
		init();
		setData();
	}

	/**
	 * Initialize wheel and events
	 */
	private void init() {
		getSupportActionBar().setIcon(R.drawable.app_icon);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mSolarDay = (WheelView) findViewById(R.id.day_picker);
		mSolarMonth = (WheelView) findViewById(R.id.month_picker);
		mSolarYear = (WheelView) findViewById(R.id.year_picker);

		mLunarDay = (WheelView) findViewById(R.id.lunar_day_picker);
		mLunarMonth = (WheelView) findViewById(R.id.lunar_month_picker);
		mLunarYear = (WheelView) findViewById(R.id.lunar_year_picker);

		mCurrentLunarDay = (TextView) findViewById(R.id.current_lunar_date_value);
		mCurrentSolarDay = (TextView) findViewById(R.id.current_date_value);

		// The lunar years of 1 Jan in the first solar year and 31 Dec in the last one bound the
		// lunar wheel. Index 2 of the returned array is the year, following the day, month, year
		// order used throughout this class.
		sMinLunarYear = DateUtils.convertSolar2Lunar(1, 1, MIN_SOLAR_YEAR, 7.0)[2];
		sMaxLunarYear = DateUtils.convertSolar2Lunar(31, 12, MAX_SOLAR_YEAR, 7.0)[2];

		// Initialize events
		mSolarListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateOnSolarCalendarChanged();
			}
		};

		mLunarListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateOnLunarCalendarChanged();
			}
		};

	}

	/**
	 * Add data to wheel
	 */
	private void setData() {
		// Calendar.MONTH is zero-based, hence the +1 for the one-based month passed to the
		// adapters and DateUtils.
		mCalendar = Calendar.getInstance();
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		int month = mCalendar.get(Calendar.MONTH) + 1;
		int year = mCalendar.get(Calendar.YEAR);

		// Each wheel gets an adapter with its value range and selected index, and the same index
		// is then set as the current item. The listener is added only after that, so this setup
		// does not fire an update.
		mSolarYear.setViewAdapter(new DateTimePickerAdapter(this, MIN_SOLAR_YEAR,
				MAX_SOLAR_YEAR, year - MIN_SOLAR_YEAR));
		mSolarYear.setCurrentItem(year - MIN_SOLAR_YEAR);
		mSolarYear.addChangingListener(mSolarListener);

		mSolarMonth.setViewAdapter(new DateTimePickerAdapter(this, 1, 12, month - 1));
		mSolarMonth.setCurrentItem(month - 1);
		mSolarMonth.addChangingListener(mSolarListener);

		// The day wheel length follows the real length of the current month, for example 29 in a
		// leap February.
		int numberOfDays = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		mSolarDay.setViewAdapter(new DateTimePickerAdapter(this, 1, numberOfDays, day - 1));
		mSolarDay.setCurrentItem(day - 1);
		mSolarDay.addChangingListener(mSolarListener);

		// date holds the lunar day, month and year at indices 0, 1 and 2.
		int[] date = DateUtils.convertSolar2Lunar(day, month, year, 7.0);
		mLunarYear.setViewAdapter(new DateTimePickerAdapter(this, sMinLunarYear, sMaxLunarYear,
				date[2] - sMinLunarYear));
		mLunarYear.setCurrentItem(date[2] - sMinLunarYear);
		mLunarYear.addChangingListener(mLunarListener);

		mLunarMonth.setViewAdapter(new DateTimePickerAdapter(this, 1, 12, date[1] - 1));
		mLunarMonth.setCurrentItem(date[1] - 1);
		mLunarMonth.addChangingListener(mLunarListener);

		// The lunar day wheel is sized by the number of days in that lunar month, using the same
		// 7.0 argument as the other lunar calls here.
		numberOfDays = DateUtils.getNumberOfDaysInLunarMonth(date[1], date[2], 7.0);
		mLunarDay.setViewAdapter(new DateTimePickerAdapter(this, 1, numberOfDays, date[0] - 1));
		mLunarDay.setCurrentItem(date[0] - 1);
		mLunarDay.addChangingListener(mLunarListener);

		setCurrentDate(mCurrentSolarDay, day, month, year);
		setCurrentDate(mCurrentLunarDay, date[0], date[1], date[2]);
	}

	/**
	 * Callback on solar calendar changed
	 */
	private void updateOnSolarCalendarChanged() {
		Log.i("JUMP", "update on solar calendar changed");
		// The lunar listener is removed before the lunar wheels are moved, so the setCurrentItem
		// calls below do not run updateOnLunarCalendarChanged and feed back into this update.
		removeWheelChangedListener(mLunarYear, mLunarMonth, mLunarDay,
				mLunarListener);
		// The fresh Calendar is pinned to day 1 before the year and month are set. Otherwise a
		// today of the 31st set into February would roll over into March and report the wrong
		// month length.
		mCalendar = Calendar.getInstance();
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		mCalendar.set(Calendar.YEAR, mSolarYear.getCurrentItem()
				+ MIN_SOLAR_YEAR);
		mCalendar.set(Calendar.MONTH, mSolarMonth.getCurrentItem());
		int maxDays = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The selected day is clamped to the new month's length, so day 31 becomes 30 (item 29)
		// when the month changes to April.
		int curDay = Math.min(maxDays, mSolarDay.getCurrentItem() + 1);
		mSolarDay.setCurrentItem(curDay - 1);
		((DateTimePickerAdapter) mSolarDay.getViewAdapter()).setMaxValue(maxDays);
		setCurrentValue(mSolarDay, mSolarMonth, mSolarYear);
		int dd = mSolarDay.getCurrentItem() + 1;
		int mm = mSolarMonth.getCurrentItem() + 1;
		int yy = mSolarYear.getCurrentItem() + MIN_SOLAR_YEAR;
		// Wheel indices are turned back into one-based day and month values and a full year before
		// conversion.
		int[] lunar = DateUtils.convertSolar2Lunar(dd, mm, yy, 7.0);
		mLunarYear.setCurrentItem((lunar[2] - MIN_SOLAR_YEAR) + 1);
		mLunarMonth.setCurrentItem(lunar[1] - 1);
		// The lunar day range is reset to the converted lunar month's length before the lunar day
		// is selected.
		int lunarMaxDays = DateUtils.getNumberOfDaysInLunarMonth(lunar[1], lunar[2], 7.0);
		((DateTimePickerAdapter) mLunarDay.getViewAdapter()).setMaxValue(lunarMaxDays);
		mLunarDay.setCurrentItem(lunar[0] - 1);
		setCurrentValue(mLunarYear, mLunarMonth, mLunarDay);
		addWheelChangedListener(mLunarYear, mLunarMonth, mLunarDay,
				mLunarListener);
		// The labels are refreshed last, from the values just computed.
		setCurrentDate(mCurrentSolarDay, dd, mm, yy);
		setCurrentDate(mCurrentLunarDay, lunar[0], lunar[1], lunar[2]);
	}

	private void updateOnLunarCalendarChanged() {
		Log.i("JUMP", "update on lunar calendar changed");
		// The solar listener is detached for the same reason as in the solar update: moving the
		// solar wheels must not start a conversion back.
		removeWheelChangedListener(mSolarDay, mSolarMonth, mSolarYear,
				mSolarListener);
		int dd = mLunarDay.getCurrentItem() + 1;
		int mm = mLunarMonth.getCurrentItem() + 1;
		int yy = mLunarYear.getCurrentItem() + sMinLunarYear;
		int lunarMaxDays = DateUtils.getNumberOfDaysInLunarMonth(mm, yy, 7.0);
		// The lunar day is clamped to the month's length, so day 30 in a 29-day lunar month
		// becomes 29, and that clamped day is the one converted.
		int currentDay = Math.min(lunarMaxDays, dd);
		((DateTimePickerAdapter) mLunarDay.getViewAdapter()).setMaxValue(lunarMaxDays);
		mLunarDay.setCurrentItem(currentDay - 1);
		setCurrentValue(mLunarYear, mLunarMonth, mLunarDay);
		int[] date = DateUtils.convertLunar2Solar(currentDay, mm, yy, 7.0);
		// The solar day range is set from the converted month before the solar day index is
		// selected, so the index falls within it.
		int numberOfDays = DateUtils.getNumberOfDaysInMonth(date[1], date[2]);
		DateTimePickerAdapter solarDayAdapter = ((DateTimePickerAdapter) mSolarDay.getViewAdapter());
		solarDayAdapter.setMaxValue(numberOfDays);
		mSolarDay.setCurrentItem(date[0] - 1);
		mSolarMonth.setCurrentItem(date[1] - 1);
		mSolarYear.setCurrentItem(date[2] - MIN_SOLAR_YEAR);
		setCurrentValue(mSolarDay, mSolarMonth, mSolarYear);
		addWheelChangedListener(mSolarDay, mSolarMonth, mSolarYear, mSolarListener);
		setCurrentDate(mCurrentLunarDay, currentDay, mm, yy);
		setCurrentDate(mCurrentSolarDay, date[0], date[1], date[2]);
	}

	/**
	 * These helpers detach or attach one listener on three wheels. They are used in pairs around
	 * programmatic wheel moves.
	 */
	private void removeWheelChangedListener(WheelView wheel1,
			WheelView wheel2, WheelView wheel3, OnWheelChangedListener listener) {
		wheel1.removeChangingListener(listener);
		wheel2.removeChangingListener(listener);
		wheel3.removeChangingListener(listener);
	}

	private void addWheelChangedListener(WheelView wheel1, WheelView wheel2, WheelView wheel3,
			OnWheelChangedListener listener) {
		wheel1.addChangingListener(listener);
		wheel2.addChangingListener(listener);
		wheel3.addChangingListener(listener);
	}

	/**
	 * Copies each wheel's current index into its adapter, so each adapter's current value matches
	 * its wheel.
	 */
	private void setCurrentValue(WheelView wheel1, WheelView wheel2, WheelView wheel3) {
		((DateTimePickerAdapter) wheel1.getViewAdapter()).setCurrentValue(wheel1.getCurrentItem());
		((DateTimePickerAdapter) wheel2.getViewAdapter()).setCurrentValue(wheel2.getCurrentItem());
		((DateTimePickerAdapter) wheel3.getViewAdapter()).setCurrentValue(wheel3.getCurrentItem());
	}

	/**
	 * The suffix is chosen by view id: current_date_value gets the solar suffix and any other view
	 * gets the lunar one. Numbers are printed without padding, for example 5/3/2024.
	 */
	private void setCurrentDate(TextView value, int day, int month, int year) {
		if (value.getId() == R.id.current_date_value) {
			value.setText(String.format("%s/%s/%s (Dương lịch)", String.valueOf(day), String.valueOf(month), String.valueOf(year)));
		} else {
			value.setText(String.format("%s/%s/%s (Âm lịch)", String.valueOf(day), String.valueOf(month), String.valueOf(year)));
		}
	}

	/**
	 * The home button closes the activity. The event is still passed to the superclass.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				finish();
				break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
