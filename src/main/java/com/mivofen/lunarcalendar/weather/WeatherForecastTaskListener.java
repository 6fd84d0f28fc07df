/*
 * Callbacks of WeatherForecastSearchingTask, called on its worker thread; onWeatherFound may throw
 * JSONException while reading the passed JSON.
 */
package com.mivofen.lunarcalendar.weather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface WeatherForecastTaskListener {

	public void onWeatherFound(JSONObject location, JSONObject unit, JSONObject wind, JSONObject atmosphere, JSONObject astronomy, JSONObject todayInfo, JSONArray forecastArray) throws JSONException;

	public void onFailed(String message);

	public void onGpsDisabled();
}
