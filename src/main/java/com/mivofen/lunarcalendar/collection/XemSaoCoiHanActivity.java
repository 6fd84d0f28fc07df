/*
 * Lets the user pick a birth date and a gender, then shows the age and two HoroscopesUtils.SaoHan
 * entries for that age and gender. onCreate binds the views, runs HoroscopesUtils.generateData()
 * and wires the listeners. Tapping the date field opens a DatePickerDialog whose result comes back
 * through onDateTimeSelected, which writes the text and calls loadContent; either radio button
 * also calls loadContent. The date field's dd/MM/yyyy text is the only state these steps share:
 * setDatePickerText writes it, and the click handler and loadContent parse it again.
 */
package com.mivofen.lunarcalendar.collection;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.dialog.DatePickerDialog;
import com.mivofen.lunarcalendar.dialog.DateTimePickerListener;
import com.mivofen.lunarcalendar.utils.DateUtils;
import com.mivofen.lunarcalendar.utils.HoroscopesUtils;
import com.mivofen.lunarcalendar.utils.StringUtils;
import com.mivofen.lunarcalendar.view.JIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class XemSaoCoiHanActivity extends SherlockFragmentActivity implements
		DateTimePickerListener {
	/**
	 * Holds the chosen birth date as dd/MM/yyyy text and is the only place loadContent reads it
	 * from.
	 */
	private EditText mDate;
	private RadioButton mMaleRadio;
	private RadioButton mFemaleRadio;
	private RelativeLayout mInfo;
	private TextView mGender;
	private TextView mAge;
	private TextView mSign;
	private TextView mMisfortune;
	private TextView mSignComment;
	private TextView mMisfortuneComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xem_sao_coi_han);

		mDate = (EditText) findViewById(R.id.collection_misfortune_date);
		mMaleRadio = (RadioButton) findViewById(R.id.collection_misfortune_radio_male);
		mFemaleRadio = (RadioButton) findViewById(R.id.collection_misfortune_radio_female);
		mInfo = (RelativeLayout) findViewById(R.id.collection_misfortune_info);
		mGender = (TextView) findViewById(R.id.collection_misfortune_gender);
		mAge = (TextView) findViewById(R.id.collection_misfortune_age);
		mSign = (TextView) findViewById(R.id.collection_misfortune_sign);
		mMisfortune = (TextView) findViewById(R.id.collection_misfortune_misfortune);
		mSignComment = (TextView) findViewById(R.id.collection_misfortune_sign_comment);
		mMisfortuneComment = (TextView) findViewById(R.id.collection_misfortune_misfortune_comment);

		// Runs in onCreate, before any listener can reach loadContent and its getSao and getHan
		// lookups.
		HoroscopesUtils.generateData();

		getSupportActionBar().setIcon(R.drawable.app_icon);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setWidgetListener();
	}

	private void setWidgetListener() {
		mDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog datePickerDialog = DatePickerDialog
						.newInstance(R.id.collection_misfortune_date);
				// The dialog's year fields get 1925 and 1998, and its start date is set before
				// show is called.
				datePickerDialog.mMinYear = 1925;
				datePickerDialog.mMaxYear = 1998;
				Calendar selectedDate = Calendar.getInstance();
				// clear() zeroes every field, so the default date carries no time of day; Calendar
				// months count from zero, so 9 here is the tenth month.
				selectedDate.clear();
				if (StringUtils.isEmpty(mDate.getText().toString())) {
					selectedDate.set(1986, 9, 2);
					datePickerDialog.mSelectedDate = selectedDate;
				} else {
					String dob = mDate.getText().toString();
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
					Calendar dobCalendar = Calendar.getInstance();
					// If the text fails to parse, the exception is printed and dobCalendar keeps
					// the current time, so the dialog starts on today.
					try {
						dobCalendar.setTime(sdf.parse(dob));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					datePickerDialog.mSelectedDate = dobCalendar;
				}
				datePickerDialog.show(getSupportFragmentManager(),
						"DatePickerDialog");
			}
		});
		View.OnClickListener radioButtonClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadContent(XemSaoCoiHanActivity.this);
			}
		};
		mMaleRadio.setOnClickListener(radioButtonClick);
		mFemaleRadio.setOnClickListener(radioButtonClick);
	}

	@Override
	public void onDateTimeSelected(int resourceId, int... selectedValues) {
		int day = selectedValues[0];
		int month = selectedValues[1];
		int year = selectedValues[2];
		setDatePickerText(resourceId, day, month, year);
		loadContent(XemSaoCoiHanActivity.this);
	}

	private void setDatePickerText(int id, int day, int month, int year) {
		// The deprecated Date constructor takes years since 1900 and a zero-based month. For
		// example, 15, 3, 1990 becomes Date(90, 2, 15) and is shown as 15/03/1990.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		((EditText) findViewById(id)).setText(sdf.format(new Date(year - 1900,
				month - 1, day)));
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			finish();
			break;

		}
		// Home closes the screen, and every item is still passed on to the superclass.
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	/**
	 * Checks the inputs in order, date first, so when both are missing only the date warning
	 * appears. The info panel is made visible and filled only when both are present.
	 */
	private void loadContent(Context context) {
		String dob = mDate.getText().toString();
		if (StringUtils.isEmpty(dob)) {
			JIndicator.showIndicator(
					context,
					getString(R.string.error_dob_is_required),
					BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_warning),
					2);
		} else if (!mMaleRadio.isChecked() && !mFemaleRadio.isChecked()) {
			JIndicator.showIndicator(
					context,
					getString(R.string.error_gender_is_required),
					BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_warning),
					2);
		} else {
			mInfo.setVisibility(View.VISIBLE);

			String gender = context.getString(R.string.female);
			if (mMaleRadio.isChecked()) {
				gender = context.getString(R.string.male);
			}
			mGender.setText(gender);
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			Calendar dobCalendar = Calendar.getInstance();
			try {
				dobCalendar.setTime(sdf.parse(dob));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Calendar calendar = Calendar.getInstance();
			// The age is the number of years yearsBetween counts from the parsed birth date to
			// now.
			int age = DateUtils.yearsBetween(dobCalendar, calendar);
			mAge.setText(Integer.toString(age));
			// Gender code passed to HoroscopesUtils: 1 when the label matches R.string.male,
			// otherwise 2.
			int genderType = 2;// nữ
			if (gender.equals(context.getString(R.string.male))) {
				genderType = 1;// nam
			}
			HoroscopesUtils.SaoHan sao = HoroscopesUtils.getSao(age, genderType);
			// A null lookup leaves the previous name and comment on screen.
			if (sao != null) {
				mSign.setText(sao.name);
				mSignComment.setText(sao.comment);
			}
			HoroscopesUtils.SaoHan han = HoroscopesUtils.getHan(age, genderType);
			if (han != null) {
				mMisfortune.setText(han.name);
				mMisfortuneComment.setText(han.comment);
			}
		}
	}
}
