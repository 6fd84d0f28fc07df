/*
 * Shows current conditions and a forecast for today plus four following days, for either the
 * device position or a typed place name. Each search helper builds a WeatherForecastSearchingTask
 * in the shared weatherForecastTask field, shows a loading indicator and starts the task. The
 * WeatherForecastTaskListener callbacks here handle results and errors. onWeatherFound maps
 * numeric condition codes to icons through WEATHER_ICON_MAP and to labels through getDescription,
 * then fills the views on the UI thread. onFailed and onGpsDisabled show a warning indicator
 * instead.
 */
package com.mivofen.lunarcalendar.collection;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.location.GPSTracker;
import com.mivofen.lunarcalendar.utils.DateUtils;
import com.mivofen.lunarcalendar.utils.StringUtils;
import com.mivofen.lunarcalendar.view.JIndicator;
import com.mivofen.lunarcalendar.weather.WeatherForecastSearchingTask;
import com.mivofen.lunarcalendar.weather.WeatherForecastTaskListener;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherForecastActivity extends SherlockActivity implements WeatherForecastTaskListener {

	/**
	 * Place name read by findWeatherByLocation; cleared and refocused after each fully successful
	 * display.
	 */
	private EditText mLocation;
	private Button mGpsButton;
	private TextView mCurrentLocation;
	private ImageView mTodayIcon;
	private TextView mTodayTemp;
	private TextView mTodaySense;
	private TextView mHumidity;
	private TextView mPressure;
	private TextView mSunRise;
	private TextView mSunSet;
	private TextView mWindSpeed;
	private TextView mWindDirection;

	private ImageView mForecastTodayIcon;
	private TextView mForecastTodayRange;

	private TextView mForecastNextOneDate;
	private ImageView mForecastNextOneIcon;
	private TextView mForecastNextOneRange;

	private TextView mForecastNextTwoDate;
	private ImageView mForecastNextTwoIcon;
	private TextView mForecastNextTwoRange;

	private TextView mForecastNextThreeDate;
	private ImageView mForecastNextThreeIcon;
	private TextView mForecastNextThreeRange;

	private TextView mForecastNextFourDate;
	private ImageView mForecastNextFourIcon;
	private TextView mForecastNextFourRange;

	/**
	 * Task of the latest search, replaced by every find call. The callbacks remove this activity
	 * as a listener from whatever task the field holds when they run.
	 */
	private WeatherForecastSearchingTask weatherForecastTask;

	private GPSTracker mGPSTracker;

	/**
	 * Maps each color icon drawable to the condition codes it stands for. Together the six arrays
	 * hold each code from 1 to 47 exactly once, so a code matches at most one icon. Each array
	 * must stay sorted ascending because onWeatherFound looks codes up with Arrays.binarySearch.
	 */
	public static Map<Integer, int[]> WEATHER_ICON_MAP = new HashMap<Integer, int[]>();
	/**
	 * Same code groups as WEATHER_ICON_MAP, keyed by the plain drawables, so any change to a
	 * grouping there needs the same change here.
	 */
	public static Map<Integer, int[]> WEATHER_ICON_MAP_WHITE = new HashMap<Integer, int[]>();
	static {
		WEATHER_ICON_MAP.put(R.drawable.ic_weather_mostlysunny_color, new int[] { 31, 33, 34 });
		WEATHER_ICON_MAP.put(R.drawable.ic_weather_sun_color, new int[] { 32, 36 });
		WEATHER_ICON_MAP.put(R.drawable.ic_weather_rain_color, new int[] { 5, 6, 8, 9, 10, 11, 12, 13, 14, 17, 35, 40 });
		WEATHER_ICON_MAP.put(R.drawable.ic_weather_storm_color, new int[] { 1, 2, 3, 4, 37, 38, 39, 45, 47 });
		WEATHER_ICON_MAP.put(R.drawable.ic_weather_unknown_color, new int[] { 7, 15, 16, 18, 19, 20, 21, 22, 23, 24,
				25, 41, 42, 43, 46 });
		WEATHER_ICON_MAP.put(R.drawable.ic_weather_mostlycloudy_color, new int[] { 26, 27, 28, 29, 30, 44 });

		WEATHER_ICON_MAP_WHITE.put(R.drawable.ic_weather_mostlysunny, new int[] { 31, 33, 34 });
		WEATHER_ICON_MAP_WHITE.put(R.drawable.ic_weather_sun, new int[] { 32, 36 });
		WEATHER_ICON_MAP_WHITE.put(R.drawable.ic_weather_rain, new int[] { 5, 6, 8, 9, 10, 11, 12, 13, 14, 17, 35, 40 });
		WEATHER_ICON_MAP_WHITE.put(R.drawable.ic_weather_storm, new int[] { 1, 2, 3, 4, 37, 38, 39, 45, 47 });
		WEATHER_ICON_MAP_WHITE.put(R.drawable.ic_weather_unknown, new int[] { 7, 15, 16, 18, 19, 20, 21, 22, 23, 24,
				25, 41, 42, 43, 46 });
		WEATHER_ICON_MAP_WHITE.put(R.drawable.ic_weather_mostlycloudy, new int[] { 26, 27, 28, 29, 30, 44 });
	}

	/**
	 * Turns a condition code into a localized label using the same groups as the icon maps. Codes
	 * outside 1 to 47 reach the default branch and get the unknown label, so code 48 shows the
	 * unknown text while onWeatherFound leaves its icon id at 0.
	 */
	private String getDescription(int code) {
		String desc;
		switch (code) {
		case 5:
		case 6:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 17:
		case 35:
		case 40:
			desc = getString(R.string.weather_rain);
			break;

		case 1:
		case 2:
		case 3:
		case 4:
		case 37:
		case 38:
		case 39:
		case 45:
		case 47:
			desc = getString(R.string.weather_storm);
			break;

		case 31:
		case 33:
		case 34:
			desc = getString(R.string.weather_mostly_sunny);
			break;

		case 32:
		case 36:
			desc = getString(R.string.weather_sunny);
			break;

		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 44:
			desc = getString(R.string.weather_mostly_cloudy);
			break;

		default:
		case 7:
		case 15:
		case 16:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 41:
		case 42:
		case 43:
		case 46:
			desc = getString(R.string.weather_unknown);
			break;
		}
		return desc;
	}

	/**
	 * Binds every view that onWeatherFound writes to before the first search starts, because
	 * results go straight into these fields. A GPS search runs as soon as the screen opens.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_forecast);
		mLocation = (EditText) findViewById(R.id.weather_forecast_location);
		mCurrentLocation = (TextView) findViewById(R.id.weather_forecast_current_location);

		mTodayIcon = (ImageView) findViewById(R.id.weather_forecast_icon_current_temp);
		mTodayTemp = (TextView) findViewById(R.id.weather_forecast_current_temp);
		mTodaySense = (TextView) findViewById(R.id.weather_forecast_sense);
		mHumidity = (TextView) findViewById(R.id.weather_forecast_humidity_value);
		mPressure = (TextView) findViewById(R.id.weather_forecast_pressure_value);
		mSunRise = (TextView) findViewById(R.id.weather_forecast_sunrise_value);
		mSunSet = (TextView) findViewById(R.id.weather_forecast_sunset_value);
		mWindSpeed = (TextView) findViewById(R.id.weather_forecast_wind_speed_value);
		mWindDirection = (TextView) findViewById(R.id.weather_forecast_wind_direction_value);

		mForecastTodayIcon = (ImageView) findViewById(R.id.weather_forecast_icon_today);
		mForecastTodayRange = (TextView) findViewById(R.id.weather_forecast_range_today);

		mForecastNextOneDate = (TextView) findViewById(R.id.weather_forecast_temp_next_one);
		mForecastNextOneIcon = (ImageView) findViewById(R.id.weather_forecast_icon_day_one);
		mForecastNextOneRange = (TextView) findViewById(R.id.weather_forecast_range_next_one);

		mForecastNextTwoDate = (TextView) findViewById(R.id.weather_forecast_temp_next_two);
		mForecastNextTwoIcon = (ImageView) findViewById(R.id.weather_forecast_icon_day_two);
		mForecastNextTwoRange = (TextView) findViewById(R.id.weather_forecast_range_next_two);

		mForecastNextThreeDate = (TextView) findViewById(R.id.weather_forecast_temp_next_three);
		mForecastNextThreeIcon = (ImageView) findViewById(R.id.weather_forecast_icon_day_three);
		mForecastNextThreeRange = (TextView) findViewById(R.id.weather_forecast_range_next_three);

		mForecastNextFourDate = (TextView) findViewById(R.id.weather_forecast_temp_next_four);
		mForecastNextFourIcon = (ImageView) findViewById(R.id.weather_forecast_icon_day_four);
		mForecastNextFourRange = (TextView) findViewById(R.id.weather_forecast_range_next_four);
		getSupportActionBar().setIcon(R.drawable.app_icon);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		findWeatherByGPS();
	}

	/**
	 * The home button closes the screen; every item, home included, is still passed on to the
	 * superclass.
	 */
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

	/**
	 * Searches by the typed place name. When StringUtils.isEmpty reports the text empty, no task
	 * runs and a warning is shown instead of the loading indicator.
	 */
	private void findWeatherByLocation() {
		try {
			weatherForecastTask = new WeatherForecastSearchingTask("");
			weatherForecastTask.addListener(this);
			String location = mLocation.getText().toString();
			if (!StringUtils.isEmpty(location)) {
				JIndicator.showIndicator(this, getString(R.string.loading));
				weatherForecastTask = new WeatherForecastSearchingTask(location);
				weatherForecastTask.execute("Search for weather forecast");
			} else {
				JIndicator.showIndicator(this, getString(R.string.please_input_location),
						BitmapFactory.decodeResource(getResources(), R.drawable.ic_warning),
						3);
			}
		} catch (UnsupportedEncodingException e) {
			this.onFailed("");
		}

	}

	/**
	 * Searches by the position from a new GPSTracker, on screen open and from the GPS button. The
	 * loading indicator goes up before the tracker is built.
	 */
	private void findWeatherByGPS() {
		try {
			weatherForecastTask = new WeatherForecastSearchingTask("");
			weatherForecastTask.addListener(this);

			JIndicator.showIndicator(this, getString(R.string.loading));
			mGPSTracker = new GPSTracker(this);
			// Without a location, no search is started here: with the providers on, the loading
			// indicator gives way to the failure warning; with them off, GPSTracker has had the
			// GPS warning shown.
			if (mGPSTracker.hasLocation()) {

				weatherForecastTask = new WeatherForecastSearchingTask(mGPSTracker.getLatitude(),
						mGPSTracker.getLongitude());
				weatherForecastTask.execute("Search for weather forecast");
			} else if (mGPSTracker.isEnabled()) {
				this.onFailed("");
			}
		} catch (UnsupportedEncodingException e) {
			this.onFailed("");
		}

	}

	/**
	 * Click handler dispatched by view id: the GPS and search buttons start the matching search,
	 * and any other id gets the under-construction warning.
	 */
	public void onWeatherForecastClick(View view) {
		switch (view.getId()) {
		case R.id.weather_forecast_gps:
			findWeatherByGPS();
			break;
		case R.id.weather_forecast_search:
			findWeatherByLocation();
			break;
		default:
			JIndicator.showIndicator(this, getString(R.string.under_construction),
					BitmapFactory.decodeResource(getResources(), R.drawable.ic_warning),
					3);
			break;
		}
	}

	/**
	 * The condition codes and all five forecast entries are read before any view is touched, so a
	 * missing key or a forecast array with fewer than five entries throws JSONException to the
	 * caller with no view changed. Today's icon and label both come from todayInfo's code, while
	 * forecastArray entry 0 supplies only today's high/low range.
	 */
	@Override
	public void onWeatherFound(final JSONObject location, final JSONObject units, final JSONObject wind,
			final JSONObject atmosphere, final JSONObject astronomy, final JSONObject todayInfo,
			JSONArray forecastArray) throws JSONException {
		weatherForecastTask.removeListener(this);
		units.getString("speed");
		final String tempUnit = units.getString("temperature");
		final int weatherCode = todayInfo.getInt("code");
		// Icon ids stay 0 when a code matches no array, as with a code of 0 or one above 47.
		int todayIconId = 0;
		int nextOneIconId = 0;
		int nextTwoIconId = 0;
		int nextThreeIconId = 0;
		int nextFourIconId = 0;
		final JSONObject today = forecastArray.getJSONObject(0);
		final JSONObject nextOneDay = forecastArray.getJSONObject(1);
		final JSONObject nextTwoDay = forecastArray.getJSONObject(2);
		final JSONObject nextThreeDay = forecastArray.getJSONObject(3);
		final JSONObject nextFourDay = forecastArray.getJSONObject(4);
		int nextOneWeatherCode = nextOneDay.getInt("code");
		int nextTwoWeatherCode = nextTwoDay.getInt("code");
		int nextThreeWeatherCode = nextThreeDay.getInt("code");
		int nextFourWeatherCode = nextFourDay.getInt("code");
		// Each code is tested against every group. Because the groups do not overlap, HashMap's
		// unordered iteration cannot change which icon is picked. Example: code 11 is found only
		// in the rain array, so it gets the rain color icon.
		for (Integer resourceId : WEATHER_ICON_MAP.keySet()) {
			if (Arrays.binarySearch(WEATHER_ICON_MAP.get(resourceId), weatherCode) >= 0) {
				todayIconId = resourceId;
			}
			if (Arrays.binarySearch(WEATHER_ICON_MAP.get(resourceId), nextOneWeatherCode) >= 0) {
				nextOneIconId = resourceId;
			}
			if (Arrays.binarySearch(WEATHER_ICON_MAP.get(resourceId), nextTwoWeatherCode) >= 0) {
				nextTwoIconId = resourceId;
			}
			if (Arrays.binarySearch(WEATHER_ICON_MAP.get(resourceId), nextThreeWeatherCode) >= 0) {
				nextThreeIconId = resourceId;
			}
			if (Arrays.binarySearch(WEATHER_ICON_MAP.get(resourceId), nextFourWeatherCode) >= 0) {
				nextFourIconId = resourceId;
			}
		}
		final int finalTodayIconId = todayIconId;
		final int finalNextOneIconId = nextOneIconId;
		final int finalNextTwoIconId = nextTwoIconId;
		final int finalNextThreeIconId = nextThreeIconId;
		final int finalNextFourIconId = nextFourIconId;
		// Views are touched only while the activity is not finishing. The work is posted with
		// runOnUiThread so the view updates run on the UI thread whichever thread calls this
		// method.
		if (!isFinishing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						mCurrentLocation.setText(String.format("%s-%s", location.getString("city"),
								location.getString("country")));
						mTodayIcon.setImageResource(finalTodayIconId);
						// Joins temperature, degree sign and unit, so temp 21 with unit C shows as
						// 21°C.
						mTodayTemp.setText(String.format("%s%s%s", todayInfo.getString("temp"), "°", tempUnit));
						mTodaySense.setText(getDescription(weatherCode));
						mHumidity.setText(atmosphere.getString("humidity"));
						mPressure.setText(atmosphere.getString("pressure"));
						mSunRise.setText(astronomy.getString("sunrise"));
						mSunSet.setText(astronomy.getString("sunset"));
						mWindSpeed.setText(String.format("%s", wind.getString("speed")));
						mWindDirection.setText(wind.getString("direction"));

						mForecastTodayIcon.setImageResource(finalTodayIconId);
						// Ranges put the high first, so high 30 and low 21 show as 30/21.
						mForecastTodayRange.setText(String.format("%s/%s", today.getString("high"),
								today.getString("low")));

						// Dates are parsed with the pattern dd MMM yyyy; text that does not match
						// throws ParseException, which is caught below. Date.getMonth() is
						// zero-based, so a March date gives 2 and shows as day/3.
						Date nextDate = DateUtils.ConvertToDate(nextOneDay.getString("date"), "dd MMM yyyy");
						mForecastNextOneDate.setText(String.format("%d/%d", nextDate.getDate(), nextDate.getMonth() + 1));
						mForecastNextOneRange.setText(String.format("%s/%s", nextOneDay.getString("high"),
								nextOneDay.getString("low")));
						mForecastNextOneIcon.setImageResource(finalNextOneIconId);

						nextDate = DateUtils.ConvertToDate(nextTwoDay.getString("date"), "dd MMM yyyy");
						mForecastNextTwoDate.setText(String.format("%d/%d", nextDate.getDate(), nextDate.getMonth() + 1));
						mForecastNextTwoRange.setText(String.format("%s/%s", nextTwoDay.getString("high"),
								nextTwoDay.getString("low")));
						mForecastNextTwoIcon.setImageResource(finalNextTwoIconId);

						nextDate = DateUtils.ConvertToDate(nextThreeDay.getString("date"), "dd MMM yyyy");
						mForecastNextThreeDate.setText(String
								.format("%d/%d", nextDate.getDate(), nextDate.getMonth() + 1));
						mForecastNextThreeRange.setText(String.format("%s/%s", nextThreeDay.getString("high"),
								nextThreeDay.getString("low")));
						mForecastNextThreeIcon.setImageResource(finalNextThreeIconId);

						nextDate = DateUtils.ConvertToDate(nextFourDay.getString("date"), "dd MMM yyyy");
						mForecastNextFourDate.setText(String.format("%d/%d", nextDate.getDate(), nextDate.getMonth() + 1));
						mForecastNextFourRange.setText(String.format("%s/%s", nextFourDay.getString("high"),
								nextFourDay.getString("low")));
						mForecastNextFourIcon.setImageResource(finalNextFourIconId);

						// Clearing the field only after every step above succeeds keeps the typed
						// place on screen when any of them throws.
						mLocation.setText("");
						mLocation.requestFocus();
					} catch (JSONException e) {
						e.printStackTrace();
						onFailed("");
					} catch (ParseException e) {
						e.printStackTrace();
						onFailed("");
					}
				}
			});
		}
		// Runs even when the activity is finishing and no views were updated, so the loading
		// indicator is hidden in both cases.
		JIndicator.hideIndicator();
	}

	@Override
	public void onFailed(String message) {
		weatherForecastTask.removeListener(this);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i("Weather Forecast", "Failed to search weather forecast...");
				JIndicator.showIndicator(WeatherForecastActivity.this,
						getString(R.string.error_unable_to_get_weather_info),
						BitmapFactory.decodeResource(getResources(), R.drawable.ic_warning),
						3);
			}
		});
	}

	@Override
	public void onGpsDisabled() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i("Weather Forecast", "Failed to search weather forecast...");
				JIndicator.showIndicator(WeatherForecastActivity.this, getString(R.string.error_gps_disabled),
						BitmapFactory.decodeResource(getResources(), R.drawable.ic_warning),
						3);
			}
		});
	}
}
