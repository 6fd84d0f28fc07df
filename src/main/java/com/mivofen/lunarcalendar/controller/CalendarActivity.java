/*
 * Main screen: it hosts a day view and a lazily created month view in one container, sets up a
 * right-side navigation menu and schedules repeating weather updates. mViewMode records which view
 * is visible and decides where date-picker results and "today" requests go. Switching views hides
 * one fragment's root view and shows the other's rather than replacing fragments, so each keeps
 * its state once created. The day fragment is assigned in onCreate, before onResume uses it.
 */
package com.mivofen.lunarcalendar.controller;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.devspark.sidenavigation.ISideNavigationCallback;
import com.devspark.sidenavigation.SideNavigationView;
import com.mivofen.lunarcalendar.App;
import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.dialog.DatePickerDialog;
import com.mivofen.lunarcalendar.dialog.DateTimePickerListener;
import com.mivofen.lunarcalendar.dialog.ExitDialog;
import com.mivofen.lunarcalendar.fragment.DayViewFragment;
import com.mivofen.lunarcalendar.fragment.MonthViewFragment;
import com.mivofen.lunarcalendar.fragment.MonthViewPagerFragment;
import com.mivofen.lunarcalendar.model.Events;
import com.mivofen.lunarcalendar.model.PreferenceHelper;
import com.mivofen.lunarcalendar.service.WeatherService;
import com.mivofen.lunarcalendar.utils.UIUtils;
import com.mivofen.lunarcalendar.view.GuideDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarActivity extends SherlockFragmentActivity implements
		MonthViewPagerFragment.OnClickDateItem, ISideNavigationCallback, DateTimePickerListener {
	private DayViewFragment mDayViewFragment;
	private MonthViewFragment mMonthViewFragment;
	private static final int VIEW_MODE_DAY = 0;
	private static final int VIEW_MODE_MONTH = 1;
	private static final String DAY_VIEW_TAG = "DayViewFragment";
	private static final String MONTH_VIEW_TAG = "MonthViewFragment";
	private SideNavigationView mSideNavigationView;
	/**
	 * Starts in day mode. VIEW_MODE_MONTH is set only in the branch that also ensures
	 * mMonthViewFragment is assigned, so month-mode dispatch always has a fragment.
	 */
	private int mViewMode = VIEW_MODE_DAY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The screen is built anew below, so the fragments of an earlier instance are not restored
		// beside the new ones.
		super.onCreate(null);
		setContentView(R.layout.activity_calendar);
		setCalendarTitle(Calendar.getInstance());
		

		setupSideNavigation();

		showGuideViewIfNeed();

		// commit() runs the transaction later on the main thread, so the fragment's view is not
		// yet ready inside onCreate.
		mDayViewFragment = new DayViewFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.calendar_fragment_container, mDayViewFragment,
				DAY_VIEW_TAG);
		ft.commit();

		// Setting the alarm for weather update
		int weatherPeriod = PreferenceHelper.getInt("weatherUpdatePeriod");
		if (weatherPeriod == 0) { // If it is 0, this is the first time launching
									// app.
			// Set the default update period & enable weather display by
			// default.
			weatherPeriod = 60000;
			PreferenceHelper.setInt("weatherUpdatePeriod", weatherPeriod);
			PreferenceHelper.setBoolean("displayWeather", true);
		}
		// Request code 0 and the same intent give an equal PendingIntent on every onCreate, so
		// setRepeating replaces the earlier alarm. The first run is now, then one every
		// weatherPeriod milliseconds.
		Intent serviceIntent = new Intent(this, WeatherService.class);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0,
				serviceIntent, 0);
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Calendar cal = Calendar.getInstance();
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
				weatherPeriod, pendingIntent);
	}

	private void setupSideNavigation() {
		mSideNavigationView = (SideNavigationView) findViewById(R.id.side_navigation_view);
		mSideNavigationView.setMenuItems(R.menu.calendar_menu);
		mSideNavigationView.setMenuClickCallback(this);
		mSideNavigationView.setMode(SideNavigationView.Mode.RIGHT);

		ListView listView = (ListView) mSideNavigationView
				.findViewById(R.id.side_navigation_listview);
		listView.setSelector(R.drawable.side_item_focus);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
		// The list takes 80% of the screen width; for example, 1080 px gives 864 px.
		params.width = (int) (UIUtils.screenWidth() * 0.8f);
		listView.setLayoutParams(params);
		
	}
	
	public void setCalendarTitle(Calendar calendar){
		// Calendar.MONTH counts from 0, hence the +1: month index 11 becomes 12 in the title.
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		String title = String.format("Tháng %d/%d",month,year);
		setCalendarTitle(title);
	}
	
	public void setCalendarTitle(String text){
		// The font tag passed through Html.fromHtml shows the title in white, and the icon is set
		// again with each title.
		String title = String.format("<font color='#ffffff'>%s</font>", text);
		getSupportActionBar().setIcon(R.drawable.app_icon);
		getSupportActionBar().setTitle(Html.fromHtml(title));
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.goto_date:
			// Created with R.id.goto_date as its id; the picked date comes back through
			// onDateTimeSelected.
			DatePickerDialog datePickerDialog = DatePickerDialog
					.newInstance(R.id.goto_date);
			datePickerDialog.show(getSupportFragmentManager(),
					"DatePickerDialog");
			break;
		case R.id.action_today:
			setToday();
			break;

		case R.id.action_menu:
			if (mSideNavigationView != null) {
				mSideNavigationView.toggleMenu();
			}
			break;
		}

		// Returns true for every item without calling the superclass.
		return true;
	}

	@Override
	public void onDateTimeSelected(int resourceId, int... selectedValues) {
		int size = selectedValues.length;
		// Only a three-value result (day, month, year) is acted on; any other length is ignored.
		switch (size) {
		case 3:
			int day = selectedValues[0];
			int month = selectedValues[1] - 1;// tháng trong dateTimePicker +1
												// dodo hồi lưu dưới database
												// với tháng 0-11
			int year = selectedValues[2];
			switch (mViewMode) {
			case VIEW_MODE_DAY:
				// find fragment day
				mDayViewFragment.setDay(day, month, year);
				break;
			case VIEW_MODE_MONTH:
				// find fragment month
				mMonthViewFragment.setDay(day, month, year);
				break;
			}

			break;

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_calendar, menu);

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mDayViewFragment is assigned in onCreate, which runs before onResume.
		mDayViewFragment.updateWeatherDisplay();
	}

	@Override
	public void onSideNavigationItemClick(int itemId) {
		switch (itemId) {
		case R.id.action_create_event:
			Intent createEventIntent = new Intent(this,
					CreateEventActivity.class);
			startActivity(createEventIntent);
			break;
		case R.id.action_month_view:

			// Toggles the view. From day mode it hides the day view and shows the month view,
			// creating it the first time. From month mode it does the reverse and restores the
			// month/year title.
			if (mViewMode == VIEW_MODE_DAY) {
				mViewMode = VIEW_MODE_MONTH;
				mDayViewFragment.getView().setVisibility(View.GONE);
				setCalendarTitle(getString(R.string.title_month_view));
				if (mMonthViewFragment != null) {
					mMonthViewFragment.getView().setVisibility(View.VISIBLE);
				} else {
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					mMonthViewFragment = new MonthViewFragment();
					ft.add(R.id.calendar_fragment_container,
							mMonthViewFragment, MONTH_VIEW_TAG);
					ft.commit();
				}

			} else {
				mViewMode = VIEW_MODE_DAY;
				setCalendarTitle(Calendar.getInstance());
				mDayViewFragment.getView().setVisibility(View.VISIBLE);
				mMonthViewFragment.getView().setVisibility(View.GONE);
			}
			break;

		case R.id.action_convert:
			Intent convertIntent = new Intent(this,
					ConvertDateActivity.class);
			startActivity(convertIntent);
			break;
			
		case R.id.action_app_collection:
			Intent collectionIntent = new Intent(this,
					CollectionActivity.class);
			startActivity(collectionIntent);
			break;
		case R.id.action_setting:
			Intent settingIntent = new Intent(this, SettingActivity.class);
			startActivity(settingIntent);
			break;
		}

	}

	@Override
	public void onClickDateItem(ArrayList<Events> eventList) {
		// Passes the tapped date's event list from the month pager on to the month fragment's
		// adapter.
		mMonthViewFragment.updateEventAdapter(eventList);
	}

	private void setToday() {
		switch (mViewMode) {
		case VIEW_MODE_DAY:
			mDayViewFragment.setToday();
			break;
		case VIEW_MODE_MONTH:
			mMonthViewFragment.setToday();
			break;
		}

	}

	private void showGuideViewIfNeed() {
		// The flag is stored before the dialog is shown, so the guide appears only while the
		// preference is still unset.
		if (!PreferenceHelper.getBoolean("guide")) {
			PreferenceHelper.setBoolean("guide", true);
			Dialog dialog = new GuideDialog(this);
			dialog.show();
		}

	}

	@Override
	public void onBackPressed() {
		// Back opens the exit dialog instead of finishing, and super is not called.
		ExitDialog dialog = new ExitDialog(this);
		dialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After super.onDestroy, cleanup is handed to the App instance.
		App app = ((App) getApplication());
		app.setUpBeforeClosingApp();
	}


}
