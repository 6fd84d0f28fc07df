/*
 * Checks DateUtils at time zone 7.0 against known lunar dates by comparing whole arrays:
 * convertSolar2Lunar gives {day, month, year, leap flag} and convertLunar2Solar gives {day, month,
 * year}. The round trip turns day numbers back into dates with its own Calendar helper, so it
 * relies on jdFromDate counting consecutive days.
 */
package com.mivofen.lunarcalendar.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mivofen.lunarcalendar.model.DateTime;

import org.junit.Test;

public class DateUtilsTest {

	@Test
	public void tetFallsOnTheVietnameseNewMoon() {
		assertArrayEquals(new int[] { 1, 1, 2024, 0 }, DateUtils.convertSolar2Lunar(10, 2, 2024, 7.0));
		assertArrayEquals(new int[] { 1, 1, 2025, 0 }, DateUtils.convertSolar2Lunar(29, 1, 2025, 7.0));
		assertArrayEquals(new int[] { 1, 1, 2026, 0 }, DateUtils.convertSolar2Lunar(17, 2, 2026, 7.0));
		// At UTC+7 Tết 1985 comes a month before the Chinese one (20/2/1985).
		assertArrayEquals(new int[] { 1, 1, 1985, 0 }, DateUtils.convertSolar2Lunar(21, 1, 1985, 7.0));
		assertArrayEquals(new int[] { 10, 2, 2024 }, DateUtils.convertLunar2Solar(1, 1, 2024, 7.0));
	}

	@Test
	public void leapMonthFollowsTheMonthWithoutMajorTerm() {
		// A last element of 1 marks a leap month; this is day 1 of the leap second month of 2023.
		assertArrayEquals(new int[] { 1, 2, 2023, 1 }, DateUtils.convertSolar2Lunar(22, 3, 2023, 7.0));
		assertArrayEquals(new int[] { 1, 4, 2020, 1 }, DateUtils.convertSolar2Lunar(23, 5, 2020, 7.0));
		assertArrayEquals(new int[] { 1, 6, 2025, 1 }, DateUtils.convertSolar2Lunar(25, 7, 2025, 7.0));
		// Without a leap flag the regular month is meant.
		assertArrayEquals(new int[] { 20, 2, 2023 }, DateUtils.convertLunar2Solar(1, 2, 2023, 7.0));
		// Regular month 2 ends the day before leap month 2 begins, so it has 30 days.
		assertArrayEquals(new int[] { 21, 3, 2023 }, DateUtils.convertLunar2Solar(30, 2, 2023, 7.0));
	}

	@Test
	public void lunarAndSolarRoundTrip() {
		for (int jd = DateUtils.jdFromDate(1, 1, 1990); jd < DateUtils.jdFromDate(1, 1, 2031); jd += 3) {
			int[] s = jdToDate(jd);
			int[] l = DateUtils.convertSolar2Lunar(s[0], s[1], s[2], 7.0);
			// Leap-month days are skipped, since the reverse call has no leap flag to name them.
			if (l[3] == 0) {
				assertArrayEquals(s, DateUtils.convertLunar2Solar(l[0], l[1], l[2], 7.0));
			}
		}
	}

	@Test
	public void lunarMonthLengths() {
		assertEquals(30, DateUtils.getNumberOfDaysInLunarMonth(12, 2023, 7.0));
		assertEquals(29, DateUtils.getNumberOfDaysInLunarMonth(1, 2024, 7.0));
	}

	@Test
	public void canChi() {
		int jd = DateUtils.jdFromDate(1, 1, 2000);
		assertEquals("Mậu Ngọ", DateUtils.ngayCanChi(jd));
		assertEquals("Nhâm Tý", DateUtils.gioCanChi(jd, 0));
		assertEquals("Bính Ngọ", DateUtils.namCanChi(2026));
		assertEquals("Canh Dần", DateUtils.thangCanChi(1, 2026));
		// Month 1 and 7: Thanh Long on Tý (hoàng đạo), Dần is Thiên Hình (hắc đạo).
		assertEquals(true, DateUtils.isHoangDao(1, jd - 6));
		assertEquals(true, DateUtils.isHacDao(7, jd - 4));
	}

	@Test
	public void monthGridStartsOnSundayAndEndsWithNulls() {
		// 1/3/2024 is a Friday: the first row opens with 25/2 .. 29/2.
		DateTime[][] g = DateUtils.getDateInMonth(3, 2024);
		// Day k of a row sits at column 2k, with its lunar date at 2k + 1. 1/3 is five days after
		// 25/2, hence column 10, and 31/3 is 35 days after, hence row 5, column 0.
		assertEquals("25/2/2024", g[0][0].toDateString());
		assertEquals("16/1/2024", g[0][1].toDateString());
		assertEquals("1/3/2024", g[0][10].toDateString());
		assertEquals("31/3/2024", g[5][0].toDateString());
		assertNull(g[5][2]);
		assertNull(g[5][3]);
	}

	private static int[] jdToDate(int jd) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		c.set(2000, 0, 1);
		// clear() drops the time of day, so only whole days are added, and adding to DAY_OF_MONTH
		// carries into month and year.
		c.add(java.util.Calendar.DAY_OF_MONTH, jd - DateUtils.jdFromDate(1, 1, 2000));
		return new int[] { c.get(java.util.Calendar.DAY_OF_MONTH), c.get(java.util.Calendar.MONTH) + 1,
				c.get(java.util.Calendar.YEAR) };
	}
}
