/*
 * Shows the lunar details for the day chosen in a pager of day pages: lunar day, month and year,
 * their can chi labels, and a live HH:mm clock. init wires a ViewPager to a CalendarPagerAdapter
 * wrapping a DayViewPagerAdapter. Selecting a page copies that page's date into mCalendar, and
 * then updateData redraws the labels and the activity title. setToday and setDay replace mCalendar
 * from outside and hand the adapter the millisecond gap between the new date and the current
 * page's date. A one-second timer keeps the clock current until onDestroyView cancels it.
 */
package com.mivofen.lunarcalendar.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.adapter.DayViewPagerAdapter;
import com.mivofen.lunarcalendar.controller.CalendarActivity;
import com.mivofen.lunarcalendar.controller.DetailDayActivity;
import com.mivofen.lunarcalendar.location.GPSTracker;
import com.mivofen.lunarcalendar.pager.CalendarPagerAdapter;
import com.mivofen.lunarcalendar.utils.DateUtils;
import com.mivofen.lunarcalendar.weather.WeatherSearchingTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DayViewFragment extends Fragment {
	private TextView mLunarDayTextView;
	private TextView mLunarMonthTextView;
	private TextView mYearTextView;
	private TextView mHourTextView;

	// can chi
	private TextView mHourCanChi;
	private TextView mDayCanChi;
	private TextView mMonthCanChi;
	private TextView mYearCanChi;
	private TextView mMonthViewDayTextView;

	private ViewPager mViewPager;
	private DayViewPagerAdapter mDayViewAdapter;
	private CalendarPagerAdapter mWrappedAdapter;
	/**
	 * The date every label, the title and the detail screen read. onPageSelected sets it from the
	 * selected page, and setToday and setDay replace it.
	 */
	private Calendar mCalendar = Calendar.getInstance();

	private GPSTracker mGPSTracker;
	private Timer mTimer;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.day_view, container, false);
		init(view);

		// Fires once a second, starting at once, so the HH:mm clock stays current. TimerTask runs
		// off the UI thread, so the refresh is posted to the activity and skipped when there is no
		// activity or it is finishing. onDestroyView cancels it.
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				final Activity activity = getActivity();
				if (activity != null && !activity.isFinishing()) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							updateData();
						}
					});
				}
			}
		}, 0, 1000);
		return view;
	}

	private void init(View view) {
		// The tracker is queried only once, below, so a location that becomes known later does not
		// start a weather search from here.
		mGPSTracker = new GPSTracker(getActivity());

		mHourTextView = (TextView) view.findViewById(R.id.hour);
		mLunarDayTextView = (TextView) view.findViewById(R.id.lunar_day);
		mLunarMonthTextView = (TextView) view.findViewById(R.id.lunar_month_view_day);

		mMonthViewDayTextView = (TextView) view.findViewById(R.id.month_view_day);
		mYearTextView = (TextView) view.findViewById(R.id.year);

		// can chi
		mHourCanChi = (TextView) view.findViewById(R.id.hour_can_chi);
		mDayCanChi = (TextView) view.findViewById(R.id.day_can_chi);
		mMonthCanChi = (TextView) view.findViewById(R.id.month_can_chi);
		mYearCanChi = (TextView) view.findViewById(R.id.year_can_chi);

		// The host must be a CalendarActivity, because setCalendarTitle is called on it. With any
		// other host this cast throws a ClassCastException.
		final CalendarActivity activity = (CalendarActivity) getActivity();
		mViewPager = (ViewPager) view.findViewById(R.id.day_view_pager);

		mDayViewAdapter = new DayViewPagerAdapter(activity, activity.getSupportFragmentManager());

		// The weather search starts only when a location is already available while the view is
		// being built.
		if (mGPSTracker.hasLocation()) {
			WeatherSearchingTask weatherTask = new WeatherSearchingTask(mGPSTracker.getLatitude(), mGPSTracker.getLongitude());
			weatherTask.execute("Search for weather");
		}

		// The pager sees only the wrapping adapter, so every position used below is one of
		// CalendarPagerAdapter's positions, starting at START_POSITION.
		mWrappedAdapter = new CalendarPagerAdapter(mDayViewAdapter);
		mViewPager.setAdapter(mWrappedAdapter);
		mViewPager.setCurrentItem(CalendarPagerAdapter.START_POSITION);
		// A recreated screen starts again at START_POSITION: a restored position would be selected
		// before its page exists.
		mViewPager.setSaveEnabled(false);

		mViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void transformPage(View page, float position) {
				// Turns each page about its vertical axis in proportion to its offset. A page half
				// off to the right (position 0.5) turns -15 degrees, and the centred page (0) is
				// not turned. @TargetApi marks setRotationY as a Honeycomb-level call.
				page.setRotationY(position * -30);
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				Log.d("PageChanged", "Position: " + pos);
				// Every page the wrapped adapter returns must be a DayViewPagerFragment, or this
				// cast throws.
				DayViewPagerFragment dayPager = (DayViewPagerFragment) mWrappedAdapter.getFragment(pos);

				// mCalendar is set first because both updateData and setCalendarTitle read it. It
				// takes the page's time of day as well as its date.
				mCalendar.setTime(dayPager.getDate());
				updateData();
				activity.setCalendarTitle(mCalendar);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});

		View.OnClickListener dayViewClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				final Activity hostActivity = getActivity();
				Intent detailActivity = new Intent(hostActivity, DetailDayActivity.class);
				// The month is sent as the 0-based Calendar.MONTH value, unlike updateData, which
				// adds 1.
				detailActivity.putExtra("day", mCalendar.get(Calendar.DAY_OF_MONTH));
				detailActivity.putExtra("month", mCalendar.get(Calendar.MONTH));
				detailActivity.putExtra("year", mCalendar.get(Calendar.YEAR));
				hostActivity.startActivity(detailActivity);
			}
		};

		LinearLayout hourWrapper = (LinearLayout) view.findViewById(R.id.hour_wrapper);
		LinearLayout dayWrapper = (LinearLayout) view.findViewById(R.id.lunar_day_wrapper);
		LinearLayout monthWrapper = (LinearLayout) view.findViewById(R.id.lunar_month_wrapper);
		LinearLayout yearWrapper = (LinearLayout) view.findViewById(R.id.year_wrapper);

		hourWrapper.setOnClickListener(dayViewClickListener);
		dayWrapper.setOnClickListener(dayViewClickListener);
		monthWrapper.setOnClickListener(dayViewClickListener);
		yearWrapper.setOnClickListener(dayViewClickListener);
	}

	/**
	 * The clock shows the current time, while every other label comes from mCalendar. The solar
	 * date is turned into a lunar array ordered day, month, year. For example, a lunar day 5,
	 * month 1, year 2015 shows as "05", "01" and "2015". The day number from jdFromDate feeds the
	 * hour and day can chi, and the lunar month and year feed the other two.
	 */
	private void updateData() {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		mHourTextView.setText(formatter.format(new Date()));

		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		int month = mCalendar.get(Calendar.MONTH) + 1; // Calendar months start at 0
		int year = mCalendar.get(Calendar.YEAR);
		int[] lunar = DateUtils.convertSolar2Lunar(day, month, year, 7.0);
		int lunarDay = lunar[0];
		int lunarMonth = lunar[1];
		int lunarYear = lunar[2];

		mLunarDayTextView.setText(String.format("%02d", lunarDay));
		mLunarMonthTextView.setText(String.format("%02d", lunarMonth));
		mYearTextView.setText(String.format("%04d", lunarYear));

		int jdn = DateUtils.jdFromDate(day, month, year);
		// The hour can chi uses mCalendar's hour, which is the hour of the selected date, not the
		// hour shown by the clock.
		mHourCanChi.setText(DateUtils.gioCanChi(jdn, mCalendar.get(Calendar.HOUR_OF_DAY)));
		mDayCanChi.setText(DateUtils.ngayCanChi(jdn));
		mMonthCanChi.setText(DateUtils.thangCanChi(lunarMonth, lunarYear));
		mYearCanChi.setText(DateUtils.namCanChi(lunarYear));
	}

	@Override
	public void onDestroyView() {
		// Stops the one-second refresh before the view goes away. Without this, the timer would
		// keep posting updates for a destroyed view.
		mTimer.cancel();
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void updateWeatherDisplay() {
		// Passes the refresh to the page adapter. This fragment draws no weather itself.
		mDayViewAdapter.updateData();
	}

	public void setToday() {
		// Today is taken with its current time of day, so the gap below includes the difference in
		// hours.
		mCalendar = Calendar.getInstance();

		final CalendarActivity activity = (CalendarActivity) getActivity();
		// This needs init to have run, because it reads the pager's current page. The page's date
		// becomes the reference for the shift.
		DayViewPagerFragment dayPager = (DayViewPagerFragment) mWrappedAdapter.getFragment(mViewPager.getCurrentItem());

		Date date = dayPager.getDate();
		// Example: if the page shows noon and now is noon two days later, deltaTime is 172,800,000
		// ms, which the adapter receives through setDeltaTime.
		long deltaTime = mCalendar.getTimeInMillis() - date.getTime();
		mDayViewAdapter.setDeltaTime(deltaTime);

		updateData();
		activity.setCalendarTitle(mCalendar);
	}

	public void setDay(int dayNew, int monthNew, int yearNew) {
		// update calendar, then update data.
		mCalendar = Calendar.getInstance();
		// monthNew is a 0-based Calendar month. The time-of-day fields keep the current time from
		// getInstance.
		mCalendar.set(yearNew, monthNew, dayNew);

		final CalendarActivity activity = (CalendarActivity) getActivity();
		DayViewPagerFragment dayPager = (DayViewPagerFragment) mWrappedAdapter.getFragment(mViewPager.getCurrentItem());

		Date date = dayPager.getDate();
		long deltaTime = mCalendar.getTimeInMillis() - date.getTime();
		mDayViewAdapter.setDeltaTime(deltaTime);

		// These steps repeat updateData line for line, so any change to one must be made in the
		// other.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		mHourTextView.setText(formatter.format(new Date()));

		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		int month = mCalendar.get(Calendar.MONTH) + 1; // Calendar months start at 0
		int year = mCalendar.get(Calendar.YEAR);
		int[] lunar = DateUtils.convertSolar2Lunar(day, month, year, 7.0);
		int lunarDay = lunar[0];
		int lunarMonth = lunar[1];
		int lunarYear = lunar[2];

		mLunarDayTextView.setText(String.format("%02d", lunarDay));
		mLunarMonthTextView.setText(String.format("%02d", lunarMonth));
		mYearTextView.setText(String.format("%04d", lunarYear));

		int jdn = DateUtils.jdFromDate(day, month, year);
		mHourCanChi.setText(DateUtils.gioCanChi(jdn, mCalendar.get(Calendar.HOUR_OF_DAY)));
		mDayCanChi.setText(DateUtils.ngayCanChi(jdn));
		mMonthCanChi.setText(DateUtils.thangCanChi(lunarMonth, lunarYear));
		mYearCanChi.setText(DateUtils.namCanChi(lunarYear));

		// The title is set last, after mCalendar has its new date.
		activity.setCalendarTitle(mCalendar);
	}

}
