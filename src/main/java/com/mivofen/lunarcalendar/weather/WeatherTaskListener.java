/*
 * Callbacks of WeatherSearchingTask, called on its worker thread.
 */
package com.mivofen.lunarcalendar.weather;

public interface WeatherTaskListener {

	public void onWeatherFound(String location, String icon, String condition, double temperature);

	public void onFailed(String message);
}
