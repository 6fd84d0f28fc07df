/*
 * Converts between solar dates (Gregorian, or Julian before the 1582 switch) and Vietnamese lunar
 * dates through Julian day numbers, and derives can chi names, hoàng đạo days, holidays and the
 * month grid from them. Solar-to-lunar finds the local new moon that starts the day's month,
 * places it between the two month-11 starts around it, and corrects for a leap month;
 * lunar-to-solar goes back through lunarMonthIndex. The astronomy of newMoon and sunLongitude is
 * reached only through the day-number helpers, which shift by the time zone in hours. The public
 * helpers that take no time zone fix it at 7.0.
 */
package com.mivofen.lunarcalendar.utils;

import com.mivofen.lunarcalendar.model.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The Vietnamese lunar calendar after Ho Ngoc Duc's public algorithm: lunar months begin on the
 * day (in the given time zone, 7.0 for Vietnam) of an astronomical new moon, month 11 holds the
 * winter solstice, and in a 13-month year the first month without a major solar term is the leap
 * month. Solar months are 1-based everywhere.
 */
public class DateUtils {
	/**
	 * These are the ten stems; indexes into this array come from day numbers or years taken modulo
	 * 10.
	 */
	private static final String[] CAN = { "Giáp", "Ất", "Bính", "Đinh", "Mậu", "Kỷ", "Canh", "Tân",
			"Nhâm", "Quý" };
	/**
	 * These are the twelve branches, Tý first; indexes come from values taken modulo 12.
	 */
	private static final String[] CHI = { "Tý", "Sửu", "Dần", "Mão", "Thìn", "Tỵ", "Ngọ", "Mùi",
			"Thân", "Dậu", "Tuất", "Hợi" };
	/** Offsets from the month's Thanh Long branch of the six hoàng đạo day branches. */
	private static final int[] HOANG_DAO_OFFSETS = { 0, 1, 4, 5, 7, 10 };
	/** {day, month, text} */
	private static final Object[][] SOLAR_HOLIDAYS = { { 1, 1, "Tết Dương lịch" },
			{ 14, 2, "Lễ Tình nhân" }, { 8, 3, "Ngày Quốc tế Phụ nữ" },
			{ 30, 4, "Ngày Giải phóng miền Nam" }, { 1, 5, "Ngày Quốc tế Lao động" },
			{ 1, 6, "Ngày Quốc tế Thiếu nhi" }, { 2, 9, "Ngày Quốc khánh" },
			{ 20, 10, "Ngày Phụ nữ Việt Nam" }, { 20, 11, "Ngày Nhà giáo Việt Nam" },
			{ 24, 12, "Đêm Giáng sinh" } };
	/** {day, month, text}; only the non-leap month counts. */
	private static final Object[][] LUNAR_HOLIDAYS = { { 1, 1, "Tết Nguyên Đán" },
			{ 15, 1, "Tết Nguyên Tiêu" }, { 3, 3, "Tết Hàn Thực" }, { 10, 3, "Giỗ Tổ Hùng Vương" },
			{ 15, 4, "Lễ Phật Đản" }, { 5, 5, "Tết Đoan Ngọ" }, { 15, 7, "Lễ Vu Lan" },
			{ 15, 8, "Tết Trung Thu" }, { 23, 12, "Ông Táo chầu trời" } };

	/**
	 * Julian day number of a date; Gregorian from 15/10/1582, Julian before.
	 */
	public static int jdFromDate(int dd, int mm, int yy) {
		// a is 1 for January and February, which become months 10 and 11 of a year counted from
		// March, so the leap day falls at the end; for 1/1/2000, a=1, y=6799, m=10 and jd=2451545.
		int a = (14 - mm) / 12;
		int y = yy + 4800 - a;
		int m = mm + 12 * a - 3;
		int jd = dd + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
		// Days before 2299161 (15/10/1582) are recomputed without the century corrections, that
		// is, in the Julian calendar.
		if (jd < 2299161) {
			jd = dd + (153 * m + 2) / 5 + 365 * y + y / 4 - 32083;
		}
		return jd;
	}

	/**
	 * {day, month, year} of a Julian day number.
	 */
	private static int[] jdToDate(int jd) {
		int a, b, c;
		// At the same switch, the Gregorian inversion first removes 400-year cycles (146097 days)
		// and centuries, while the Julian one has no centuries (b=0).
		if (jd > 2299160) {
			a = jd + 32044;
			b = (4 * a + 3) / 146097;
			c = a - (b * 146097) / 4;
		} else {
			b = 0;
			c = jd + 32082;
		}
		int d = (4 * c + 3) / 1461;
		int e = c - (1461 * d) / 4;
		int m = (5 * e + 2) / 153;
		// m counts from March, so m / 10 is 1 for January and February, which moves them into the
		// next number year; jd 2451545 gives {1, 1, 2000}.
		return new int[] { e - (153 * m + 2) / 5 + 1, m + 3 - 12 * (m / 10), b * 100 + d - 4800 + m / 10 };
	}

	/**
	 * Julian day (with fraction, UT) of the k-th new moon after 1/1/1900.
	 */
	private static double newMoon(int k) {
		// t grows by 1 per 1236.85 new moons and weights only the slow correction terms.
		double t = k / 1236.85;
		double t2 = t * t;
		double t3 = t2 * t;
		double dr = Math.PI / 180;
		// This is the mean new moon, linear in k with small t2 and t3 drifts; the sine terms below
		// add periodic corrections whose angles in degrees are turned into radians by dr.
		double jd1 = 2415020.75933 + 29.53058868 * k + 0.0001178 * t2 - 0.000000155 * t3;
		jd1 = jd1 + 0.00033 * Math.sin((166.56 + 132.87 * t - 0.009173 * t2) * dr);
		double m = 359.2242 + 29.10535608 * k - 0.0000333 * t2 - 0.00000347 * t3;
		double mpr = 306.0253 + 385.81691806 * k + 0.0107306 * t2 + 0.00001236 * t3;
		double f = 21.2964 + 390.67050646 * k - 0.0016528 * t2 - 0.00000239 * t3;
		double c1 = (0.1734 - 0.000393 * t) * Math.sin(m * dr) + 0.0021 * Math.sin(2 * dr * m);
		c1 = c1 - 0.4068 * Math.sin(mpr * dr) + 0.0161 * Math.sin(dr * 2 * mpr);
		c1 = c1 - 0.0004 * Math.sin(dr * 3 * mpr);
		c1 = c1 + 0.0104 * Math.sin(dr * 2 * f) - 0.0051 * Math.sin(dr * (m + mpr));
		c1 = c1 - 0.0074 * Math.sin(dr * (m - mpr)) + 0.0004 * Math.sin(dr * (2 * f + m));
		c1 = c1 - 0.0004 * Math.sin(dr * (2 * f - m)) - 0.0006 * Math.sin(dr * (2 * f + mpr));
		c1 = c1 + 0.0010 * Math.sin(dr * (2 * f - mpr)) + 0.0005 * Math.sin(dr * (2 * mpr + m));
		double deltat;
		// Two polynomials, switched at t = -11, give the correction deltat that is subtracted at
		// the end.
		if (t < -11) {
			deltat = 0.001 + 0.000839 * t + 0.0002261 * t2 - 0.00000845 * t3 - 0.000000081 * t * t3;
		} else {
			deltat = -0.000278 + 0.000265 * t + 0.000262 * t2;
		}
		return jd1 + c1 - deltat;
	}

	/**
	 * Sun longitude in radians, 0..2π, at a Julian day (UT).
	 */
	private static double sunLongitude(double jdn) {
		// t counts Julian centuries of 36525 days from day 2451545, which jdFromDate gives for
		// 1/1/2000.
		double t = (jdn - 2451545.0) / 36525;
		double t2 = t * t;
		double dr = Math.PI / 180;
		double m = 357.52910 + 35999.05030 * t - 0.0001559 * t2 - 0.00000048 * t * t2;
		double l0 = 280.46645 + 36000.76983 * t + 0.0003032 * t2;
		double dl = (1.914600 - 0.004817 * t - 0.000014 * t2) * Math.sin(dr * m);
		dl = dl + (0.019993 - 0.000101 * t) * Math.sin(dr * 2 * m) + 0.000290 * Math.sin(dr * 3 * m);
		double l = (l0 + dl) * dr;
		// Whole turns are removed, and floor keeps the result in 0..2π even when l is negative.
		return l - Math.PI * 2 * Math.floor(l / (Math.PI * 2));
	}

	/**
	 * Major solar term (0..11, 30° each) at the start of the local day.
	 */
	private static int getSunLongitude(int dayNumber, double timeZone) {
		// Julian days change at noon, so dayNumber - 0.5 is local midnight, and subtracting
		// timeZone/24 converts it to UT; radians divided by π and multiplied by 6 give 30°
		// sectors, so 4.8 rad gives sector 9.
		return (int) Math.floor(sunLongitude(dayNumber - 0.5 - timeZone / 24) / Math.PI * 6);
	}

	/**
	 * Local day number of the k-th new moon.
	 */
	private static int getNewMoonDay(int k, double timeZone) {
		// Adding timeZone/24 converts UT to local time, and floor(x + 0.5) turns the fractional
		// Julian day into the number of the date it falls on.
		return (int) Math.floor(newMoon(k) + 0.5 + timeZone / 24);
	}

	/**
	 * Day number of the start of lunar month 11 (the one holding the winter solstice) of year yy.
	 */
	private static int getLunarMonth11(int yy, double timeZone) {
		// Days from 1/1/1900 (day 2415021) to 31/12 of yy, divided by the mean month length, give
		// an index of a new moon near year end.
		int off = jdFromDate(31, 12, yy) - 2415021;
		int k = (int) Math.floor(off / 29.530588853);
		int nm = getNewMoonDay(k, timeZone);
		// Sector 9 begins at 270°, the winter solstice; if the sun is already past it on that new
		// moon, month 11 began at the previous new moon.
		if (getSunLongitude(nm, timeZone) >= 9) {
			nm = getNewMoonDay(k - 1, timeZone);
		}
		return nm;
	}

	/**
	 * Offset after month 11 (starting at a11) of the leap month, the first without a major term.
	 */
	private static int getLeapMonthOffset(int a11, double timeZone) {
		// This is the index of the new moon on a11, rounded to the nearest.
		int k = (int) Math.floor((a11 - 2415021.076998695) / 29.530588853 + 0.5);
		int last;
		int i = 1;
		// The loop compares the major term at successive month starts, and two starts in the same
		// sector mean the month between them has none; starts after a11 in sectors 10, 11, 11 stop
		// at i=3 and return offset 2, and the loop gives up at i=14.
		int arc = getSunLongitude(getNewMoonDay(k + i, timeZone), timeZone);
		do {
			last = arc;
			i++;
			arc = getSunLongitude(getNewMoonDay(k + i, timeZone), timeZone);
		} while (arc != last && i < 14);
		return i - 1;
	}

	/**
	 * @return {lunar day, lunar month, lunar year, 1 if the month is a leap month else 0}
	 */
	public static int[] convertSolar2Lunar(int dd, int mm, int yy, double timeZone) {
		int dayNumber = jdFromDate(dd, mm, yy);
		// The mean-month estimate can be one month late, so step back until the new moon is not
		// after the day.
		int k = (int) Math.floor((dayNumber - 2415021.076998695) / 29.530588853) + 1;
		int monthStart = getNewMoonDay(k, timeZone);
		while (monthStart > dayNumber) {
			monthStart = getNewMoonDay(--k, timeZone);
		}
		// The month-11 start on or before monthStart becomes a11 and the next becomes b11; the
		// lunar year takes the number of the solar year holding its months 1 to 10.
		int a11 = getLunarMonth11(yy, timeZone);
		int b11 = a11;
		int lunarYear;
		if (a11 >= monthStart) {
			lunarYear = yy;
			a11 = getLunarMonth11(yy - 1, timeZone);
		} else {
			lunarYear = yy + 1;
			b11 = getLunarMonth11(yy + 1, timeZone);
		}
		int lunarDay = dayNumber - monthStart + 1;
		// The gap in days divided by 29 floors to whole months because months are 29 or 30 days;
		// 118 days gives 4, so month 15 becomes month 3 below.
		int diff = (monthStart - a11) / 29;
		int lunarLeap = 0;
		int lunarMonth = diff + 11;
		// More than 365 days between month-11 starts means 13 months: from the leap month on each
		// month is numbered one lower, and the leap month repeats the number of the month before
		// it.
		if (b11 - a11 > 365) {
			int leapMonthDiff = getLeapMonthOffset(a11, timeZone);
			if (diff >= leapMonthDiff) {
				lunarMonth = diff + 10;
				if (diff == leapMonthDiff) {
					lunarLeap = 1;
				}
			}
		}
		if (lunarMonth > 12) {
			lunarMonth = lunarMonth - 12;
		}
		// Months 11 and 12 right after a11 (diff below 4) belong to the earlier lunar year.
		if (lunarMonth >= 11 && diff < 4) {
			lunarYear -= 1;
		}
		return new int[] { lunarDay, lunarMonth, lunarYear, lunarLeap };
	}

	/**
	 * Index (for getNewMoonDay) of the new moon that starts the non-leap lunar month.
	 */
	private static int lunarMonthIndex(int lunarMonth, int lunarYear, double timeZone) {
		int a11, b11;
		// Months 11 and 12 follow a11 of the same lunar year, and months 1 to 10 follow the
		// previous year's.
		if (lunarMonth < 11) {
			a11 = getLunarMonth11(lunarYear - 1, timeZone);
			b11 = getLunarMonth11(lunarYear, timeZone);
		} else {
			a11 = getLunarMonth11(lunarYear, timeZone);
			b11 = getLunarMonth11(lunarYear + 1, timeZone);
		}
		int k = (int) Math.floor(0.5 + (a11 - 2415021.076998695) / 29.530588853);
		// off counts months after a11, so month 3 gives 3 - 11 + 12 = 4.
		int off = lunarMonth - 11;
		if (off < 0) {
			off += 12;
		}
		// The leap month at or before off pushes the non-leap month one further; with the leap
		// month at offset 4, month 3 moves to offset 5.
		if (b11 - a11 > 365 && off >= getLeapMonthOffset(a11, timeZone)) {
			off += 1;
		}
		return k + off;
	}

	/**
	 * Solar {day, month, year} of a day of a non-leap lunar month.
	 */
	public static int[] convertLunar2Solar(int lunarDay, int lunarMonth, int lunarYear, double timeZone) {
		// The month's first day number plus lunarDay - 1, so lunarDay 1 returns the new moon's own
		// date.
		return jdToDate(getNewMoonDay(lunarMonthIndex(lunarMonth, lunarYear, timeZone), timeZone)
				+ lunarDay - 1);
	}

	/**
	 * 29 or 30: the length of the non-leap lunar month.
	 */
	public static int getNumberOfDaysInLunarMonth(int lunarMonth, int lunarYear, double timeZone) {
		int k = lunarMonthIndex(lunarMonth, lunarYear, timeZone);
		// Two consecutive new moon days differ by 29 or 30.
		return getNewMoonDay(k + 1, timeZone) - getNewMoonDay(k, timeZone);
	}

	/**
	 * Length of a solar month (1-based).
	 */
	public static int getNumberOfDaysInMonth(int month, int year) {
		// clear drops the current time's fields, and month - 1 is needed because Calendar months
		// are 0-based; month 2 of 2024 gives 29.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Can chi of the hour: branch Tý for 23h-1h, Sửu for 1h-3h...; the stem follows from the day's.
	 */
	public static String gioCanChi(int jdn, int hour) {
		// Adding 1 before halving puts 23h with 0h in Tý: hour 23 gives 12 % 12 = 0 and hour 1
		// gives 1 (Sửu).
		int chi = (hour + 1) / 2 % 12;
		// The Tý hour's stem comes from the day stem modulo 5 times 2 and then advances with the
		// branch, so days Giáp (0) and Kỷ (5) both start at Giáp.
		int can = ((jdn + 9) % 10 % 5 * 2 + chi) % 10;
		return CAN[can] + " " + CHI[chi];
	}

	public static String ngayCanChi(int jdn) {
		// For jdn 2451545 (1/1/2000) this gives stem 2451554 % 10 = 4, Mậu, and branch 2451546 %
		// 12 = 6, Ngọ.
		return CAN[(jdn + 9) % 10] + " " + CHI[(jdn + 1) % 12];
	}

	public static String thangCanChi(int lunarMonth, int lunarYear) {
		// Month 1 takes branch (1 + 1) % 12 = 2, Dần, and lunarYear * 12 carries the stem on
		// across years.
		return CAN[(lunarYear * 12 + lunarMonth + 3) % 10] + " " + CHI[(lunarMonth + 1) % 12];
	}

	public static String namCanChi(int lunarYear) {
		// For 2024 this gives stem 2030 % 10 = 0, Giáp, and branch 2032 % 12 = 4, Thìn.
		return CAN[(lunarYear + 6) % 10] + " " + CHI[(lunarYear + 8) % 12];
	}

	/**
	 * Whether the day's branch is one of the six hoàng đạo branches of the lunar month: Thanh Long
	 * falls on Tý in months 1 and 7, Dần in 2 and 8, ..., Tuất in 6 and 12.
	 */
	public static boolean isHoangDao(int lunarMonth, int jd) {
		// The offset is the day branch minus the month's Thanh Long branch, kept in 0..11 by
		// adding 12; in month 2 Thanh Long is Dần (2), so a Thìn day (4) has offset 2 and is not
		// hoàng đạo.
		int offset = ((jd + 1) % 12 - (lunarMonth - 1) % 6 * 2 + 12) % 12;
		for (int o : HOANG_DAO_OFFSETS) {
			if (o == offset) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The other six branches.
	 */
	public static boolean isHacDao(int lunarMonth, int jd) {
		return !isHoangDao(lunarMonth, jd);
	}

	public static boolean isToday(DateTime date) {
		Calendar c = Calendar.getInstance();
		// Calendar months are 0-based, while DateTime months are 1-based.
		return date.getDay() == c.get(Calendar.DAY_OF_MONTH)
				&& date.getMonth() == c.get(Calendar.MONTH) + 1
				&& date.getYear() == c.get(Calendar.YEAR);
	}

	/**
	 * @return {today's solar date, today's lunar date}, both as dd/MM/yyyy
	 */
	public static String[] getCurrentDateString() {
		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DAY_OF_MONTH);
		int month = c.get(Calendar.MONTH) + 1;
		int year = c.get(Calendar.YEAR);
		// The leap flag in lunar[3] does not appear in the returned string.
		int[] lunar = convertSolar2Lunar(day, month, year, 7.0);
		return new String[] { String.format("%02d/%02d/%d", day, month, year),
				String.format("%02d/%02d/%d", lunar[0], lunar[1], lunar[2]) };
	}

	/**
	 * @return {today's solar holiday or "", today's lunar holiday or ""}
	 */
	public static String[] getSpecialDateInfoToday() {
		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DAY_OF_MONTH);
		int month = c.get(Calendar.MONTH) + 1;
		int[] lunar = convertSolar2Lunar(day, month, c.get(Calendar.YEAR), 7.0);
		String[] info = { "", "" };
		for (Object[] h : SOLAR_HOLIDAYS) {
			if ((Integer) h[0] == day && (Integer) h[1] == month) {
				info[0] = (String) h[2];
			}
		}
		for (Object[] h : LUNAR_HOLIDAYS) {
			// lunar[3] == 0 leaves out leap months, so a leap month repeating month 1 has no Tết.
			if ((Integer) h[0] == lunar[0] && (Integer) h[1] == lunar[1] && lunar[3] == 0) {
				info[1] = (String) h[2];
			}
		}
		return info;
	}

	/**
	 * Parses with English month names whatever the device locale, e.g. "15 Mar 2014".
	 */
	public static Date ConvertToDate(String text, String pattern) throws ParseException {
		// A new SimpleDateFormat is made per call, because instances are not thread-safe.
		return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
	}

	/**
	 * Whole years from a to b.
	 */
	public static int yearsBetween(Calendar a, Calendar b) {
		int years = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
		// The count is one year less when b's month and day come before a's, so 10/05/1990 to
		// 09/05/2020 gives 29.
		if (b.get(Calendar.MONTH) < a.get(Calendar.MONTH)
				|| (b.get(Calendar.MONTH) == a.get(Calendar.MONTH)
						&& b.get(Calendar.DAY_OF_MONTH) < a.get(Calendar.DAY_OF_MONTH))) {
			years--;
		}
		return years;
	}

	/**
	 * The month (1-based) as 6 Sunday-first rows of 7 solar/lunar pairs: [row][2 * col] is the
	 * solar day and [row][2 * col + 1] its lunar day. The first row starts with the previous
	 * month's days; the cells after the month's last day are null.
	 */
	public static DateTime[][] getDateInMonth(int month, int year) {
		// 42 cells make six weeks of seven days, with two DateTime objects per day.
		DateTime[][] grid = new DateTime[6][14];
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		// Back to the Sunday on or before the 1st.
		c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
		// Cell i goes to row i / 7 and column i % 7; a month whose 1st is a Wednesday starts three
		// days back, at a Sunday of the previous month.
		for (int i = 0; i < 42; i++) {
			int d = c.get(Calendar.DAY_OF_MONTH);
			int m = c.get(Calendar.MONTH) + 1;
			int y = c.get(Calendar.YEAR);
			// The first row always completes; after it, the first day of the next month stops the
			// loop and leaves the rest null.
			if (i >= 7 && m != month) {
				break;
			}
			int dow = c.get(Calendar.DAY_OF_WEEK);
			int[] lunar = convertSolar2Lunar(d, m, y, 7.0);
			grid[i / 7][i % 7 * 2] = new DateTime(d, m, y, dow, false);
			grid[i / 7][i % 7 * 2 + 1] = new DateTime(lunar[0], lunar[1], lunar[2], dow, true);
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return grid;
	}
}
