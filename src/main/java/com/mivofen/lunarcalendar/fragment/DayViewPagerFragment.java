/*
 * One page of the day pager, showing the solar day number, the weekday, a random quote, a
 * background image, the day's events and optional weather. onCreateView inflates the layout, init
 * binds the views and reads weather from the arguments, and initData sets the quote and background
 * and hides the weather views. A one-minute timer then calls updateData, which on the UI thread
 * applies the displayWeather setting, the date labels, the events and the weather values. The date
 * from setDate and the weather from setWeatherInfo are stored only and show on the next refresh.
 * onResume rereads the custom background settings and picks a new background.
 */
package com.mivofen.lunarcalendar.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivofen.lunarcalendar.App;
import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.controller.DetailDayActivity;
import com.mivofen.lunarcalendar.model.EventHelper;
import com.mivofen.lunarcalendar.model.Events;
import com.mivofen.lunarcalendar.model.PreferenceHelper;
import com.mivofen.lunarcalendar.model.Quote;
import com.mivofen.lunarcalendar.model.QuoteHelper;
import com.mivofen.lunarcalendar.utils.FontUtils;
import com.mivofen.lunarcalendar.utils.StringUtils;
import com.mivofen.lunarcalendar.utils.UIUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DayViewPagerFragment extends Fragment {
	private LayoutInflater mInflater;

	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1, so SUNDAY (1) maps to index 0.
	 */
	private static final int[] DAY_OF_WEEK = { R.string.sunday_full, R.string.monday_full, R.string.tuesday_full,
			R.string.wednesday_full, R.string.thursday_full, R.string.friday_full, R.string.saturday_full };
	/**
	 * Twenty built-in backgrounds. A random index into this array lies between 0 and 19.
	 */
	private static final int[] BACKGROUNDS = { R.drawable.bg01, R.drawable.bg02, R.drawable.bg03, R.drawable.bg04,
			R.drawable.bg05, R.drawable.bg06, R.drawable.bg07, R.drawable.bg08, R.drawable.bg09, R.drawable.bg10,
			R.drawable.bg11, R.drawable.bg12, R.drawable.bg13, R.drawable.bg14, R.drawable.bg15, R.drawable.bg16,
			R.drawable.bg17, R.drawable.bg18, R.drawable.bg19, R.drawable.bg20 };

	private TextView mSolarDayTextView;
	private TextView mDowTextView;
	private TextView mLocationTextView;
	private TextView mTemperatureTextView;
	private ImageView mSolarDayBackground;
	private ImageView mWeatherImageView;
	private TextView mQuotationTextView;
	private HorizontalScrollView mEventInDay;

	/**
	 * The page's date. setDate and getDate go through it, and updateData and the click handler
	 * read it.
	 */
	private Calendar mCalendar = Calendar.getInstance();

	private String mCity;
	private int mIcon;
	private double mTemperature;
	/**
	 * Both flags are set by reloadCustomBackground. Before the first onResume both are false, so
	 * initData always picks a built-in background.
	 */
	private Boolean isCustomBackground = false;
	private Boolean hasCustomBackground = false;
	/**
	 * The custom photo paths split from the preference. They may include blank entries, and the
	 * field stays null until the preference has been read.
	 */
	private String mPhoto[];
	String[] myImages;
	private Timer mTimer;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		mInflater = inflater;
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.day_pager_item, null);
		init(view);
		initData();

		// Refreshes once a minute, starting at once. updateData posts to the UI thread itself.
		// onDestroyView cancels it.
		mTimer = new Timer();
		// Calls updateData at once and then every 60,000 ms. updateData posts its work to the UI
		// thread.
		mTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				updateData();
			}
		}, 0, 60000);
		return view;
	}

	private void init(ViewGroup view) {
		mSolarDayBackground = (ImageView) view.findViewById(R.id.day_background);
		mQuotationTextView = (TextView) view.findViewById(R.id.quotation);
		mSolarDayTextView = (TextView) view.findViewById(R.id.solar_day);
		mSolarDayTextView.setTypeface(FontUtils.AVENIR_BLACK);
		mDowTextView = (TextView) view.findViewById(R.id.dow);
		mEventInDay = (HorizontalScrollView) view.findViewById(R.id.event_in_day);

		// weather part
		mLocationTextView = (TextView) view.findViewById(R.id.location);
		mTemperatureTextView = (TextView) view.findViewById(R.id.temperature);
		mWeatherImageView = (ImageView) view.findViewById(R.id.ic_weather);
		// Runs after the four views it resizes have been found above.
		customScreen();

		Bundle bundle = this.getArguments();
		// Without arguments, mCity stays null and no weather text is drawn until setWeatherInfo
		// supplies it.
		if (bundle != null) {
			mCity = bundle.getString("city");
			mIcon = bundle.getInt("icon");
			mTemperature = bundle.getDouble("temp");
		}
		// else, don't change anything

		mSolarDayTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Activity activity = getActivity();
				Intent detailActivity = new Intent(activity, DetailDayActivity.class);
				detailActivity.putExtra("day", mCalendar.get(Calendar.DAY_OF_MONTH));
				detailActivity.putExtra("month", mCalendar.get(Calendar.MONTH));
				detailActivity.putExtra("year", mCalendar.get(Calendar.YEAR));
				activity.startActivity(detailActivity);
			}
		});
	}

	/**
	 * Only stores the values. They appear on the next updateData, up to a minute later.
	 */
	public void setWeatherInfo(String city, int icon, double temperature) {
		this.mCity = city;
		this.mIcon = icon;
		this.mTemperature = temperature;
	}

	public void customScreen() {
		// Only widths of exactly 1200 or 480 change the layout, and every other width keeps the
		// sizes from the layout file. The text sizes are in scaled pixels and the padding in raw
		// pixels.
		int width = UIUtils.screenWidth();
		if (width == 1200) {
			mSolarDayTextView.setTextSize(200);
			mSolarDayTextView.setPadding(0, 100, 0, 0);

			mDowTextView.setTextSize(60);
			mDowTextView.setPadding(0, 550, 0, 0);

			mLocationTextView.setTextSize(20);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(220, 340);
			mWeatherImageView.setLayoutParams(params);
			mWeatherImageView.setPadding(0, 120, 0, 0);
		}

		if (width == 480) {
			mSolarDayTextView.setTextSize(100);
			mDowTextView.setTextSize(30);
			mDowTextView.setPadding(0, 180, 0, 0);
		}
	}

	public void initData() {
		Quote quote = QuoteHelper.random();
		if (quote != null) {
			mQuotationTextView.setText(quote.getDisplayText());
		}

		if (isCustomBackground) {
			if (hasCustomBackground == false) {
				// Math.random() is in [0, 1), so the index is in 0..19. For example, 0.999 × 20
				// gives 19.
				int index = (int) (Math.random() * BACKGROUNDS.length);
				mSolarDayBackground.setImageResource(BACKGROUNDS[index]);
			} else {
				// pick a random non-blank custom photo
				String path = "";
				int i;
				// This loop ends only because hasCustomBackground is true only when mPhoto holds
				// at least one non-blank path.
				while (StringUtils.isBlank(path)) {
					i = (int) (Math.random() * mPhoto.length);
					path = mPhoto[i];
				}
				ImageLoader.getInstance().displayImage(path, mSolarDayBackground);
			}
		} else {
			int index = (int) (Math.random() * BACKGROUNDS.length);
			mSolarDayBackground.setImageResource(BACKGROUNDS[index]);
		}
		// The weather views stay hidden until the first updateData applies the displayWeather
		// setting.
		mTemperatureTextView.setVisibility(View.INVISIBLE);
		mLocationTextView.setVisibility(View.INVISIBLE);
		mWeatherImageView.setVisibility(View.INVISIBLE);

	}

	public void updateData() {
		Activity activity = getActivity();
		if (activity != null && !activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Weather is shown unless the "displayWeather" entry in "appSettings" is
					// false. A missing entry counts as true.
					SharedPreferences preferences = App.getContext().getSharedPreferences("appSettings", Context.MODE_PRIVATE);
					Boolean isDisplayWeather = true;
					if(preferences != null) {
						isDisplayWeather = preferences.getBoolean("displayWeather",true);
					}
					
					if(isDisplayWeather) {
						mLocationTextView.setVisibility(View.VISIBLE);
						mTemperatureTextView.setVisibility(View.VISIBLE);
						mWeatherImageView.setVisibility(View.VISIBLE);
					} else {
						mTemperatureTextView.setVisibility(View.INVISIBLE);
						mLocationTextView.setVisibility(View.INVISIBLE);
						mWeatherImageView.setVisibility(View.INVISIBLE);
					}
					
					mSolarDayTextView.setText(String.format("%02d", mCalendar.get(Calendar.DAY_OF_MONTH)));
					// This uses the same DAY_OF_WEEK - 1 mapping: SATURDAY (7) gives index 6.
					mDowTextView.setText(DAY_OF_WEEK[mCalendar.get(Calendar.DAY_OF_WEEK) - 1]);

					// update event data
					int day = getDate().getDate();
					int month = getDate().getMonth();
					int year = getDate().getYear() + 1900;

					ArrayList<Events> listEventInDay = EventHelper.getEventsInDay(day, month, year);
					updateEventInDay(listEventInDay);

					// The weather values are drawn only when weather is shown and a city is known.
					// "%.0f" rounds, so 23.6 shows as "24°C".
					if (isDisplayWeather && !(StringUtils.isEmpty(mCity))) {
						mLocationTextView.setText(mCity.toUpperCase());
						mTemperatureTextView.setText(String.format("%.0f°C", mTemperature));
						mWeatherImageView.setImageResource(mIcon);
					}
				}
			});
		}
	}

	/**
	 * The location text is replaced only while it is visible, so this has no effect when weather
	 * display is off.
	 */
	public void onGpsDisabled() {
		Activity activity = getActivity();
		if (activity != null && !activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mLocationTextView.getVisibility() == View.VISIBLE) {
						mLocationTextView.setText("GPS DISABLED");
					}
				}
			});
		}

	}

	private void updateEventInDay(List<Events> eventList) {
		// A null or empty list hides the event strip completely.
		if (eventList == null || eventList.isEmpty()) {
			mEventInDay.setVisibility(View.GONE);
			return;
		} else {
			mEventInDay.setVisibility(View.VISIBLE);
			LinearLayout eventListLayout = (LinearLayout) mEventInDay.findViewById(R.id.event_list);
			// The old items are cleared first, because this runs every minute and would otherwise
			// stack duplicates.
			eventListLayout.removeAllViews();

			for (Events anEvent : eventList) {
				View eventItemLayout = mInflater.inflate(R.layout.event_item, null, false);
				TextView titleTextView = (TextView) eventItemLayout.findViewById(R.id.title);
				TextView durationTextView = (TextView) eventItemLayout.findViewById(R.id.duration);

				titleTextView.setText(anEvent.getTitle());

				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
				durationTextView.setText(formatter.format(anEvent.getBeginDate().getTime()) + " - "
						+ formatter.format(anEvent.getEndDate().getTime()));

				// Each event item is half the screen wide, so two fit across the scroll strip.
				LinearLayout.LayoutParams eventItemLayoutParams = new LinearLayout.LayoutParams(UIUtils.screenWidth() / 2,
						LinearLayout.LayoutParams.MATCH_PARENT);
				eventListLayout.addView(eventItemLayout, eventItemLayoutParams);
			}

		}
	}

	@Override
	public void onDestroyView() {
		mTimer.cancel();
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		reloadCustomBackground();

	}

	public void reloadCustomBackground() {
		// hasCustomBackground becomes true only when at least one path split on '#' is non-blank.
		// For example, "a#  #b" gives ["a", "  ", "b"], and "a" is non-blank.
		isCustomBackground = PreferenceHelper.getBoolean("isCustomBackground");
		String prefsPhoto = PreferenceHelper.getString("custom_background_photos");
		hasCustomBackground = false;
		// If the preference is missing, mPhoto keeps whatever it held before and
		// hasCustomBackground stays false.
		if (prefsPhoto != null) {
			mPhoto = prefsPhoto.split("#");
			for (int i = 0; i < mPhoto.length; i++) {
				String path = mPhoto[i];
				if (!(StringUtils.isBlank(path))) {
					hasCustomBackground = true;
					break;
				}
			}
		}
		// The same choice as in initData: a random custom photo only when custom backgrounds are
		// on and one exists, and a built-in image otherwise.
		if (isCustomBackground) {
			if (hasCustomBackground == false) {
				int index = (int) (Math.random() * BACKGROUNDS.length);
				mSolarDayBackground.setImageResource(BACKGROUNDS[index]);
			} else {
				// pick a random non-blank custom photo
				String path = "";
				int i;
				while (StringUtils.isBlank(path)) {
					i = (int) (Math.random() * mPhoto.length);
					path = mPhoto[i];
				}
				ImageLoader.getInstance().displayImage(path, mSolarDayBackground);
			}
		} else {
			int index = (int) (Math.random() * BACKGROUNDS.length);
			mSolarDayBackground.setImageResource(BACKGROUNDS[index]);
		}
	}

	public void setDate(Date date) {
		// Only stores the date. The labels change on the next updateData.
		mCalendar.setTime(date);
	}

	public Date getDate() {
		return mCalendar.getTime();
	}

	/**
	 * Decodes in two passes: the first reads only the image dimensions, and the second decodes the
	 * pixels scaled down by the computed sample size.
	 */
	public Bitmap decodeSampledBitmapFromUri(String path, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);

	}

	/**
	 * Divides the shorter side by its requested size and rounds. For example, 4000×3000 asked at
	 * 1000×1000 gives round(3000 / 1000) = 3. An image no larger than the request gives 1, and
	 * 1200×1100 at 1000×1000 also gives 1 because round(1.1) is 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// Scale by the rounded ratio of the shorter side to its requested size
			if (width > height) {
				inSampleSize = Math.round((float) height / reqHeight);
			} else {
				inSampleSize = Math.round((float) width / reqWidth);
			}
		}
		return inSampleSize;
	}

}
