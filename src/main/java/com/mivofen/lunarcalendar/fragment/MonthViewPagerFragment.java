/*
 * Builds one month page: a 42-cell grid of solar days, each paired with its lunar date, and a map
 * from day of month to that month's events, all handed to MonthViewAdapter. The month comes from
 * mCalendar, which starts at now and is changed by setDate. updateData rebuilds the grid from it,
 * so it needs onCreateView to have set mMonthGridView first. A click marks the cell selected and
 * passes its events to the OnClickDateItem handler.
 */
package com.mivofen.lunarcalendar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.adapter.MonthViewAdapter;
import com.mivofen.lunarcalendar.model.DateTime;
import com.mivofen.lunarcalendar.model.EventHelper;
import com.mivofen.lunarcalendar.model.Events;
import com.mivofen.lunarcalendar.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MonthViewPagerFragment extends Fragment {
	/**
	 * 6 week rows of 7 days, matching the 6 × 7 solar cells read below.
	 */
	public static final int MAX_ITEM = 42;

	private GridView mMonthGridView;
	private Calendar mCalendar;

	private OnClickDateItem mOnClickDateItemHandler;

	public MonthViewPagerFragment() {
		mCalendar = Calendar.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.month_pager_item, null);
		mMonthGridView = (GridView) view.findViewById(R.id.month_grid_view);

		updateData();

		return view;
	}

	public void updateData() {
		int month = mCalendar.get(Calendar.MONTH) + 1;
		int year = mCalendar.get(Calendar.YEAR);
		setData(mMonthGridView, month, year);
	}

	private void setData(final GridView gridView, final int month,
			final int year) {
		// Groups the events by the day their begin date falls on, so two events on day 5 share one
		// list under key 5.
		final HashMap<Integer, ArrayList<Events>> eventMap = new HashMap<Integer, ArrayList<Events>>();
		// EventHelper takes a 0-based month, hence month - 1.
		ArrayList<Events> eventList = EventHelper.getEventInMonth(month - 1, year);
		for (Events event : eventList) {
			int day = event.getBeginDate().get(Calendar.DAY_OF_MONTH);
			if (eventMap.get(day) == null) {
				ArrayList<Events> temp = new ArrayList<Events>();
				temp.add(event);
				eventMap.put(day, temp);
			} else
				eventMap.get(day).add(event);
		}

		final DateTime[][] dateTimes = DateUtils.getDateInMonth(month, year);

		final ArrayList<DateTime> solarList = new ArrayList<DateTime>();
		ArrayList<DateTime> lunarList = new ArrayList<DateTime>();

		// Each week row holds solar/lunar pairs: even index solar, odd index lunar
		for (int i = 0; i < 6; i++) {
			for (int j = 1; j <= 14; j += 2) {
				DateTime dateTime = dateTimes[i][j - 1];
				// A cell with no solar date is skipped together with its lunar partner, keeping
				// both lists the same length and index-aligned.
				if (dateTime != null) {
					solarList.add(dateTime);
					lunarList.add(dateTimes[i][j]);
				}
			}
		}

		// Fill the remaining grid cells with the following days
		int size = solarList.size();
		// Pads with the days after the last date read, so 35 filled cells get 7 more. At least one
		// date must have been read, or get(size - 1) fails. With 42 or more, pad is not positive
		// and nothing is added.
		int pad = MAX_ITEM - size;
		for (int i = 0; i < pad; i++) {
			// size grows each pass, so each new day follows the one added just before.
			DateTime dateTime = solarList.get(size - 1);
			dateTime = dateTime.getNextDay();
			solarList.add(dateTime);

			// A padded day has no lunar cell from getDateInMonth, so its lunar date is computed
			// here.
			int[] lunar = DateUtils.convertSolar2Lunar(dateTime.getDay(),
					dateTime.getMonth(), dateTime.getYear(), 7);
			lunarList.add(new DateTime(lunar[0], lunar[1], lunar[2], lunar[3],
					true));
			size++;
		}

		MonthViewAdapter adapter = new MonthViewAdapter(getActivity()
				.getApplicationContext(), solarList, lunarList, month, eventMap);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mOnClickDateItemHandler != null) {
					// The handler gets null for a day with no events. The map is keyed by the day
					// of this month, so a day of a neighbouring month has none.
					int day = solarList.get(position).getDay();
					mOnClickDateItemHandler.onClickDateItem(solarList.get(position).getMonth() == month ? eventMap.get(day) : null);
				}
				((MonthViewAdapter) gridView.getAdapter())
						.setSelectedPosition(position);
			}
		});
	}

	public void setDate(Date date) {
		mCalendar.setTime(date);
	}

	public Date getDate() {
		return mCalendar.getTime();
	}

	public void setOnClickDateItemHandler(OnClickDateItem onClickDateItemHandler) {
		this.mOnClickDateItemHandler = onClickDateItemHandler;
	}

	public interface OnClickDateItem {
		public void onClickDateItem(ArrayList<Events> eventList);
	}
}
