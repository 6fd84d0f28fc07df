/*
 * Fills CreateEventActivity's form, sets its date and time fields through wheel dialogs found by
 * fragment tag, and picks spinner rows by their label. It saves by sending the activity a menu
 * item carrying the accept id. Results are read back from the CalendarContract events and
 * reminders tables and from the latest dialog's text, which is JIndicator's message. The main test
 * then opens CalendarActivity and checks that the saved event appears on today's day page and
 * marks today's cell in the month grid. Each test gets a fresh activity after Host.setUp, and
 * tearDown closes the indicator.
 */
package com.mivofen.lunarcalendar.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.host.Host;
import com.mivofen.lunarcalendar.model.DateTime;
import com.mivofen.lunarcalendar.pager.CalendarPagerAdapter;
import com.mivofen.lunarcalendar.view.JIndicator;
import com.mivofen.lunarcalendar.view.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The event form, its pickers and refusals, and the saved event on the day page and month grid.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CreateEventActivityTest {

	private CreateEventActivity activity;
	/**
	 * Captured when the test instance is built, and JUnit builds one per test method. Every date
	 * picked and compared below is relative to that moment.
	 */
	private final Calendar today = Calendar.getInstance();

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		activity = Robolectric.setupActivity(CreateEventActivity.class);
	}

	/** JIndicator keeps its dialog in a static: close it (and its hide timer) within this test. */
	@After
	public void tearDown() {
		JIndicator.hideIndicator();
	}

	@Test
	public void acceptSavesEventWithRuleAndReminderAndItShows() throws Exception {
		type(R.id.name_event, "Họp lớp");
		type(R.id.event_location, "Hà Nội");
		type(R.id.event_description, "Mang ảnh");
		// The assertion below shows that year item 1 yields the current year;
		// startAfterFinishIsRefused uses item 2 for the next year.
		pickDate(R.id.start_date, 1);
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(today.getTime()), text(R.id.start_date));
		// The 08:00 start gives a 09:00 finish, so the finish is the start plus one hour. With a
		// 23:30 start that is 00:30 on the next day, which is why the finish date is checked
		// afterwards.
		pickTime(R.id.start_time, "StartTimePickerDialog", 23, 30);
		pickTime(R.id.start_time, "StartTimePickerDialog", 8, 0);
		// The finish follows the start on the start's date, after a late start had moved it on.
		assertEquals("09:00", text(R.id.finish_time));
		assertEquals(text(R.id.start_date), text(R.id.finish_date));
		pickTime(R.id.finish_time, "FinishTimePickerDialog", 10, 30);
		assertEquals("10:30", text(R.id.finish_time));
		choose(R.id.repeat, "Hàng tuần");
		choose(R.id.reminder, "30 phút");
		accept();

		// The columns are read by position: 0 _id, 1 title, 2 eventLocation, 3 description, 4
		// dtstart, 5 dtend, 6 rrule.
		Cursor events = activity.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
				new String[] { "_id", "title", "eventLocation", "description", "dtstart", "dtend", "rrule" }, null, null, null);
		assertEquals(1, events.getCount());
		events.moveToFirst();
		assertEquals("Họp lớp|Hà Nội|Mang ảnh|FREQ=WEEKLY",
				events.getString(1) + "|" + events.getString(2) + "|" + events.getString(3) + "|" + events.getString(6));
		Calendar start = (Calendar) today.clone();
		start.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 8, 0, 0);
		// Both sides are divided by 60000 to drop the milliseconds that the clone keeps from the
		// moment today was captured. Only the minute is compared.
		assertEquals(start.getTimeInMillis() / 60000, events.getLong(4) / 60000);
		// A repeating event ends where it starts.
		assertEquals(events.getLong(4), events.getLong(5));
		Cursor reminders = activity.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI,
				new String[] { "event_id", "minutes" }, null, null, null);
		reminders.moveToFirst();
		// The reminder row points at the event through event_id, and its 30 minutes come from the
		// spinner label chosen above.
		assertEquals(events.getLong(0) + "/30", reminders.getLong(0) + "/" + reminders.getInt(1));
		// A successful save clears all three text fields.
		assertEquals("", text(R.id.name_event) + text(R.id.event_location) + text(R.id.event_description));
		assertEquals(activity.getString(R.string.info_event_created), indicator());

		// The day page of today lists it; the month grid marks today's cell.
		CalendarActivity calendar = Robolectric.setupActivity(CalendarActivity.class);
		final View dayPage = page(calendar, R.id.day_view_pager).findViewById(R.id.event_list);
		// The check is handed to Host.waitUntil rather than asserted once, because the list may
		// not be filled yet when setupActivity returns.
		assertTrue(Host.waitUntil(() -> findText(dayPage, "Họp lớp")));
		calendar.onSideNavigationItemClick(R.id.action_month_view);
		// The main looper is idled so the month pager has its page and grid before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) page(calendar, R.id.month_view_pager).findViewById(R.id.month_grid_view);
		int i = 0;
		// The grid holds DateTime items with 1-based months, hence the +1. The month is compared
		// as well as the day, so a same-numbered day from a neighbouring month is not taken.
		while (((DateTime) grid.getItemAtPosition(i)).getDay() != today.get(Calendar.DAY_OF_MONTH)
				|| ((DateTime) grid.getItemAtPosition(i)).getMonth() != today.get(Calendar.MONTH) + 1) {
			i++;
		}
		// The cell is built straight from the adapter, so this works whether or not the grid has
		// laid that position out as a child.
		View cell = grid.getAdapter().getView(i, null, grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.event_image).getVisibility());
	}

	@Test
	public void emptyNameIsRefused() {
		// Nothing has been typed, so the name is empty.
		accept();
		assertEquals(activity.getString(R.string.error_event_name_is_required), indicator());
		assertEquals(0, savedEvents());
	}

	@Test
	public void startAfterFinishIsRefused() {
		type(R.id.name_event, "Họp");
		// Next year's start moves the finish date along; the finish is then put back to this year.
		pickDate(R.id.start_date, 2);
		assertEquals(text(R.id.start_date), text(R.id.finish_date));
		pickDate(R.id.finish_date, 1);
		accept();
		assertEquals(activity.getString(R.string.error_event_begin_is_after_end_date), indicator());
		assertEquals(0, savedEvents());
	}

	/** Taps the field, sets the dialog's wheels to today's day and month and the given year item, OK. */
	private void pickDate(int field, int yearItem) {
		// The month wheel index equals Calendar.MONTH, which is zero-based, and the day wheel
		// index is the day minus one.
		Dialog dialog = open(field, "DatePickerDialog");
		((WheelView) dialog.findViewById(R.id.year_picker)).setCurrentItem(yearItem);
		((WheelView) dialog.findViewById(R.id.month_picker)).setCurrentItem(today.get(Calendar.MONTH));
		((WheelView) dialog.findViewById(R.id.day_picker)).setCurrentItem(today.get(Calendar.DAY_OF_MONTH) - 1);
		dialog.findViewById(R.id.ok_button).performClick();
	}

	private void pickTime(int field, String tag, int hour, int minute) {
		// The hour and minute indices are the values themselves: 10 and 30 show as "10:30".
		Dialog dialog = open(field, tag);
		((WheelView) dialog.findViewById(R.id.hour_picker)).setCurrentItem(hour);
		((WheelView) dialog.findViewById(R.id.minute_picker)).setCurrentItem(minute);
		dialog.findViewById(R.id.ok_button).performClick();
	}

	private Dialog open(int field, String tag) {
		activity.findViewById(field).performClick();
		// Idling lets the click's fragment transaction commit, so the DialogFragment can be found
		// by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/** The view of the pager's current page. */
	private static View page(CalendarActivity calendar, int pager) {
		ViewPager p = (ViewPager) calendar.findViewById(pager);
		// Takes the fragment for the pager's current position from CalendarPagerAdapter and
		// returns that fragment's root view.
		return ((CalendarPagerAdapter) p.getAdapter()).getFragment(p.getCurrentItem()).getView();
	}

	@SuppressWarnings("unchecked")
	private void choose(int spinner, String label) {
		Spinner s = (Spinner) activity.findViewById(spinner);
		// ArrayAdapter.getPosition returns -1 for a label that is not among its items.
		s.setSelection(((ArrayAdapter<String>) s.getAdapter()).getPosition(label));
	}

	private void accept() {
		// Goes through onMenuItemSelected, the path an action bar tap takes. Only the item id
		// R.id.action_accept matters; the title "x" is not read.
		activity.onMenuItemSelected(0, new ActionMenuItem(activity, 0, R.id.action_accept, 0, 0, "x"));
	}

	private String indicator() {
		// Reads the most recent dialog's R.id.textView, which after accept is the indicator
		// message.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView)).getText().toString();
	}

	private int savedEvents() {
		// A null projection and selection counts every row in the events table.
		return activity.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null).getCount();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first search over the view tree that stops at the first TextView whose text equals the
	 * given string.
	 */
	private static boolean findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (findText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
