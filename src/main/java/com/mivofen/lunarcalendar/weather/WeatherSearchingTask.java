/*
 * Fetches current weather for coordinates on a background thread: jsoup downloads a Weather
 * Underground forecast page, and the code reads the JSON that one of its scripts assigns to
 * wui.bootstrapped.API. From current_observation it takes temperature, condition and icon, and it
 * takes the place from the page title. These go to this task's own listeners. If no such script
 * exists or anything throws, the listeners get onFailed instead, also on the worker thread.
 */
package com.mivofen.lunarcalendar.weather;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class WeatherSearchingTask extends AsyncTask<String, Void, String> {

	public static final String WEATHER_FORECAST_URL = "http://www.wunderground.com/cgi-bin/findweather/hdfForecast?query=%f,%f";
	private String mForecastUrl;
	private List<WeatherTaskListener> mListeners;

	public WeatherSearchingTask(double latitude, double longitude) {
		// Coordinates need a dot as decimal separator regardless of the device locale
		mForecastUrl = String.format(Locale.US, WEATHER_FORECAST_URL, (float) latitude, (float) longitude);
		mListeners = new ArrayList<WeatherTaskListener>();
	}

	@Override
	protected String doInBackground(String... params) {
		try {

			// The Units=metric cookie requests metric units. The request waits up to 60 s and
			// sends a desktop browser user agent.
			Document doc = Jsoup.connect(mForecastUrl).header("Cookie", "Units=metric").timeout(60000).userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10.8; rv:21.0) Gecko/20100101 Firefox/21.0").get();
			String title = doc.select("title").text();

			Elements scripts = doc.getElementsByTag("script");
			for (int i = 0; i < scripts.size(); i++) {
				String wui = scripts.get(i).html();
				if (wui.indexOf("wui.bootstrapped.API") >= 0) {
					// Turning each "};" into "}" and removing the assignment prefix leaves just
					// the object literal for JSONObject to parse; only the first script containing
					// the marker is used.
					wui = wui.replace("};", "}");
					wui = wui.replace("wui.bootstrapped.API =", "");

					JSONObject currentObservation = new JSONObject(wui).getJSONObject("current_observation");
					double temperature = currentObservation.getDouble("temperature");
					String condition = currentObservation.getString("condition");
					String icon = currentObservation.getString("icon");
					// The place is the title text before the first comma. A title of only commas,
					// such as ",,", splits to an empty array and gives N/A, while an empty title
					// gives one empty string.
					String[] info = title.split(",");
					onWeatherFound(info != null && info.length > 0 ? info[0] : "N/A", icon, condition, temperature);
					return "Weather Found";
				}
			}

			onFailed("Can not find weather info.");

		} catch (Exception e) {
			e.printStackTrace();
			onFailed("Can not find weather info.");
		}

		return null;
	}

	public void addListener(WeatherTaskListener listener) {
		mListeners.add(listener);
	}

	private void onFailed(String error) {
		for (WeatherTaskListener l : mListeners) {
			l.onFailed(error);
		}
	}

	private void onWeatherFound(String location, String icon, String condition, double temperature) {
		for (WeatherTaskListener l : mListeners) {
			l.onWeatherFound(location, icon, condition, temperature);
		}
	}
}
