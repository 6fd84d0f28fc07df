/*
 * Looks up a weather forecast in two network steps on a background thread. A Yahoo YQL placefinder
 * query, built by a constructor from a place name or from coordinates, yields a WOEID, which goes
 * into a second YQL weather query in Celsius. The response's channel is split into location,
 * units, wind, atmosphere, astronomy, current condition and forecast array, and these are handed
 * to every listener in the static list. Any null response, missing key or exception gives onFailed
 * instead. Listeners are called on the worker thread, not the UI thread.
 */
package com.mivofen.lunarcalendar.weather;

import android.os.AsyncTask;

import com.mivofen.lunarcalendar.utils.JsonUtils;
import com.mivofen.lunarcalendar.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherForecastSearchingTask extends AsyncTask<String, Void, String> {
	public static final String YQL_LOCATION_QUERY = "select * from geo.placefinder where text=\"%s\" &format=json";
	public static final String YAHOO_YQL_URL = "http://query.yahooapis.com/v1/public/yql?q=%s";
	public static final String YQL_GEO_QUERY = "select * from geo.placefinder where text=\"%f,%f\" and gflags=\"R\"&format=json";
	public static final String YQL_WEATHER_QUERY = "select * from weather.forecast where woeid=%s and u=\"c\"&format=json";
	/**
	 * Static, so listeners are shared by every task instance and each task reports to all of them.
	 * Copy-on-write, so listeners may come and go on the UI thread while a task's background thread
	 * tells them.
	 */
	public static List<WeatherForecastTaskListener> mListeners = new CopyOnWriteArrayList<WeatherForecastTaskListener>();

	private String mLocationQueryURL;
	private String mForecastQueryUrl;

	public WeatherForecastSearchingTask(String location) throws UnsupportedEncodingException {
		String query = String.format(YQL_LOCATION_QUERY, location);
		// Encoding turns spaces into + and escapes the quotes, = and &. The replacements turn +
		// into %20 and bring back = and &, so &format=json becomes its own URL parameter rather
		// than part of q. For example, Hanoi gives
		// q=select%20*%20from%20geo.placefinder%20where%20text=%22Hanoi%22%20&format=json.
		mLocationQueryURL = String.format(YAHOO_YQL_URL, URLEncoder.encode(query, "UTF-8").replace("+", "%20").replace("%3D", "=").replace("%26", "&"));
	}

	public WeatherForecastSearchingTask(double latitude, double longitude) throws UnsupportedEncodingException {
		// Coordinates need a dot as decimal separator regardless of the device locale
		String query = String.format(Locale.US, YQL_GEO_QUERY, latitude, longitude);
		mLocationQueryURL = String.format(YAHOO_YQL_URL, URLEncoder.encode(query, "UTF-8").replace("+", "%20").replace("%3D", "=").replace("%26", "&"));

	}

	@Override
	protected String doInBackground(String... params) {
		try {
			JSONObject json = JsonUtils.readJsonFromUrl(mLocationQueryURL);

			if (json != null) {

				JSONObject result = null;
				// Result may be an array, of which the first entry is used, or a single object. If
				// getJSONArray throws, the catch reads Result as an object, and if that also
				// throws, the outer catch reports failure.
				try {
					JSONArray array = json.getJSONObject("query").getJSONObject("results").getJSONArray("Result");
					if (array != null) {
						result = array.getJSONObject(0);
					}
				} catch (Exception e) {
					result = json.getJSONObject("query").getJSONObject("results").getJSONObject("Result");
				}

				if (result != null) {
					// The WOEID is read as text whatever its JSON type and put unquoted into the
					// weather query; u="c" selects Celsius.
					String woeId = result.get("woeid").toString();
					String query = String.format(YQL_WEATHER_QUERY, woeId);
					if (!StringUtils.isEmpty(query)) {
						mForecastQueryUrl = String.format(YAHOO_YQL_URL, URLEncoder.encode(query, "UTF-8").replace("+", "%20").replace("%3D", "=").replace("%26", "&"));

						JSONObject weatherResult = JsonUtils.readJsonFromUrl(mForecastQueryUrl);
						if (weatherResult != null) {

							JSONObject channel = weatherResult.getJSONObject("query").getJSONObject("results").getJSONObject("channel");
							JSONObject location = channel.getJSONObject("location");
							JSONObject units = channel.getJSONObject("units");
							JSONObject wind = channel.getJSONObject("wind");
							JSONObject atmosphere = channel.getJSONObject("atmosphere");
							JSONObject astronomy = channel.getJSONObject("astronomy");
							JSONObject todayInfo = channel.getJSONObject("item").getJSONObject("condition");
							JSONArray forecastArray = channel.getJSONObject("item").getJSONArray("forecast");

							// Each getJSONObject above throws if its key is missing, so listeners
							// are told only after every part has been found.
							onWeatherFound(location, units, wind, atmosphere, astronomy, todayInfo, forecastArray);

							return "Weather forecast found";
						}
					}
				}
			}

			onFailed("Can not find weather info.");
		} catch (Exception e) {
			e.printStackTrace();
			onFailed("Can not find weather info.");
		}

		return null;
	}

	/**
	 * Adds to the static list, so a listener registered through one task hears every task. The
	 * null check restores the list if the public field was set to null.
	 */
	public void addListener(WeatherForecastTaskListener listener) {
		if (mListeners == null) {
			mListeners = new CopyOnWriteArrayList<WeatherForecastTaskListener>();
		}

		mListeners.add(listener);

	}

	public void removeListener(WeatherForecastTaskListener listener) {
		if (mListeners != null) {
			mListeners.remove(listener);
		}
	}

	/**
	 * Static, so callers can report disabled GPS to all listeners without a task; it runs on the
	 * caller's thread.
	 */
	public static void onGpsDisabled() {
		for (WeatherForecastTaskListener l : mListeners) {
			l.onGpsDisabled();
		}
	}

	private void onFailed(String error) {
		for (WeatherForecastTaskListener l : mListeners) {
			l.onFailed(error);
		}
	}

	private void onWeatherFound(JSONObject location, JSONObject unit, JSONObject wind, JSONObject atmosphere, JSONObject astronomy, JSONObject todayInfo, JSONArray forecastArray) throws JSONException {
		for (WeatherForecastTaskListener l : mListeners) {
			l.onWeatherFound(location, unit, wind, atmosphere, astronomy, todayInfo, forecastArray);
		}
	}
}
