/*
 * Form screen that builds a calendar event from text fields, two spinners and four date and time
 * fields, then stores it through EventHelper. init fills the date and time fields with now and one
 * hour later. Tapping one of these fields opens a picker dialog created with that field's id, and
 * the picker answers through onDateTimeSelected. Dates and times are kept only as text in
 * dd/MM/yyyy and HH:mm form, and insertEvent parses that text back into Calendars when the accept
 * action is pressed. Changing the start date or start time also rewrites the finish fields.
 */
package com.mivofen.lunarcalendar.controller;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.dialog.DatePickerDialog;
import com.mivofen.lunarcalendar.dialog.DateTimePickerListener;
import com.mivofen.lunarcalendar.dialog.TimePickerDialog;
import com.mivofen.lunarcalendar.model.EventHelper;
import com.mivofen.lunarcalendar.model.Events;
import com.mivofen.lunarcalendar.view.JIndicator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CreateEventActivity extends SherlockFragmentActivity implements DateTimePickerListener {

	/**
	 * Spinner option strings are loaded from array resources. The chosen option's text is stored
	 * on the event exactly as shown.
	 */
	private String[] mRepeatResource, mReminderResource;
	private Spinner mRepeat, mReminder;

	private EditText mNameEvent, mEventLocation, mEventDescription;
	private EditText mStartDate, mStartTime, mFinishDate, mFinishTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_event);

		init();
		setWidgetListener();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void init() {
		getSupportActionBar().setIcon(R.drawable.app_icon);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mRepeatResource = getResources().getStringArray(R.array.repeat_spinner_resource);
		mReminderResource = getResources().getStringArray(R.array.reminder_spinner_resource);

		mNameEvent = (EditText) findViewById(R.id.name_event);
		mEventLocation = (EditText) findViewById(R.id.event_location);
		mEventDescription = (EditText) findViewById(R.id.event_description);
		mStartDate = (EditText) findViewById(R.id.start_date);
		mStartTime = (EditText) findViewById(R.id.start_time);
		mFinishDate = (EditText) findViewById(R.id.finish_date);
		mFinishTime = (EditText) findViewById(R.id.finish_time);
		mRepeat = (Spinner) findViewById(R.id.repeat);
		mReminder = (Spinner) findViewById(R.id.reminder);

		// Start defaults to now and finish defaults to one hour later.
		Calendar c = Calendar.getInstance();

		int day = c.get(Calendar.DAY_OF_MONTH);
		int month = c.get(Calendar.MONTH) + 1;
		int year = c.get(Calendar.YEAR);

		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		setDatePickerText(R.id.start_date, day, month, year);
		setTimePickerText(R.id.start_time, hour, minute);

		// When the hour passes 23, the finish moves to hour 0 of the next day, so a 23:40 start
		// gives 00:40 on day + 1.
		hour++;
		if (hour > 23) {
			day++;
			hour = 0;
		}

		// Both start calls above also write the finish fields, so these finish calls run after
		// them to have the last word.
		setDatePickerText(R.id.finish_date, day, month, year);
		setTimePickerText(R.id.finish_time, hour, minute);

		// The raw ArrayAdapter type is why init carries the unchecked and rawtypes suppression.
		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, mRepeatResource);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mRepeat.setAdapter(adapter);

		adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, mReminderResource);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mReminder.setAdapter(adapter);
	}

	private void setWidgetListener() {
		// Each picker is created with the id of the field it edits. That id comes back in
		// onDateTimeSelected, so the result lands in the right field.
		mStartDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				DatePickerDialog dialog = DatePickerDialog.newInstance(R.id.start_date);
				dialog.show(getSupportFragmentManager(), "DatePickerDialog");
			}
		});

		mFinishDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				DatePickerDialog dialog = DatePickerDialog.newInstance(R.id.finish_date);
				dialog.show(getSupportFragmentManager(), "DatePickerDialog");
			}
		});

		mStartTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				TimePickerDialog dialog = TimePickerDialog.newInstance(R.id.start_time);
				dialog.show(getSupportFragmentManager(), "StartTimePickerDialog");
			}
		});

		mFinishTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				TimePickerDialog dialog = TimePickerDialog.newInstance(R.id.finish_time);
				dialog.show(getSupportFragmentManager(), "FinishTimePickerDialog");
			}
		});
	}

	@Override
	public void onDateTimeSelected(int id, int... values) {
		int day, month, year, hour, minute;
		// Picker results are told apart by count: three values are day, month and year, and two
		// are hour and minute. Any other count is ignored.
		switch (values.length) {
			case 3:
				day = values[0];
				month = values[1];
				year = values[2];
				setDatePickerText(id, day, month, year);
				break;
			case 2:
				hour = values[0];
				minute = values[1];
				setTimePickerText(id, hour, minute);
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.create_event_menu, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				finish();
				break;
			case R.id.action_accept:
				insertEvent();
				break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Reads every field as text, rebuilds the start and finish Calendars from it, and stores the
	 * event only if validation passes. On success, only the name, location and description are
	 * cleared; the dates, times and spinner choices stay.
	 */
	private void insertEvent() {
		String eventName = mNameEvent.getText().toString();
		String eventLocation = mEventLocation.getText().toString();
		String eventDescription = mEventDescription.getText().toString();
		String startDate = mStartDate.getText().toString();
		String startTime = mStartTime.getText().toString();
		String finishDate = mFinishDate.getText().toString();
		String finishTime = mFinishTime.getText().toString();
		String repeat = mRepeat.getSelectedItem().toString();
		String reminder = mReminder.getSelectedItem().toString();
		// Calendar.getInstance carries the current seconds and milliseconds into both values,
		// because setDateTimeValues sets only hour, minute, day, month and year.
		Calendar c1 = setDateTimeValues(Calendar.getInstance(), startDate, startTime);
		Calendar c2 = setDateTimeValues(Calendar.getInstance(), finishDate, finishTime);
		if (validateEvent(eventName, c1, c2)) {
			Events event = new Events(c1, c2, eventName, eventLocation, eventDescription, repeat, reminder);
			EventHelper.insertEvent(event);
			JIndicator.showIndicator(this, getString(R.string.info_event_created), BitmapFactory.decodeResource(
					getResources(), R.drawable.ic_menu_create_event_selected), 3);
			resetText();
		}
	}

	/**
	 * Returns true only for a non-empty name and a start that is not after the finish, so equal
	 * start and finish pass. For the first rule broken, a warning indicator is shown.
	 */
	private boolean validateEvent(String eventName, Calendar c, Calendar d) {
		boolean flag = false;

		if (eventName.equalsIgnoreCase("")) {
			JIndicator.showIndicator(this, getString(R.string.error_event_name_is_required), BitmapFactory.decodeResource(
					getResources(), R.drawable.ic_warning), 3);
		} else if (c.compareTo(d) > 0) {
			JIndicator.showIndicator(this, getString(R.string.error_event_begin_is_after_end_date), BitmapFactory.decodeResource(
					getResources(), R.drawable.ic_warning), 3);
		} else {
			flag = true;
		}

		return flag;
	}

	/**
	 * Expects the date as d/M/y and the time as H:m, as written by setDatePickerText and
	 * setTimePickerText. Text in any other shape makes parseInt or the array index throw.
	 */
	private Calendar setDateTimeValues(Calendar c, String date, String time) {
		String[] d = date.split("/");
		String[] t = time.split(":");

		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(t[1]));
		c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(d[0]));
		c.set(Calendar.MONTH, Integer.parseInt(d[1]) - 1);
		c.set(Calendar.YEAR, Integer.parseInt(d[2]));

		return c;
	}

	private void setTimePickerText(int id, int hour, int minute) {
		StringBuilder sb = new StringBuilder();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		// Only hour and minute matter here. The deprecated Date constructor just carries them into
		// the HH:mm formatter.
		Date date = new Date(0, 0, 0, hour, minute);
		sb.append(sdf.format(date));

		EditText e = (EditText) findViewById(id);

		e.setText(sb.toString());

		if (id == R.id.start_time) {
			// Finish is set to one hour after the new start, on the date in start_date.
			String[] currentDate = mStartDate.getText().toString().split("/");
			Calendar c = Calendar.getInstance();
			c.set(Integer.parseInt(currentDate[2]), Integer.parseInt(currentDate[1]) - 1, Integer.parseInt(currentDate[0]),
					hour, minute);
			// Calendar.add rolls the date over, so a 23:30 start on the 9th gives a 00:30 finish
			// on the 10th, and that rolled date is written to finish_date below.
			c.add(Calendar.HOUR_OF_DAY, 1);

			sb = new StringBuilder(sdf.format(c.getTime()));
			e = (EditText) findViewById(R.id.finish_time);
			e.setText(sb.toString());

			setDatePickerText(R.id.finish_date, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1,
					c.get(Calendar.YEAR));
		}
	}

	private void setDatePickerText(int id, int day, int month, int year) {
		StringBuilder sb = new StringBuilder();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		// Date takes the year minus 1900 and a zero-based month, hence the offsets.
		Date date = new Date(year - 1900, month - 1, day);
		sb.append(sdf.format(date));

		EditText e = (EditText) findViewById(id);
		e.setText(sb.toString());

		// A new start date is copied into the finish date as well. The finish time is kept, but
		// its date now matches the start.
		if (id == R.id.start_date) {
			e = (EditText) findViewById(R.id.finish_date);
			e.setText(sb.toString());
		}
	}

	/**
	 * Only the free-text fields are cleared, so the next event starts from the same times.
	 */
	private void resetText() {
		mNameEvent.setText("");
		mEventLocation.setText("");
		mEventDescription.setText("");
	}
}
