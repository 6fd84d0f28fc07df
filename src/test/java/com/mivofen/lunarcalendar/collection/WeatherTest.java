/*
 * Checks the weather forecast screen and the weather line of the calendar's day page, using Host
 * for setup, GPS state, alarms and waiting. openForecast waits until the first location lookup has
 * filled the header; the tests then search by typed place or by GPS, or fire the alarms that
 * update the day page. Warnings are read from the most recent dialog, which is the loading
 * indicator's.
 */
package com.mivofen.lunarcalendar.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.controller.CalendarActivity;
import com.mivofen.lunarcalendar.host.Host;
import com.mivofen.lunarcalendar.view.JIndicator;
import com.mivofen.lunarcalendar.weather.WeatherForecastSearchingTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;

/**
 * The weather forecast screen and the weather on the day view, against the web stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WeatherTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// mListeners is static and outlives activities; clearing it keeps listeners of earlier
		// tests' activities from being called with this test's results.
		WeatherForecastSearchingTask.mListeners.clear();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static WeatherForecastActivity openForecast() throws Exception {
		final WeatherForecastActivity activity = Robolectric.buildActivity(WeatherForecastActivity.class).setup().get();
		// The screen looks up the current place as it opens; an empty header means that result
		// hasn't arrived yet.
		assertTrue(Host.waitUntil(() -> text(activity, R.id.weather_forecast_current_location).length() > 0));
		return activity;
	}

	private static void search(Activity activity, String place) {
		((EditText) activity.findViewById(R.id.weather_forecast_location)).setText(place);
		activity.findViewById(R.id.weather_forecast_search).performClick();
	}

	private static String warning() {
		// The most recently shown dialog, whether or not it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.textView)).getText().toString();
	}

	@Test
	public void forecastByGpsOnOpenThenByTypedPlace() throws Exception {
		final WeatherForecastActivity activity = openForecast();
		// The header shows the place and the country, joined by a hyphen.
		assertEquals("Hà Nội-Vietnam", text(activity, R.id.weather_forecast_current_location));
		// The values change from run to run, so only their formats are checked: a whole number
		// with °C, minus allowed.
		assertTrue(text(activity, R.id.weather_forecast_current_temp).matches("-?\\d+°C"));
		// The condition text must be one of the five condition strings.
		assertTrue(Arrays.asList(activity.getString(R.string.weather_sunny), activity.getString(R.string.weather_mostly_sunny),
				activity.getString(R.string.weather_mostly_cloudy), activity.getString(R.string.weather_rain),
				activity.getString(R.string.weather_storm)).contains(text(activity, R.id.weather_forecast_sense)));
		assertTrue(text(activity, R.id.weather_forecast_humidity_value).matches("\\d+"));
		assertTrue(text(activity, R.id.weather_forecast_pressure_value).matches("\\d+"));
		// Sunrise and sunset use a 12-hour clock with am and pm.
		assertTrue(text(activity, R.id.weather_forecast_sunrise_value).matches("\\d+:\\d\\d am"));
		assertTrue(text(activity, R.id.weather_forecast_sunset_value).matches("\\d+:\\d\\d pm"));
		assertTrue(text(activity, R.id.weather_forecast_wind_speed_value).matches("\\d+"));
		assertTrue(text(activity, R.id.weather_forecast_wind_direction_value).matches("\\d+"));
		// Today's range is two whole temperatures separated by a slash, each of which may be
		// negative.
		assertTrue(text(activity, R.id.weather_forecast_range_today).matches("-?\\d+/-?\\d+"));
		int[] dates = { R.id.weather_forecast_temp_next_one, R.id.weather_forecast_temp_next_two,
				R.id.weather_forecast_temp_next_three, R.id.weather_forecast_temp_next_four };
		int[] icons = { R.id.weather_forecast_icon_current_temp, R.id.weather_forecast_icon_today,
				R.id.weather_forecast_icon_day_one, R.id.weather_forecast_icon_day_two,
				R.id.weather_forecast_icon_day_three, R.id.weather_forecast_icon_day_four };
		Calendar day = Calendar.getInstance();
		for (int id : dates) {
			// Adding to one Calendar carries over month ends, so after 31/1 comes 1/2; the label's
			// month is 1-based.
			day.add(Calendar.DATE, 1);
			assertEquals(day.get(Calendar.DATE) + "/" + (day.get(Calendar.MONTH) + 1), text(activity, id));
		}
		// All six icons, current, today and the next four days, must have a drawable.
		for (int id : icons) {
			assertNotNull(((ImageView) activity.findViewById(id)).getDrawable());
		}

		search(activity, "Huế");
		assertTrue(Host.waitUntil(() -> "Huế-Vietnam".equals(text(activity, R.id.weather_forecast_current_location))));
		// A successful search also clears the input field.
		assertEquals("", text(activity, R.id.weather_forecast_location));
	}

	@Test
	public void emptyUnknownPlaceAndGpsOffShowTheirWarnings() throws Exception {
		final WeatherForecastActivity activity = openForecast();
		// A hide asked from a background thread (as the forecast task does) closes only the
		// indicator shown then, not the warning shown after it.
		Thread hide = new Thread(JIndicator::hideIndicator);
		hide.start();
		hide.join();
		// An empty place is refused before any lookup is made.
		search(activity, "");
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getString(R.string.please_input_location), warning());
		// Still showing after the looper has run, so the earlier hide from another thread didn't
		// close it.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		search(activity, "Atlantis");
		final String failed = activity.getString(R.string.error_unable_to_get_weather_info);
		assertTrue(Host.waitUntil(() -> failed.equals(warning())));
		// A failed search leaves the previous location in the header.
		assertEquals("Hà Nội-Vietnam", text(activity, R.id.weather_forecast_current_location));

		// GPS on without a fix: the loading indicator gives way to the failure warning.
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		activity.findViewById(R.id.weather_forecast_gps).performClick();
		// The failure warning is already there right after the click, with no idle and no wait.
		assertEquals(failed, warning());

		// With GPS off, the GPS button warns instead of looking up.
		Host.setGps(false);
		activity.findViewById(R.id.weather_forecast_gps).performClick();
		assertEquals(activity.getString(R.string.error_gps_disabled), warning());
		// The warning's 3 s hide timer would otherwise dismiss it during a later test.
		JIndicator.hideIndicator();
	}

	/** The day page showing today (its big solar day), once shown, after the weather alarm fired. */
	private static View todayPage(Activity activity, boolean gps) throws Exception {
		// The page's big day number is zero-padded to two digits, so today's number is built the
		// same way.
		String today = String.format("%02d", Calendar.getInstance().get(Calendar.DATE));
		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.day_view_pager);
		View page = null;
		// The pager also holds neighbouring pages; the loop keeps the page whose number is
		// today's.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (today.equals(((TextView) pager.getChildAt(i).findViewById(R.id.solar_day)).getText().toString())) {
				page = pager.getChildAt(i);
			}
		}
		final View location = page.findViewById(R.id.location);
		assertTrue(Host.waitUntil(() -> location.getVisibility() == View.VISIBLE));
		// GPS state is set before the alarms fire, so the weather update sees it.
		Host.setGps(gps);
		Host.fireAlarms();
		return page;
	}

	@Test
	public void weatherAlarmShowsTheForecastOnTheDayPage() throws Exception {
		Activity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		final View page = todayPage(activity, true);
		// The day page shows the location in upper case.
		assertTrue(Host.waitUntil(() -> "HÀ NỘI".equals(((TextView) page.findViewById(R.id.location)).getText().toString())));
		assertTrue(((TextView) page.findViewById(R.id.temperature)).getText().toString().matches("-?\\d+°C"));
		ImageView icon = (ImageView) page.findViewById(R.id.ic_weather);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertNotNull(icon.getDrawable());
	}

	@Test
	public void weatherAlarmWithGpsOffShowsGpsDisabled() throws Exception {
		Activity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		final View page = todayPage(activity, false);
		// With GPS off the location line shows an upper-case message instead of a place.
		assertTrue(Host.waitUntil(() -> "GPS DISABLED".equals(((TextView) page.findViewById(R.id.location)).getText().toString())));
	}
}
