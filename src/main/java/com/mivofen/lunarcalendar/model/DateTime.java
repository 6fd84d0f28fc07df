/*
 * Holds a day, 1-based month, year and day-of-week, with a flag marking lunar dates, and derives
 * neighbouring dates through java.util.Calendar. Each derived value is built by loading the fields
 * into a fresh lenient Calendar and reading them back, so out-of-range fields roll over; the four
 * derived dates are always non-lunar.
 */
package com.mivofen.lunarcalendar.model;

import java.util.Calendar;
import java.util.Date;

public class DateTime {
	private int day, month, year, dow;
	private boolean lunar;
	/**
	 * Milliseconds in 24 hours: 86,400,000.
	 */
	public static final int ONEDAY = (24 * 60 * 60 * 1000);

	public DateTime() {
	};

	public DateTime(int day, int month, int year, int dow, boolean lunar) {
		this.day = day;
		this.month = month;
		this.year = year;
		this.lunar = lunar;
		this.dow = dow;
	}

	@Override
	public String toString() {
		// A lunar date on its first day shows day/month, e.g. "1/5"; every other date shows only
		// the day.
		return (lunar && day == 1) ? String.valueOf(day + "/" + month)
				: String.valueOf(day);
	}

	public String toDateString() {
		return String.valueOf(day + "/" + month + "/" + year);
	}

	public int getDow() {
		return dow;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public int getYear() {
		return year;
	}

	/**
	 * The time of day is left at the current instant; only the date fields are replaced, with
	 * month converted to 0-based.
	 */
	public Date toDate() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.YEAR, year);
		return c.getTime();
	}

	public DateTime getNextDay() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.YEAR, year);
		c.setTime(new Date(c.getTime().getTime() + ONEDAY));
		return new DateTime(c.get(Calendar.DAY_OF_MONTH), c
				.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR), c
				.get(Calendar.DAY_OF_WEEK), false);
	}

	public boolean between(long a, long b) {
        Calendar ca = Calendar.getInstance();
        // a and b are epoch milliseconds read in the default time zone. The dates are compared as
        // yyyymmdd numbers, so a range may cross a month or year boundary.
        ca.setTime(new Date(a));
        Calendar cb = Calendar.getInstance();
        cb.setTime(new Date(b));
        // For 5 March 2024 this gives 20240305, which orders correctly against bounds built the
        // same way.
        int date = year * 10000 + month * 100 + day;
        return date >= ca.get(Calendar.YEAR) * 10000 + (ca.get(Calendar.MONTH) + 1) * 100 + ca.get(Calendar.DAY_OF_MONTH) &&
               date <= cb.get(Calendar.YEAR) * 10000 + (cb.get(Calendar.MONTH) + 1) * 100 + cb.get(Calendar.DAY_OF_MONTH);
        
    }

	public DateTime getPrevDay() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.YEAR, year);
		c.setTime(new Date(c.getTime().getTime() - ONEDAY));
		return new DateTime(c.get(Calendar.DAY_OF_MONTH), c
				.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR), c
				.get(Calendar.DAY_OF_WEEK), false);
	}

	public DateTime getNextMonth() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, day);
		// Setting the 0-based MONTH to the 1-based month selects the next month; e.g. 31/1/2023
		// becomes February 31, which normalizes to 3 March.
		c.set(Calendar.MONTH, month);
		c.set(Calendar.YEAR, year);
		return new DateTime(c.get(Calendar.DAY_OF_MONTH), c
				.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR), c
				.get(Calendar.DAY_OF_WEEK), false);
	}

	public DateTime getPrevMonth() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, day);
		// month - 2 is the previous 0-based month; for January it is -1, which rolls back to
		// December of the previous year.
		c.set(Calendar.MONTH, month - 2);
		c.set(Calendar.YEAR, year);
		return new DateTime(c.get(Calendar.DAY_OF_MONTH), c
				.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR), c
				.get(Calendar.DAY_OF_WEEK), false);
	}
}
