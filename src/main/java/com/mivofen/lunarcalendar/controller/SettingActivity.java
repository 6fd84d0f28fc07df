/*
 * Settings screen whose checkboxes and text rows all share one click listener, which switches on
 * the view id. Each case writes a preference, and some cases also apply the change at once. The
 * status-bar and holiday toggles show or hide their notifications immediately, while the weather
 * and custom-background toggles only store their flag. The two period dialogs store an interval in
 * milliseconds and reschedule a repeating alarm that starts NotificationService or WeatherService.
 * onResume redraws the custom background thumbnails from the '#'-joined custom_background_photos
 * preference, so photos picked in PhotoGalleryActivity appear when the user returns.
 */
package com.mivofen.lunarcalendar.controller;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.model.NotificationHelper;
import com.mivofen.lunarcalendar.model.PreferenceHelper;
import com.mivofen.lunarcalendar.service.NotificationService;
import com.mivofen.lunarcalendar.service.WeatherService;
import com.mivofen.lunarcalendar.utils.StringUtils;
import com.mivofen.lunarcalendar.utils.UIUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;

/**
 * @description : Setting activity 
 */
public class SettingActivity extends SherlockActivity {
	
	private LinearLayout mCustomBackgroundLayout;
	 
	private TextView mNoCustomBackgroundTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		getSupportActionBar().setIcon(R.drawable.app_icon);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		final CheckBox showStatusBarCheckbox = (CheckBox) findViewById(R.id.showStatusBar);
		final CheckBox showWeatherCheckbox = (CheckBox) findViewById(R.id.showWeather);
		final CheckBox showHolidayCheckbox = (CheckBox) findViewById(R.id.showHoliday);
		final CheckBox customBackgroundCheckbox = (CheckBox) findViewById(R.id.setting_custom_background_checkbox);
		final TextView weatherUpdatePeriodTextView = (TextView) findViewById(R.id.weatherUpdatePeriod);
		TextView aboutTextView = (TextView) findViewById(R.id.settingAbout);
		TextView downloadTextView = (TextView) findViewById(R.id.settingDownload);
		final TextView notificationPeriodTextView = (TextView) findViewById(R.id.notificationUpdatePeriod);
		mCustomBackgroundLayout = (LinearLayout) findViewById(R.id.customBackgroundLayout); 
		mNoCustomBackgroundTextView = (TextView) findViewById(R.id.noCustomBackground);
		 
		// Each checkbox starts from the value stored in its preference.
		Boolean isDisplayNotification = PreferenceHelper
				.getBoolean("displayNotification");
		Boolean isDisplayWeather = PreferenceHelper
				.getBoolean("displayWeather");
		Boolean isDisplayHoliday = PreferenceHelper
				.getBoolean("displayHoliday");
		Boolean isCustomBackground = PreferenceHelper
				.getBoolean("isCustomBackground");
		showStatusBarCheckbox.setChecked(isDisplayNotification);
		showWeatherCheckbox.setChecked(isDisplayWeather);
		showHolidayCheckbox.setChecked(isDisplayHoliday);
		customBackgroundCheckbox.setChecked(isCustomBackground);

		// Held as a final local so the anonymous listeners can use it as the Context for dialogs
		// and intents.
		final Activity activity = this;
		OnClickListener viewClickListener = new OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.showStatusBar:
					// A checkbox toggles itself before its click listener runs, so isChecked()
					// already returns the new state stored here.
					PreferenceHelper.setBoolean(
							"displayNotification",
							showStatusBarCheckbox.isChecked());
					if (showStatusBarCheckbox.isChecked())
						NotificationHelper.notifyCurrentDate(SettingActivity.this);
					else
						NotificationHelper.hideCurrentDate(SettingActivity.this); 
					break;
				case R.id.showHoliday:
					PreferenceHelper.setBoolean(
							"displayHoliday",
							showHolidayCheckbox.isChecked());
					if (showHolidayCheckbox.isChecked())
						NotificationHelper.notifySpecialDate(SettingActivity.this);
					else
						NotificationHelper.hideSpecialDate(SettingActivity.this);
					break;
				case R.id.notificationUpdatePeriod:
					CharSequence[] items = { getString(R.string.one_minute),
							getString(R.string.one_hour),
							getString(R.string.one_day) };
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(getString(R.string.setting_update_notification_dialog));
					builder.setCancelable(true);
					int period = PreferenceHelper
							.getInt("notificationUpdatePeriod");
					// Stays -1 for any stored value other than the three listed, which opens the
					// dialog with nothing preselected.
					int checkItem = -1;
					// Periods are in milliseconds: one minute, one hour, one day
					switch (period) {
					case 60000:
						checkItem = 0;
						break;
					case 3600000:
						checkItem = 1;
						break;
					case 86400000:
						checkItem = 2;
						break;
					}
					builder.setSingleChoiceItems(items, checkItem,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									// The item index follows the order of items, so 1 maps to
									// 3600000 ms, one hour.
									int period = 0; 
									switch (item) {
									case 0:
										period = 60000;
										break;
									case 1:
										period = 3600000;
										break;
									case 2:
										period = 86400000;
										break;
									}
									PreferenceHelper.setInt(
													"notificationUpdatePeriod",
													period);
									dialog.dismiss(); 
									Intent intent = new Intent(activity,NotificationService.class);
									// Uses the same intent, request code and flags as the earlier
									// call, so this PendingIntent matches the one already
									// scheduled and cancel removes the old repeating alarm before
									// the new one is set.
									PendingIntent pendingIntent = PendingIntent.getService(activity, 0, intent, 0);
									Calendar cal = Calendar.getInstance();
									AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
									alarm.cancel(pendingIntent);
									// The first run is due at the current time, then repeats every
									// period milliseconds, waking the device if needed.
									alarm.setRepeating(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(), 
											period, pendingIntent);  
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();
					break;
				case R.id.showWeather:
					PreferenceHelper.setBoolean("displayWeather",
							showWeatherCheckbox.isChecked());
					// Only the flag is stored; no alarm or notification changes here.
					break;
				case R.id.weatherUpdatePeriod:
					CharSequence[] weatherPeriodItems = { getString(R.string.one_minute),
							getString(R.string.thirty_minute),
							getString(R.string.one_hour),
							getString(R.string.two_hour)};
					AlertDialog.Builder weatherPeriodBuilder = new AlertDialog.Builder(
							activity);
					weatherPeriodBuilder.setTitle(getString(R.string.setting_update_weather_dialog));
					weatherPeriodBuilder.setCancelable(true);
					int weatherPeriod = PreferenceHelper
							.getInt("weatherUpdatePeriod");
					// -1 leaves the dialog with no selection when the stored value matches none of
					// the four periods.
					int checkedWeatherItem = -1;
					// Periods are in milliseconds: one minute, thirty minutes, one hour, two hours
					switch (weatherPeriod) {
					case 60000:
						checkedWeatherItem = 0;
						break;
					case 1800000:
						checkedWeatherItem = 1;
						break;
					case 3600000:
						checkedWeatherItem = 2;
						break;
					case 7200000:
						checkedWeatherItem = 3;
						break;
					}
					weatherPeriodBuilder.setSingleChoiceItems(weatherPeriodItems, checkedWeatherItem,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									int weatherUpdatePeriod = 0; 
									switch (item) {
									case 0:
										weatherUpdatePeriod = 60000;
										break;
									case 1:
										weatherUpdatePeriod = 1800000;
										break;
									case 2:
										weatherUpdatePeriod = 3600000;
										break;
									case 3:
										weatherUpdatePeriod = 7200000;
										break;
									}
									PreferenceHelper.setInt(
											"weatherUpdatePeriod",
											weatherUpdatePeriod);
									dialog.dismiss(); 
									Intent intent = new Intent(activity,WeatherService.class);
									// The same cancel-then-reschedule pattern as the notification
									// period, here starting WeatherService.
									PendingIntent pendingIntent = PendingIntent.getService(activity, 0, intent, 0);
									Calendar cal = Calendar.getInstance();
									AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
									alarm.cancel(pendingIntent);
									alarm.setRepeating(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(), 
											weatherUpdatePeriod, pendingIntent); 
								}
							});
					AlertDialog weatherUpdateDialog = weatherPeriodBuilder.create();
					weatherUpdateDialog.show();
					break;
				case R.id.setting_custom_background_checkbox:
					// Only stores the flag; the photo list itself is edited in
					// PhotoGalleryActivity.
					PreferenceHelper.setBoolean("isCustomBackground", customBackgroundCheckbox.isChecked());
					break;
				// Both the thumbnail strip and the empty-state text open the photo picker.
				case R.id.customBackgroundLayout:
				case R.id.noCustomBackground:
					Intent photoGalleryIntent = new Intent(activity, PhotoGalleryActivity.class);
					startActivity(photoGalleryIntent);
					break;
				case R.id.settingDownload:  
					// ACTION_VIEW with a web URI opens it in whatever app handles that link.
					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/developer?id=Example+Apps")));
					break;
				case R.id.settingAbout:
					Intent intent = new Intent(activity, AboutActivity.class);
					startActivity(intent);
					break;
				}
			}

		};

		showStatusBarCheckbox.setOnClickListener(viewClickListener);
		showWeatherCheckbox.setOnClickListener(viewClickListener);
		showHolidayCheckbox.setOnClickListener(viewClickListener);
		customBackgroundCheckbox.setOnClickListener(viewClickListener);
		notificationPeriodTextView.setOnClickListener(viewClickListener);
		weatherUpdatePeriodTextView.setOnClickListener(viewClickListener);
		aboutTextView.setOnClickListener(viewClickListener);
		downloadTextView.setOnClickListener(viewClickListener);
		mCustomBackgroundLayout.setOnClickListener(viewClickListener);
		mNoCustomBackgroundTextView.setOnClickListener(viewClickListener);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId(); 
		switch (itemId) {
		case android.R.id.home: 
			finish();
			break;
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, including after PhotoGalleryActivity, so the
		// thumbnails reflect the latest picks.
		reloadCustomBackground();
	}

	@SuppressWarnings("deprecation")
	private void reloadCustomBackground() {
		String prefsPhoto = PreferenceHelper.getString("custom_background_photos");
		// Removes the old thumbnails so the strip is rebuilt from scratch each time.
		mCustomBackgroundLayout.removeAllViews();
		boolean hasCustomBackground = false;
		if (prefsPhoto != null) {
			String photos[] = prefsPhoto.split("#");
			// Hidden up front and shown again below when no path is non-blank. For example, after
			// every photo is removed the stored "" splits into one blank entry, and the
			// empty-state text returns.
			mNoCustomBackgroundTextView.setVisibility(View.GONE);
			for (int i = 0; i < photos.length; i++) {
				String path = photos[i];
				if (!StringUtils.isBlank(path)) {
					hasCustomBackground = true;
					ImageView imageView = new ImageView(this);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							(int) UIUtils.dp2px(50), (int) UIUtils.dp2px(50));
					params.rightMargin = (int) UIUtils.dp2px(10);
					mCustomBackgroundLayout.addView(imageView, params);
					ImageLoader.getInstance().displayImage(path, imageView);
				}
			}
		}
		if (!hasCustomBackground) 
			mNoCustomBackgroundTextView.setVisibility(View.VISIBLE);
	}
}
