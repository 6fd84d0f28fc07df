/*
 * Collects a date of birth and a gender, then loads a page chosen by them into a web view. Picking
 * a date in the dialog, tapping either gender radio, or pressing refresh all call loadContent.
 * That method checks that both values are set, builds the address from the birth year and a gender
 * token, and loads it while the indicator shows; the web view client hides the indicator on finish
 * or error. The date is kept only as dd/MM/yyyy text in the EditText.
 */
package com.mivofen.lunarcalendar.collection;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RadioButton;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.dialog.DatePickerDialog;
import com.mivofen.lunarcalendar.dialog.DateTimePickerListener;
import com.mivofen.lunarcalendar.utils.StringUtils;
import com.mivofen.lunarcalendar.view.JIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TuViTongHopActivity extends SherlockFragmentActivity implements DateTimePickerListener {
	private EditText mDate;
	private RadioButton mMaleRadio;
	private RadioButton mFemaleRadio;
	private WebView mWebView;

	/**
	 * A format with two slots, filled in order by the birth year and the gender token.
	 */
	private String mURL = "http://calendar-app.example/lunar/tuvitonghop/%s_%s.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tu_vi_tong_hop);

		mDate = (EditText) findViewById(R.id.collection_horoscope_date);
		mWebView = (WebView) findViewById(R.id.collection_horoscope_view);
		mMaleRadio = (RadioButton) findViewById(R.id.collection_horoscope_radio_male);
		mFemaleRadio = (RadioButton) findViewById(R.id.collection_horoscope_radio_female);

		getSupportActionBar().setIcon(R.drawable.app_icon);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		setWidgetListener();

		/**
		 * Init horoscope Webview
		 */
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				JIndicator.hideIndicator();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				JIndicator.hideIndicator();
			}
		});
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");

	}

	private void setWidgetListener() {
		mDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(R.id.collection_horoscope_date);
				// The dialog offers birth years from 1925 to 1998 only.
				datePickerDialog.mMinYear = 1925;
				datePickerDialog.mMaxYear = 1998;

				Calendar calendar = Calendar.getInstance();
				calendar.clear();

				if (StringUtils.isEmpty(mDate.getText().toString())) {
					// Calendar months are 0-based, so 9 means October, and the default is 2
					// October 1986.
					calendar.set(1986, 9, 2);
					datePickerDialog.mSelectedDate = calendar;
				} else {
					String dob = mDate.getText().toString();
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
					Calendar cal = Calendar.getInstance();
					try {
						// If the text does not parse, cal keeps the current time and the dialog
						// opens on today.
						cal.setTime(sdf.parse(dob));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					datePickerDialog.mSelectedDate = cal;
				}

				datePickerDialog.show(getSupportFragmentManager(), "DatePickerDialog");


			}
		});


		mMaleRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadContent(TuViTongHopActivity.this);
			}
		});

		mFemaleRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadContent(TuViTongHopActivity.this);
			}
		});


	}


	@Override
	public void onDateTimeSelected(int id, int... values) {
		int day = values[0];
		int month = values[1];
		int year = values[2];

		// values holds day, month and year in that order; setDatePickerText treats the month as
		// 1-based.
		setDatePickerText(id, day, month, year);

		loadContent(this);
	}

	private void setDatePickerText(int id, final int day, final int month, final int year) {
		// The deprecated Date constructor counts years from 1900 and months from 0, so day 2,
		// month 10, year 1986 gives new Date(86, 9, 2), shown as 02/10/1986.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		((EditText) findViewById(id)).setText(sdf.format(new Date(year - 1900, month - 1, day)));
	}


	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.action_refresh:
				loadContent(this);
				break;
		}

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_day_detail, menu);
		return true;
	}

	private void loadContent(final Context context) {
		final String startDate = mDate.getText().toString();

		if (StringUtils.isEmpty(startDate)) {
			JIndicator.showIndicator(context, getString(R.string.error_dob_is_required),
					BitmapFactory.decodeResource(getResources(), R.drawable.ic_warning),
					2);
			return;
		}

		// Reached only once a date is present; if neither radio is checked, a warning shows and
		// nothing loads.
		if (!mMaleRadio.isChecked() && !mFemaleRadio.isChecked()) {
			JIndicator.showIndicator(context, getString(R.string.error_gender_is_required),
					BitmapFactory.decodeResource(getResources(), R.drawable.ic_warning),
					2);
			return;
		}

		// Index 2 is the year because the text is dd/MM/yyyy, so "02/10/1986" gives "1986".
		String dateValue[] = startDate.split("/");

		// "nu" is the fallback because, past the check above, one radio is checked.
		String gender = "nu";
		if (mMaleRadio.isChecked()) {
			gender = "nam";
		}

		final String URL = String.format(mURL, dateValue[2], gender);

		// runOnUiThread runs the task at once when already on the UI thread, as it is in the click
		// handlers.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JIndicator.showIndicator(context, getString(R.string.loading));
				mWebView.loadUrl(URL);
				mWebView.requestFocus();
			}
		});
	}

}
