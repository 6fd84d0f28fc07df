/*
 * Drives the month screen: a month and year title, a ViewPager of month pages, previous and next
 * buttons, and an events panel that slides in and out. mCurrentMonth (1 to 12) and mCurrentYear
 * follow the selected page. The buttons set these fields and move the pager one page, and
 * onPageSelected then rewrites them from that page's own date. Selecting a page also hides the
 * panel through updateEventAdapter(null). setToday and setDay jump by passing the pager adapter
 * the milliseconds between the target day and the page now shown.
 */
package com.mivofen.lunarcalendar.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivofen.lunarcalendar.App;
import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.adapter.EventsGridViewAdapter;
import com.mivofen.lunarcalendar.adapter.MonthViewPagerAdapter;
import com.mivofen.lunarcalendar.controller.CalendarActivity;
import com.mivofen.lunarcalendar.model.EventHelper;
import com.mivofen.lunarcalendar.model.Events;
import com.mivofen.lunarcalendar.pager.CalendarPagerAdapter;
import com.mivofen.lunarcalendar.utils.UIUtils;
import com.mivofen.lunarcalendar.view.JButton;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MonthViewFragment extends Fragment {
	private MonthViewPagerAdapter mMonthViewAdapter;
	/**
	 * The pager uses this wrapper, and page fragments are looked up through it by position. Time
	 * shifts go to the inner mMonthViewAdapter instead.
	 */
	private CalendarPagerAdapter mWrappedAdapter;
	private ViewPager mViewPager;
	private TextView mMonthTextView;
	private GridView mEventGridView;
	private Calendar mCalendar;
	/**
	 * Runs 1 to 12, one above Calendar.MONTH.
	 */
	private int mCurrentMonth;
	private int mCurrentYear;
	private Animation mSlideDown;
	private Animation mSlideUp;
	private RelativeLayout mEventView;

	/**
	 * Whether mEventView is meant to be on screen, so updateEventAdapter animates only when this
	 * state flips.
	 */
	private boolean isEventShow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.month_view, container,
				false);

		mSlideDown = AnimationUtils.loadAnimation(App.getContext(),
				R.anim.slide_down);
		mSlideUp = AnimationUtils.loadAnimation(App.getContext(),
				R.anim.slide_up);

		mEventView = (RelativeLayout) view.findViewById(R.id.event_view);

		mMonthTextView = (TextView) view.findViewById(R.id.current_month);
		JButton nextMonthButton = (JButton) view
				.findViewById(R.id.next_month_btn);
		JButton prevMonthButton = (JButton) view
				.findViewById(R.id.prev_month_btn);

		mCalendar = Calendar.getInstance();
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is 0-based, so a Calendar month of 0 becomes title month 1.
		int month = mCalendar.get(Calendar.MONTH) + 1;
		int year = mCalendar.get(Calendar.YEAR);

		mCurrentMonth = month;
		mCurrentYear = year;

		setText(mMonthTextView, month, year);

		// The host must be a CalendarActivity, or this cast throws ClassCastException.
		final CalendarActivity activity = (CalendarActivity) getActivity();
		mMonthViewAdapter = new MonthViewPagerAdapter(activity,
				activity.getSupportFragmentManager());
		mWrappedAdapter = new CalendarPagerAdapter(mMonthViewAdapter);

		mViewPager = (ViewPager) view.findViewById(R.id.month_view_pager);
		mViewPager.setAdapter(mWrappedAdapter);
		mViewPager.setCurrentItem(CalendarPagerAdapter.START_POSITION);
		// A recreated screen starts again at START_POSITION: a restored position would be selected
		// before its page exists.
		mViewPager.setSaveEnabled(false);
		// Turns each page about its vertical axis by 30 degrees per page of offset. The centred
		// page (position 0) stays flat, while neighbours at 1 and -1 turn to -30 and 30 degrees.
		mViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
			// setRotationY exists only from Honeycomb on.
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void transformPage(View page, float position) {
				page.setRotationY(position * -30);
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			// The month is read from the selected page's date rather than counted from positions,
			// so swipes and button moves both end with the fields matching the page.
			@Override
			public void onPageSelected(int position) {
				Log.d("PageChanged", "Position: " + position);
				MonthViewPagerFragment fragment = (MonthViewPagerFragment) mWrappedAdapter
						.getFragment(position);
				mCalendar.setTime(fragment.getDate());

				mCurrentMonth = mCalendar.get(Calendar.MONTH) + 1;
				mCurrentYear = mCalendar.get(Calendar.YEAR);

				setText(mMonthTextView, mCurrentMonth, mCurrentYear);

				updateEventAdapter(null);
			}
		});

		nextMonthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setNextMonthData(mMonthTextView, mCurrentMonth, mCurrentYear);
			}
		});
		prevMonthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPrevMonthData(mMonthTextView, mCurrentMonth, mCurrentYear);
			}
		});

		mEventGridView = (GridView) view.findViewById(R.id.event_gridview);
		ArrayList<Events> eventList = EventHelper
				.getEventsInDay(day, month - 1, year);
		// With no events today the panel starts GONE, so the first non-null list given to
		// updateEventAdapter makes it VISIBLE again.
		if (eventList.isEmpty()) {
			mEventView.setVisibility(View.GONE);
			isEventShow = false;
		} else
			isEventShow = true;
		// The adapter is set even for an empty list, because updateEventAdapter casts and reuses
		// it.
		EventsGridViewAdapter eventAdapter = new EventsGridViewAdapter(
				getActivity(), eventList);
		mEventGridView.setAdapter(eventAdapter);

		return view;
	}

	private void setNextMonthData(TextView textView, int currentMonth,
			int currentYear) {
		int nextMonth = currentMonth + 1;
		int year = currentYear;

		// Month 12 wraps to month 1 of the next year: (12, y) gives (1, y + 1).
		if (nextMonth == 13) {
			nextMonth = 1;
			year++;
		}

		mCurrentMonth = nextMonth;
		mCurrentYear = year;

		setText(textView, nextMonth, year);

		// The smooth scroll triggers onPageSelected for the page one further on.
		mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
	}

	private void setPrevMonthData(TextView textView, int currentMonth,
			int currentYear) {
		int prevMonth = currentMonth - 1;
		int year = currentYear;

		// Month 1 wraps to month 12 of the previous year: (1, y) gives (12, y - 1).
		if (prevMonth == 0) {
			prevMonth = 12;
			year--;
		}

		mCurrentMonth = prevMonth;
		mCurrentYear = year;

		setText(textView, prevMonth, year);

		mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
	}

	private void setText(TextView textView, int month, int year) {
		// Month 3 of year y reads "Tháng 3/ y".
		String title = "Tháng " + month + "/ " + year;
		textView.setText(title);
	}

	/**
	 * A null list hides the panel and a non-null list shows it. Hiding slides a shown panel down
	 * by half the screen height over 300 ms, leaving it VISIBLE but moved off. Showing a hidden
	 * panel sets VISIBLE and slides it back to 0. Any other call skips the animation, but the grid
	 * adapter always receives the list, null included.
	 */
	public void updateEventAdapter(ArrayList<Events> eventList) {
		if (isEventShow && eventList == null) {
			isEventShow = false;
			ObjectAnimator translateAnim = ObjectAnimator.ofFloat(mEventView,
					"translationY", 0, UIUtils.screenHeight() / 2);
			translateAnim.setDuration(300);
			translateAnim.start();
		} else if (!isEventShow && eventList != null) {
			isEventShow = true;
			mEventView.setVisibility(View.VISIBLE);
			ObjectAnimator translateAnim = ObjectAnimator.ofFloat(mEventView,
					"translationY", UIUtils.screenHeight() / 2, 0);
			translateAnim.setDuration(300);
			translateAnim.start();
		}
		((EventsGridViewAdapter) mEventGridView.getAdapter())
				.setEventList(eventList);
	}

	public void setToday() {
		mCalendar = Calendar.getInstance();

		int month = mCalendar.get(Calendar.MONTH) + 1;
		int year = mCalendar.get(Calendar.YEAR);

		mCurrentMonth = month;
		mCurrentYear = year;

		setText(mMonthTextView, month, year);

		final CalendarActivity activity = (CalendarActivity) getActivity();

		MonthViewPagerFragment fragment = (MonthViewPagerFragment) mWrappedAdapter
				.getFragment(mViewPager.getCurrentItem());
		Date date = fragment.getDate();

		// Positive when the shown page is earlier than now. A page three days behind gives 3 ×
		// 86,400,000 = 259,200,000 ms.
		long deltaTime = mCalendar.getTimeInMillis() - date.getTime();
		mMonthViewAdapter.setDeltaTime(deltaTime);

		activity.setCalendarTitle(mCalendar);
	}

	/**
	 * monthNew is 0-based like Calendar.MONTH, so setDay(15, 0, y) titles month 1. Hour and minute
	 * stay those of now. A lenient Calendar rolls a day past the month's end into the next month.
	 */
	public void setDay(int dayNew, int monthNew, int yearNew) {
		mCalendar = Calendar.getInstance();
		mCalendar.set(yearNew, monthNew, dayNew);

		int month = mCalendar.get(Calendar.MONTH) + 1;
		int year = mCalendar.get(Calendar.YEAR);

		mCurrentMonth = month;
		mCurrentYear = year;

		setText(mMonthTextView, month, year);

		final CalendarActivity activity = (CalendarActivity) getActivity();

		MonthViewPagerFragment fragment = (MonthViewPagerFragment) mWrappedAdapter
				.getFragment(mViewPager.getCurrentItem());
		Date date = fragment.getDate();

		long deltaTime = mCalendar.getTimeInMillis() - date.getTime();
		mMonthViewAdapter.setDeltaTime(deltaTime);
		// Rebuilds the shown page's grid after the adapter has the new delta.
		fragment.updateData();
		activity.setCalendarTitle(mCalendar);
	}
}
