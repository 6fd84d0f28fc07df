/*
 * Grid adapter for one month view. Position n of the solar list and position n of the lunar list
 * describe the same cell. Each cell shows the solar day and the lunar day, and days of
 * mCurrentMonth get their own colours plus an event icon when mEventInMonth has an entry for that
 * solar day. Styling is layered in a fixed order: month colouring, then the today background, then
 * the selection style. After that a hoang dao or hac dao marker is chosen from the lunar month and
 * a day number computed from the solar date.
 */
package com.mivofen.lunarcalendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.model.DateTime;
import com.mivofen.lunarcalendar.model.Events;
import com.mivofen.lunarcalendar.utils.DateUtils;
import com.mivofen.lunarcalendar.utils.FontUtils;
import com.mivofen.lunarcalendar.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MonthViewAdapter extends BaseAdapter {

	/**
	 * Count comes from this list, and getView indexes both lists with the same position. The lunar
	 * list therefore needs at least as many entries.
	 */
	private ArrayList<DateTime> mSolarDaysList = null;
	private ArrayList<DateTime> mLunarDaysList = null;
	private Context mContext;
	/**
	 * Compared with each solar day's month. Cells from neighbouring months fail the test and get
	 * muted styling.
	 */
	private int mCurrentMonth = 0;
	/**
	 * -1 means no cell is selected.
	 */
	private int mSelectedPosition = -1;

	// Key is solar day
	private HashMap<Integer, ArrayList<Events>> mEventInMonth;

	public MonthViewAdapter(Context context, ArrayList<DateTime> solarDaysList, ArrayList<DateTime> lunarDaysList, int currentMonth, HashMap<Integer, ArrayList<Events>> eventInMonth) {
		this.mContext = context;
		this.mCurrentMonth = currentMonth;
		this.mSolarDaysList = solarDaysList;
		this.mLunarDaysList = lunarDaysList;
		// Looked up for every current-month cell, so this map has to be non-null whenever such
		// cells are shown.
		this.mEventInMonth = eventInMonth;
	}

	@Override
	public int getCount() {
		return (mSolarDaysList != null) ? mSolarDaysList.size() : 0;
	}

	@Override
	public DateTime getItem(int position) {
		return mSolarDaysList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are recycled, which is why the event icon's visibility is set explicitly on every
		// branch below.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.day_view_item, parent, false);
		}

		TextView dateSolar = (TextView) convertView.findViewById(R.id.day_solar);
		TextView dateLunar = (TextView) convertView.findViewById(R.id.day_lunar);
		ImageView eventImage = (ImageView) convertView.findViewById(R.id.event_image);
		ImageView hoangDaoImage = (ImageView) convertView.findViewById(R.id.hoang_dao_image);

		DateTime solarDay = mSolarDaysList.get(position);
		DateTime lunarDay = mLunarDaysList.get(position);
		// Set Solar Date.
		dateSolar.setText(String.valueOf(solarDay.getDay()));
		// Set Lunar Date.
		String textLunar = String.valueOf(lunarDay.getDay());
		// The first day of a lunar month also shows its month number: lunar day 1 of month 8 reads
		// "1/8".
		if (lunarDay.getDay() == 1) {
			textLunar = lunarDay.getDay() + "/" + lunarDay.getMonth();
		}
		dateLunar.setText(textLunar);
		if (solarDay.getMonth() == mCurrentMonth) {
			setCurrentMonthItemColor(convertView, dateSolar, dateLunar);
			// Event
			if (mEventInMonth.get(solarDay.getDay()) != null) {
				eventImage.setVisibility(View.VISIBLE);
				eventImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_event));
			} else {
				eventImage.setVisibility(View.GONE);
			}
		}  else {
			setNonCurrentMonthItemColor(convertView, dateSolar, dateLunar);
			eventImage.setVisibility(View.GONE);
		}

		//-- determine whether it's the current day
		boolean isCurrentDay = DateUtils.isToday(solarDay);
		// Applied after the month colouring, so today's background replaces it.
		if (isCurrentDay) {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.current_day_item_background));
		}
		//--- mark the selected day
		if (mSelectedPosition == position) {
			// Uses the same test as the event icon above, so the selected icon only replaces an
			// icon that is already visible.
			boolean hasEvent = solarDay.getMonth() == mCurrentMonth && mEventInMonth.get(solarDay.getDay()) != null;
			setMonthItemSelected(convertView, dateSolar, dateLunar, eventImage, hasEvent);
		}
		
		// Hoang dao, hac dao
		if (DateUtils.isHoangDao(lunarDay.getMonth(), DateUtils.jdFromDate(solarDay.getDay(), solarDay.getMonth(), solarDay.getYear()) )) {
			hoangDaoImage.setImageResource(R.drawable.circle_shape_hoang_dao);
		} else if (DateUtils.isHacDao(lunarDay.getMonth(), DateUtils.jdFromDate(solarDay.getDay(), solarDay.getMonth(), solarDay.getYear()) )) {
			hoangDaoImage.setImageResource(R.drawable.circle_shape_hac_dao);
		}
		

		//--- adjust item size for devices
		adjustItemSize(convertView);
		return convertView;
	}

	/**
	 * Highlighting Current Month Day Item of Grid View.
	 */
	private void setCurrentMonthItemColor(View view, TextView dateSolar, TextView dateLunar) {
		view.setBackgroundColor(mContext.getResources().getColor(R.color.current_month_item_background));

		dateSolar.setTextColor(mContext.getResources().getColor(R.color.current_month_text_color));
		dateSolar.setTextAppearance(mContext, R.style.CurrentMonthTextView); // to make text dark
		dateSolar.setTypeface(FontUtils.AVENIR_BLACK);
		dateLunar.setTextColor(mContext.getResources().getColor(R.color.current_month_text_color));
		dateLunar.setTypeface(FontUtils.AVENIR_ROMAN);
	}

	/**
	 * Set Color for other months item. Days of Previous month or Next month.
	 */
	private void setNonCurrentMonthItemColor(View view, TextView dateSolar, TextView dateLunar) {
		view.setBackgroundColor(mContext.getResources().getColor(R.color.non_current_month_item_background));

		dateSolar.setTextColor(mContext.getResources().getColor(R.color.non_current_month_text_color));
		dateSolar.setTypeface(FontUtils.AVENIR_BLACK);
		dateLunar.setTextColor(mContext.getResources().getColor(R.color.non_current_month_text_color));
		dateLunar.setTypeface(FontUtils.AVENIR_ROMAN);
	}

	/**
	 * Adjust Height of Grid View Item corresponding with height of screen.
	 */
	private void adjustItemSize(View view) {
		// Integer division: a 1920 px screen gives 1920 / 11 = 174 px per row.
		int height = UIUtils.screenHeight();
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 
				height / 11);
		
		view.setLayoutParams(params);
	}
	
	private void setMonthItemSelected(View view, TextView textDate, TextView textLunarDate, ImageView eventImage, boolean hasEvent) {
		// A drawable background replaces whatever colour the earlier styling steps set.
		view.setBackgroundResource(R.drawable.current_day_item_background);
		if (hasEvent) {
			eventImage.setImageResource(R.drawable.ic_event_selected);
		}
		textDate.setTextColor(mContext.getResources().getColor(R.color.white));	
		textDate.setTextAppearance(mContext, R.style.CurrentMonthTextView); // make text bold 
		textDate.setTypeface(FontUtils.AVENIR_BLACK);

    	textLunarDate.setTextColor(mContext.getResources().getColor(R.color.white));
    	textLunarDate.setTypeface(FontUtils.AVENIR_ROMAN);
    
    	
	}

	/**
	 * Save current position of clicked day.
	 */
	public void setSelectedPosition(int selectedPosition) {
		// Forces every visible cell to rebind, so the previously selected cell loses its highlight
		// and the new one gains it.
		this.mSelectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	public void setToday() {
	}
}
