/*
 * Service that, when started, locates the device with GPSTracker and runs a
 * WeatherForecastSearchingTask for those coordinates. Results come back through the
 * WeatherForecastTaskListener callbacks. onWeatherFound turns today's city, temperature and
 * condition code into a white icon id, and sends them in a weather broadcast. onGpsDisabled sends
 * a separate broadcast action. No binding is offered, and results reach other components by
 * broadcast.
 */
package com.mivofen.lunarcalendar.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.mivofen.lunarcalendar.collection.WeatherForecastActivity;
import com.mivofen.lunarcalendar.location.GPSTracker;
import com.mivofen.lunarcalendar.weather.WeatherForecastSearchingTask;
import com.mivofen.lunarcalendar.weather.WeatherForecastTaskListener;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherService extends Service implements WeatherForecastTaskListener{
	
	/**
	 * Format string with two %f placeholders for the coordinates.
	 */
	public static final String WEATHER_FORECAST_URL = "http://www.wunderground.com/cgi-bin/findweather/hdfForecast?query=%f,%f";
	private GPSTracker mGPSTracker;
	private String mForecastUrl;
	private WeatherForecastSearchingTask weatherForecastTask;
	
	public WeatherService() {
		try {
			weatherForecastTask = new WeatherForecastSearchingTask("");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The listener list is static, so the tasks onStartCommand builds report here too.
		weatherForecastTask.addListener(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences preferences = getSharedPreferences("appSettings", MODE_PRIVATE);
		// Unlike the notification switches, weather defaults to on when the key is missing.
		Boolean isDisplayWeather = true;
		
		if(preferences != null) {
			isDisplayWeather = preferences.getBoolean("displayWeather", true);
		}
		
		// Search full weather forecast
		if(isDisplayWeather) {
			mGPSTracker = new GPSTracker(this);
			// Without a location fix, no task runs and no weather broadcast is sent.
			if(mGPSTracker.hasLocation()){
				try {
					weatherForecastTask = new WeatherForecastSearchingTask(mGPSTracker.getLatitude(), mGPSTracker.getLongitude());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				weatherForecastTask.execute("Search for weather forecast");
			}
		} 
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onWeatherFound(JSONObject location, JSONObject units, JSONObject wind, JSONObject atmosphere, JSONObject astronomy,
			JSONObject todayInfo, JSONArray forecastArray) throws JSONException {
		// Get today's weather information
		String city = location.getString("city");
		Double temp = todayInfo.getDouble("temp");
		int weatherCode = todayInfo.getInt("code");
		
		int todayIconId = 0;
		Set<Integer> keys = WeatherForecastActivity.WEATHER_ICON_MAP_WHITE.keySet();
		for(Integer iconId : keys) {
			// Arrays.binarySearch needs each icon array sorted ascending. A code found in no array
			// leaves todayIconId at 0, and a code found in several arrays takes the first key in
			// the map's iteration order.
			if(Arrays.binarySearch(WeatherForecastActivity.WEATHER_ICON_MAP_WHITE.get(iconId), weatherCode) >= 0) {
				todayIconId = iconId;
				break;
			}
		}
		
		// Start Broadcast...
		Intent weatherIntent = new Intent();
		// Receivers read these extras under the keys city, icon and temperature; temperature is
		// put as a Double extra.
		weatherIntent.putExtra("city", city);
		weatherIntent.putExtra("icon", todayIconId);
		weatherIntent.putExtra("temperature", temp);
		
		weatherIntent.setAction("com.mivofen.lunarcalendar.weatherbroadcast");
		sendBroadcast(weatherIntent);
		Log.i("Weather Service", "Start send broadcast with weather data ...");
	}
	
	@Override
	public void onGpsDisabled() {
		Intent gpsIntent = new Intent();
		gpsIntent.setAction("com.mivofen.lunarcalendar.gpsdisabledbroadcast");
		sendBroadcast(gpsIntent);
	}

	/**
	 * Failures send nothing, so receivers get no update for that run.
	 */
	@Override
	public void onFailed(String msg) {
		
	}
}
