/*
 * Grid adapter for a list of Events. Each cell shows the event title and its start and end time,
 * and is sized to half the screen width. getView inflates a new cell on every call rather than
 * reusing convertView, and setEventList swaps the list and asks the grid to redraw. getCount
 * reports 0 when the list is null.
 */
package com.mivofen.lunarcalendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.model.Events;
import com.mivofen.lunarcalendar.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class EventsGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Events> mEventList = null;
	
	public EventsGridViewAdapter(Context context, ArrayList<Events> eventsList) {
		this.mContext = context;
		this.mEventList = eventsList;
	}

	@Override
	public int getCount() {
		return (mEventList != null) ? mEventList.size() : 0;
	}

	@Override
	public Events getItem(int position) {
		return mEventList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.event_item, parent, false);
		
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView duration = (TextView) view.findViewById(R.id.duration);
		Events event = mEventList.get(position);
		title.setText(event.getTitle());
		// Uses the default locale and time zone, so a 9:05 to 14:30 event shows "09:05 - 14:30".
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		duration.setText(sdf.format(event.getBeginDate().getTime()) + " - " + sdf.format(event.getEndDate().getTime()));
		
		adjustItemSize(view);
		
		return view;
	}

	public void setEventList(ArrayList<Events> eventList) {
		this.mEventList = eventList;
		notifyDataSetChanged();
	}

	private void adjustItemSize(View view) {
		int width = UIUtils.screenWidth();

		// Width is integer half of the screen, e.g. 1080 px gives 540 px, with the height wrapping
		// the content.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(width / 2, AbsListView.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
	}
}
