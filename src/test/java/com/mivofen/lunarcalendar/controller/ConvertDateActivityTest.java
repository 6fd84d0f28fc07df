/*
 * Drives ConvertDateActivity through its WheelView pickers and checks that moving the solar wheels
 * updates the lunar wheels and the lunar caption, and the reverse. Wheel positions are zero-based
 * offsets: day and month are stored minus one, the solar year minus 1900 and the lunar year minus
 * ConvertDateActivity.sMinLunarYear. The helpers at the bottom add those offsets back, so a date
 * read from the wheels can be compared as a plain day/month/year string.
 */
package com.mivofen.lunarcalendar.controller;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.host.Host;
import com.mivofen.lunarcalendar.utils.DateUtils;
import com.mivofen.lunarcalendar.view.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Calendar;

/**
 * The solar and lunar wheels of ConvertDateActivity follow each other both ways.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ConvertDateActivityTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		activity = Robolectric.setupActivity(ConvertDateActivity.class);
	}

	@Test
	public void solarAndLunarWheelsStayInStep() {
		// Opened on today: the lunar day wheel is as long as today's lunar month.
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1. Elements 1 and 2 of the converted result are
		// passed on as the month and year for the day count.
		int[] today = DateUtils.convertSolar2Lunar(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.YEAR), 7.0);
		// count reads the adapter's item count, so this is the number of days the lunar day wheel
		// offers, not how many rows are visible.
		assertEquals(DateUtils.getNumberOfDaysInLunarMonth(today[1], today[2], 7.0), count(R.id.lunar_day_picker));

		// Solar 10/02/2024 (Tết) -> lunar 1/1/2024, a 29-day month.
		set(R.id.day_picker, 10 - 1, R.id.month_picker, 2 - 1, R.id.year_picker, 2024 - 1900);
		// The solar year index here is 2024 - 1900 = 124. The lunar wheels were never touched, so
		// this shows they followed the solar wheels.
		assertEquals("1/1/2024", lunar());
		assertEquals("1/1/2024 (Âm lịch)", text(R.id.current_lunar_date_value));
		assertEquals(29, count(R.id.lunar_day_picker));

		// Lunar 15/8/2024 (Trung thu) -> solar 17/9/2024; lunar month 8/2024 has 30 days.
		set(R.id.lunar_year_picker, 2024 - ConvertDateActivity.sMinLunarYear, R.id.lunar_month_picker, 8 - 1,
				R.id.lunar_day_picker, 15 - 1);
		// item(...) + 1 is int addition because no String has appeared yet. The later terms need
		// their parentheses because once a String is on the left, + concatenates.
		assertEquals("17/9/2024", item(R.id.day_picker) + 1 + "/" + (item(R.id.month_picker) + 1) + "/"
				+ (item(R.id.year_picker) + 1900));
		assertEquals("17/9/2024 (Dương lịch)", text(R.id.current_date_value));
		assertEquals("15/8/2024", lunar());
		assertEquals(30, count(R.id.lunar_day_picker));

		// Lunar day 30, then the 29-day month 9/2024: the day becomes 29 and the solar date follows.
		wheel(R.id.lunar_day_picker).setCurrentItem(30 - 1);
		// The day is set to 30 before the month changes, so switching to a shorter month must pull
		// the day index down from 29 to 28.
		wheel(R.id.lunar_month_picker).setCurrentItem(9 - 1);
		assertEquals("29/9/2024", lunar());
		assertEquals("31/10/2024 (Dương lịch)", text(R.id.current_date_value));
	}

	/** Sets three wheels in turn, as three drags would end. */
	private void set(int id1, int index1, int id2, int index2, int id3, int index3) {
		// The wheels are set in the order given. For the lunar wheels that is year, then month,
		// then day, so the day index is applied against the final month's length.
		wheel(id1).setCurrentItem(index1);
		wheel(id2).setCurrentItem(index2);
		wheel(id3).setCurrentItem(index3);
	}

	private String lunar() {
		// Rebuilds day/month/year from the three lunar wheel indices by undoing their offsets.
		return (item(R.id.lunar_day_picker) + 1) + "/" + (item(R.id.lunar_month_picker) + 1) + "/"
				+ (item(R.id.lunar_year_picker) + ConvertDateActivity.sMinLunarYear);
	}

	private WheelView wheel(int id) {
		return (WheelView) activity.findViewById(id);
	}

	private int item(int id) {
		return wheel(id).getCurrentItem();
	}

	private int count(int id) {
		return wheel(id).getViewAdapter().getItemsCount();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
