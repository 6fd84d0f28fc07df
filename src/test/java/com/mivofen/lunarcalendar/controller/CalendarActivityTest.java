/*
 * Drives the main calendar activity under Robolectric on a fixed 360x640 dp screen and checks what
 * it shows against dates worked out here with DateUtils. Helpers read the action bar title, the
 * current page of the day or month pager through its adapter, and the side menu rows by their item
 * ids. Each action is followed by an idle of the main looper, so queued work is done before
 * anything is checked. Timer threads are tracked by name to check that screens stop them, and
 * tearDown destroys every screen a test built, so their timers and queued work don't reach later
 * tests.
 */
package com.mivofen.lunarcalendar.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.dialog.ExitDialog;
import com.mivofen.lunarcalendar.fragment.DayViewFragment;
import com.mivofen.lunarcalendar.fragment.DayViewPagerFragment;
import com.mivofen.lunarcalendar.fragment.MonthViewFragment;
import com.mivofen.lunarcalendar.host.Host;
import com.mivofen.lunarcalendar.model.DateTime;
import com.mivofen.lunarcalendar.model.EventHelper;
import com.mivofen.lunarcalendar.model.Events;
import com.mivofen.lunarcalendar.model.QuoteHelper;
import com.mivofen.lunarcalendar.pager.CalendarPagerAdapter;
import com.mivofen.lunarcalendar.utils.DateUtils;
import com.mivofen.lunarcalendar.view.GuideDialog;
import com.mivofen.lunarcalendar.view.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The main screen driven as a user drives it: launch, day paging, go to date, today, side menu,
 * month view, day detail and exit.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CalendarActivityTest {

	/**
	 * Tests that rebuild the screen replace this and activity together, so tearDown always
	 * destroys the screen that is current.
	 */
	private ActivityController<CalendarActivity> controller;
	private CalendarActivity activity;
	/**
	 * Second screen built by the launch test; tearDown destroys it as well.
	 */
	private ActivityController<CalendarActivity> second;
	/**
	 * Timer threads already alive before setUp built the activity, so later checks count only the
	 * ones it started.
	 */
	private Set<Thread> timersBefore;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		timersBefore = timersSince(Collections.<Thread>emptySet());
		controller = Robolectric.buildActivity(CalendarActivity.class).setup();
		activity = controller.get();
		// Runs work the activity queued during setup before any test reads its views.
		ShadowLooper.idleMainLooper();
	}

	/** Destroyed, the day pages' timers find no activity and post nothing into later tests. */
	@After
	public void tearDown() {
		// Skipped when a test has already destroyed the screen itself.
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		if (second != null) {
			second.pause().stop().destroy();
		}
	}

	private void menu(int id) {
		// Calls the menu handler directly with an item made from the id, then lets the queued work
		// run.
		activity.onMenuItemSelected(0, new ActionMenuItem(activity, 0, id, 0, 0, "x"));
		ShadowLooper.idleMainLooper();
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private String title() {
		return activity.getSupportActionBar().getTitle().toString();
	}

	private static Calendar day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return c;
	}

	private static String monthTitle(Calendar c) {
		// The action bar title: the word, the 1-based month, a slash and the year; Calendar month
		// 2 is shown as 3.
		return "Tháng " + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
	}

	private static int[] lunar(Calendar c) {
		// Indexes 0, 1 and 2 of the result are read below as lunar day, month and year.
		return DateUtils.convertSolar2Lunar(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR), 7.0);
	}

	private ViewPager pager(int id) {
		return (ViewPager) activity.findViewById(id);
	}

	private void swipe(ViewPager pager, int step) {
		// Sets the page directly; step may be negative, and the idle lets the header follow.
		pager.setCurrentItem(pager.getCurrentItem() + step);
		ShadowLooper.idleMainLooper();
	}

	private Fragment page(ViewPager pager) {
		// The adapter gives the fragment at the current position, because the pager's children
		// also include the neighbouring pages.
		return ((CalendarPagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem());
	}

	/** The header and the title show c, and the page on screen carries c's date and day number. */
	private void assertDayView(Calendar c) {
		assertEquals(monthTitle(c), title());
		assertEquals(String.format("%02d", lunar(c)[0]), text(activity.getWindow().getDecorView(), R.id.lunar_day));
		DayViewPagerFragment page = (DayViewPagerFragment) page(pager(R.id.day_view_pager));
		Calendar shown = Calendar.getInstance();
		shown.setTime(page.getDate());
		// Year and day of year form one number, so the time of day is ignored; day of year is at
		// most 366, below 400, so two different days never give the same number.
		assertEquals(c.get(Calendar.YEAR) * 400 + c.get(Calendar.DAY_OF_YEAR), shown.get(Calendar.YEAR) * 400 + shown.get(Calendar.DAY_OF_YEAR));
		// The page's solar day is two digits, e.g. 05.
		assertEquals(String.format("%02d", c.get(Calendar.DAY_OF_MONTH)), text(page.getView(), R.id.solar_day));
	}

	/** Taps the side navigation row of the given menu item. */
	private void sideItem(int id) {
		ListView list = (ListView) activity.findViewById(R.id.side_navigation_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItemId(i) == id) {
				// performItemClick reaches the list's item click listener with the row's position
				// and id even with no row view.
				list.performItemClick(null, i, id);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// An id that matches no row fails the check instead of passing without a click.
		throw new AssertionError("no side item " + id);
	}

	private String startedComponent() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent.getComponent().getClassName();
	}

	private boolean alarmFor(Class<?> service) {
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			// An alarm counts when the intent saved in its pending intent names the given service.
			if (service.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	/** The java.util.Timer threads that are not in before. */
	private static Set<Thread> timersSince(Set<Thread> before) {
		Set<Thread> timers = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer names its threads Timer- followed by a number by default, so only
			// timers with default names are counted.
			if (thread.getName().startsWith("Timer-") && !before.contains(thread)) {
				timers.add(thread);
			}
		}
		return timers;
	}

	private static void assertEnded(Set<Thread> threads) throws InterruptedException {
		for (Thread thread : threads) {
			// Waits up to two seconds per thread before requiring that it ended.
			thread.join(2000);
			assertFalse(thread.getName(), thread.isAlive());
		}
	}

	private String monthText() {
		return text(activity.getWindow().getDecorView(), R.id.current_month);
	}

	private static String monthViewTitle(Calendar c) {
		// The month view header has a space after the slash, unlike the action bar title.
		return "Tháng " + (c.get(Calendar.MONTH) + 1) + "/ " + c.get(Calendar.YEAR);
	}

	@Test
	public void launchShowsTodayAndTheGuideOnce() throws Exception {
		// Launch schedules the notification alarm and copies the prayer database; the quotes
		// become available only later.
		assertTrue(alarmFor(com.mivofen.lunarcalendar.service.NotificationService.class));
		assertTrue(activity.getDatabasePath("vankhan.sqlite").exists());
		assertTrue(Host.waitUntil(() -> QuoteHelper.random() != null));

		Calendar today = Calendar.getInstance();
		int[] lunar = lunar(today);
		View root = activity.getWindow().getDecorView();
		assertDayView(today);
		assertEquals(String.format("%02d", lunar[1]), text(root, R.id.lunar_month_view_day));
		// Lunar month as two digits, lunar year as four.
		assertEquals(String.format("%04d", lunar[2]), text(root, R.id.year));
		int jd = DateUtils.jdFromDate(today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR));
		// The day's can chi is computed from the jdFromDate value, the month's and year's from the
		// lunar month and year.
		assertEquals(DateUtils.ngayCanChi(jd), text(root, R.id.day_can_chi));
		assertEquals(DateUtils.thangCanChi(lunar[1], lunar[2]), text(root, R.id.month_can_chi));
		assertEquals(DateUtils.namCanChi(lunar[2]), text(root, R.id.year_can_chi));
		int[] weekdays = { R.string.sunday_full, R.string.monday_full, R.string.tuesday_full, R.string.wednesday_full,
				R.string.thursday_full, R.string.friday_full, R.string.saturday_full };
		View page = page(pager(R.id.day_view_pager)).getView();
		// DAY_OF_WEEK is 1 for Sunday, so subtracting 1 indexes this array, which starts with
		// Sunday.
		assertEquals(activity.getString(weekdays[today.get(Calendar.DAY_OF_WEEK) - 1]), text(page, R.id.dow));

		Dialog guide = ShadowDialog.getLatestDialog();
		// The guide shows on the first launch and closes with its button.
		assertTrue(guide instanceof GuideDialog && guide.isShowing());
		guide.findViewById(R.id.i_got_it_button).performClick();
		assertFalse(guide.isShowing());

		// A second launch after the guide was closed must not show it again: exactly one guide
		// among all dialogs shown so far.
		second = Robolectric.buildActivity(CalendarActivity.class).setup();
		ShadowLooper.idleMainLooper();
		int guides = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			guides += dialog instanceof GuideDialog ? 1 : 0;
		}
		assertEquals(1, guides);
	}

	@Test
	public void swipingMovesOneDayAndTheHeaderFollows() {
		ViewPager pager = pager(R.id.day_view_pager);
		swipe(pager, 1);
		assertDayView(day(1));
		// Two steps back from tomorrow land on yesterday.
		swipe(pager, -1);
		swipe(pager, -1);
		assertDayView(day(-1));
	}

	@Test
	public void recreatedScreenIsBuiltOnceAndTheOldTimersStop() throws Exception {
		// The screen leaves today and opens the month view, so the recreated screen starts from a
		// changed state.
		swipe(pager(R.id.day_view_pager), 1);
		sideItem(R.id.action_month_view);
		// Timers the first screen started since setUp; each must end once the screen is recreated.
		Set<Thread> old = timersSince(timersBefore);
		controller.recreate();
		activity = controller.get();
		ShadowLooper.idleMainLooper();
		assertEnded(old);
		// After recreation the day view is back on today.
		assertDayView(Calendar.getInstance());
		sideItem(R.id.action_month_view);
		int days = 0, months = 0;
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			days += fragment instanceof DayViewFragment ? 1 : 0;
			months += fragment instanceof MonthViewFragment ? 1 : 0;
		}
		// One day fragment and one month fragment after reopening the month view: the recreated
		// screen must not add fragments next to the restored ones.
		assertEquals("1/1", days + "/" + months);
	}

	@Test
	public void endlessPagingKeepsDatesPastTheRingsWrap() {
		ViewPager pager = pager(R.id.day_view_pager);
		// Six days forward, one page at a time, each page showing its own date.
		for (int i = 1; i <= 6; i++) {
			swipe(pager, 1);
			assertDayView(day(i));
		}
		// Then back past today to yesterday, checking every page again on the way.
		for (int i = 5; i >= -1; i--) {
			swipe(pager, -1);
			assertDayView(day(i));
		}
	}

	/** Opens the date picker, turns its wheels to d/m/y and presses OK. */
	private void gotoDate(int d, int m, int y) {
		menu(R.id.goto_date);
		android.support.v4.app.DialogFragment picker = (android.support.v4.app.DialogFragment) activity
				.getSupportFragmentManager().findFragmentByTag("DatePickerDialog");
		Dialog dialog = picker.getDialog();
		((WheelView) dialog.findViewById(R.id.year_picker)).setCurrentItem(y - (Calendar.getInstance().get(Calendar.YEAR) - 1));
		((WheelView) dialog.findViewById(R.id.month_picker)).setCurrentItem(m - 1);
		((WheelView) dialog.findViewById(R.id.day_picker)).setCurrentItem(d - 1);
		dialog.findViewById(R.id.ok_button).performClick();
		ShadowLooper.idleMainLooper();
		// OK closes the picker as well as moving the views.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void gotoDateMovesTheDayViewAndTheMonthView() {
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		// Day 15 of month 3 of next year; Calendar.set below takes the month as 2.
		gotoDate(15, 3, year);
		Calendar picked = Calendar.getInstance();
		picked.set(year, 2, 15);
		assertDayView(picked);

		sideItem(R.id.action_month_view);
		gotoDate(10, 7, year);
		picked.set(year, 6, 10);
		// In the month view the same menu moves to month 7 of that year.
		assertEquals(monthViewTitle(picked), monthText());
	}

	@Test
	public void todayBringsDayAndMonthViewBack() {
		// The month pages of a closed screen stay out of the next screen's ring.
		sideItem(R.id.action_month_view);
		swipe(pager(R.id.month_view_pager), 2);
		// The first screen is destroyed before a new one is built.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(CalendarActivity.class).setup();
		activity = controller.get();
		ShadowLooper.idleMainLooper();

		swipe(pager(R.id.day_view_pager), 2);
		// Today comes back from two days ahead.
		menu(R.id.action_today);
		assertDayView(Calendar.getInstance());

		sideItem(R.id.action_month_view);
		// One month ahead, then Today brings the month view back to the current month.
		activity.findViewById(R.id.next_month_btn).performClick();
		ShadowLooper.idleMainLooper();
		menu(R.id.action_today);
		assertEquals(monthViewTitle(Calendar.getInstance()), monthText());
		GridView grid = (GridView) page(pager(R.id.month_view_pager)).getView().findViewById(R.id.month_grid_view);
		// With the month's first day in the grid's first row, cell 20 is day 15 to 21 of the shown
		// month.
		assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, ((DateTime) grid.getItemAtPosition(20)).getMonth());
	}

	@Test
	public void sideMenuTogglesAndOpensEachScreen() {
		ListView list = (ListView) activity.findViewById(R.id.side_navigation_listview);
		// The side list starts hidden, and the menu action toggles it.
		assertFalse(list.isShown());
		menu(R.id.action_menu);
		assertTrue(list.isShown());
		menu(R.id.action_menu);
		assertFalse(list.isShown());

		sideItem(R.id.action_create_event);
		assertEquals(CreateEventActivity.class.getName(), startedComponent());
		sideItem(R.id.action_month_view);
		// Both fragments are found by their tags; the month view item swaps which one is shown.
		View month = activity.getSupportFragmentManager().findFragmentByTag("MonthViewFragment").getView();
		View dayView = activity.getSupportFragmentManager().findFragmentByTag("DayViewFragment").getView();
		assertTrue(month.isShown());
		assertFalse(dayView.isShown());
		sideItem(R.id.action_month_view);
		assertFalse(month.isShown());
		assertTrue(dayView.isShown());
		// Back in the day view, the title shows the current month again.
		assertEquals(monthTitle(Calendar.getInstance()), title());
		sideItem(R.id.action_convert);
		assertEquals(ConvertDateActivity.class.getName(), startedComponent());
		sideItem(R.id.action_app_collection);
		assertEquals(CollectionActivity.class.getName(), startedComponent());
		sideItem(R.id.action_setting);
		assertEquals(SettingActivity.class.getName(), startedComponent());
	}

	@Test
	public void monthViewGridButtonsSwipesAndDayEvents() {
		Calendar today = Calendar.getInstance();
		// Day 1 or 2, whose number the next month's days after the grid's last row repeat.
		int eventDay = today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;
		Calendar begin = Calendar.getInstance();
		begin.set(Calendar.DAY_OF_MONTH, eventDay);
		begin.set(Calendar.HOUR_OF_DAY, 9);
		Calendar end = (Calendar) begin.clone();
		end.add(Calendar.HOUR_OF_DAY, 1);
		// A one-hour event at 9:00 on that day of the current month, with no recurrence.
		EventHelper.insertEvent(new Events(begin, end, "Giỗ tổ", "", "", Events.NON_RECURRENCE, "Không nhắc trước"));

		sideItem(R.id.action_month_view);
		assertEquals(monthViewTitle(today), monthText());
		ViewPager pager = pager(R.id.month_view_pager);
		GridView grid = (GridView) page(pager).getView().findViewById(R.id.month_grid_view);
		// Six rows of seven cells.
		assertEquals(42, grid.getAdapter().getCount());
		boolean lunarFirst = false, todayMarked = false;
		int eventCell = -1, nextMonthCell = -1;
		for (int i = 0; i < 42; i++) {
			DateTime solar = (DateTime) grid.getAdapter().getItem(i);
			View cell = grid.getAdapter().getView(i, null, grid);
			int[] lunar = DateUtils.convertSolar2Lunar(solar.getDay(), solar.getMonth(), solar.getYear(), 7.0);
			// A lunar first day is labelled day/month, e.g. 1/8, instead of the bare day.
			if (lunar[0] == 1) {
				assertEquals("1/" + lunar[1], text(cell, R.id.day_lunar));
				lunarFirst = true;
			}
			if (DateUtils.isToday(solar)) {
				// Today's cell has the current-day background color.
				todayMarked = ((ColorDrawable) cell.getBackground()).getColor() == activity.getResources()
						.getColor(R.color.current_day_item_background);
			}
			// The grid shows only the last days of the previous month, so the other cell with the
			// same number must be in the next month.
			if (solar.getDay() == eventDay && solar.getMonth() == today.get(Calendar.MONTH) + 1) {
				eventCell = i;
				assertEquals(View.VISIBLE, cell.findViewById(R.id.event_image).getVisibility());
			} else if (solar.getDay() == eventDay) {
				nextMonthCell = i;
			}
		}
		assertTrue(lunarFirst && todayMarked);
		// A cell reused for the next month's day of the same number shows no event.
		View reused = grid.getAdapter().getView(nextMonthCell, grid.getAdapter().getView(eventCell, null, grid), grid);
		assertEquals(View.GONE, reused.findViewById(R.id.event_image).getVisibility());

		View panel = activity.findViewById(R.id.event_view);
		assertEquals(View.GONE, panel.getVisibility());
		// Clicking the event cell opens the panel with that day's one event.
		grid.performItemClick(null, eventCell, 0);
		ShadowLooper.idleMainLooper();
		GridView events = (GridView) activity.findViewById(R.id.event_gridview);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(1, events.getAdapter().getCount());
		assertEquals("Giỗ tổ", ((Events) events.getAdapter().getItem(0)).getTitle());
		// Clicking the next month's cell empties the list at once, with no idle.
		grid.performItemClick(null, nextMonthCell, 0);
		assertEquals(0, events.getAdapter().getCount());

		Calendar month = Calendar.getInstance();
		// Day 1 keeps the month steps below from spilling into another month, as adding one month
		// to the 31st can.
		month.set(Calendar.DAY_OF_MONTH, 1);
		activity.findViewById(R.id.next_month_btn).performClick();
		ShadowLooper.idleMainLooper();
		month.add(Calendar.MONTH, 1);
		assertEquals(monthViewTitle(month), monthText());
		activity.findViewById(R.id.prev_month_btn).performClick();
		// Two clicks back from next month reach the previous month.
		activity.findViewById(R.id.prev_month_btn).performClick();
		ShadowLooper.idleMainLooper();
		month.add(Calendar.MONTH, -2);
		assertEquals(monthViewTitle(month), monthText());
		// A swipe forward from the previous month returns to the current one.
		swipe(pager, 1);
		month.add(Calendar.MONTH, 1);
		assertEquals(monthViewTitle(month), monthText());
	}

	@Test
	public void dayHeaderAndSolarDayOpenTheDetailPage() throws Exception {
		// The header tap opens the detail page of today.
		activity.findViewById(R.id.hour_wrapper).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Calendar today = Calendar.getInstance();
		assertEquals(DetailDayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(today.get(Calendar.DAY_OF_MONTH), intent.getIntExtra("day", 0));

		ViewPager pager = pager(R.id.day_view_pager);
		swipe(pager, 1);
		page(pager).getView().findViewById(R.id.solar_day).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		Calendar next = day(1);
		assertEquals(next.get(Calendar.DAY_OF_MONTH), intent.getIntExtra("day", 0));
		// The month extra is Calendar's 0-based month, compared without +1.
		assertEquals(next.get(Calendar.MONTH), intent.getIntExtra("month", -1));
		assertEquals(next.get(Calendar.YEAR), intent.getIntExtra("year", 0));

		// Timer threads alive before the detail screen, so only the ones it starts are checked.
		Set<Thread> before = timersSince(Collections.<Thread>emptySet());
		DetailDayActivity detail = Robolectric.buildActivity(DetailDayActivity.class, intent).setup().get();
		WebView web = (WebView) detail.findViewById(R.id.detail_day_webview);
		// The page URL ends in the date as four-digit year, then 1-based month and day, each two
		// digits.
		assertEquals(String.format("http://lunar-calendar.example/lunar/xemngay/%04d%02d%02d.html", next.get(Calendar.YEAR),
				next.get(Calendar.MONTH) + 1, next.get(Calendar.DAY_OF_MONTH)), shadowOf(web).getLastLoadedUrl());
		detail.onMenuItemSelected(0, new ActionMenuItem(detail, 0, R.id.action_refresh, 0, 0, "x"));
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// The finished page hides the loading indicator, whose spinning and hiding timers stop.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEnded(timersSince(before));
	}

	@Test
	public void backOpensTheExitDialog() {
		activity.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit instanceof ExitDialog && exit.isShowing());
		// Cancel closes the dialog and leaves the screen open.
		exit.findViewById(R.id.cancel_button).performClick();
		assertFalse(exit.isShowing());

		activity.onBackPressed();
		exit = ShadowDialog.getLatestDialog();
		exit.findViewById(R.id.rate_button).performClick();
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.mivofen.lunarcalendar", rate.getDataString());
		// Each of the three buttons starts a view intent for the same other app's store page.
		for (int id : new int[] { R.id.jmaggram_button_1, R.id.jmaggram_button_2, R.id.jmaggram_button_3 }) {
			exit.findViewById(id).performClick();
			Intent other = shadowOf(activity).getNextStartedActivity();
			assertNotNull(other);
			assertEquals(Intent.ACTION_VIEW + " market://details?id=com.mivofen.jmaggram", other.getAction() + " " + other.getDataString());
		}

		// The weather alarm stays scheduled while the screen lives.
		assertTrue(alarmFor(com.mivofen.lunarcalendar.service.WeatherService.class));
		exit.findViewById(R.id.exit_button).performClick();
		// Exit only finishes the screen; the alarm is gone once the controller has destroyed it.
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		assertFalse(alarmFor(com.mivofen.lunarcalendar.service.WeatherService.class));
	}
}
