/*
 * Reverse-geocodes one coordinate pair on a background thread by fetching Google Geocoding JSON
 * and keeping parts of the first result's address components. The caller builds it with
 * coordinates, must call setListener before execute, and then receives either onFailed or the
 * four-part onAddressFound. Street parts accumulate in mStreet, while the city, country and
 * country code fields take the last matching component.
 */
package com.mivofen.lunarcalendar.location;

import android.os.AsyncTask;

import com.mivofen.lunarcalendar.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

public class ReverseGeocodingTask extends AsyncTask<String, Void, String> {

	private double mLatitude;
	private double mLongitude;
	private LocationTaskListener mListener;
	private String mStreet = "";
	private String mCity = "", mCountry = "";
	private String mCountryCode = "";
	public static final String GOOGLE_GEOCODING_BY_LOCATION = ("http://maps.googleapis.com/maps/api/geocode/json?latlng=%f,%f&sensor=true");
	public ReverseGeocodingTask(double latitude, double longitude) {
		this.mLatitude = latitude;
		this.mLongitude = longitude;
	}

	@Override
	protected String doInBackground(String... params) {
		// A latitude or longitude of exactly 0 skips the request and yields null, so no callback
		// fires.
		if (mLatitude != 0 && mLongitude != 0) {
			// Coordinates must use '.' as decimal separator regardless of device locale
			String queryURL = String.format(Locale.US, GOOGLE_GEOCODING_BY_LOCATION, mLatitude,
					mLongitude);
			// The listener is read once; without one, no request is made and the task ends with
			// null.
			LocationTaskListener listener = mListener;

			try {
				if (listener != null) {
					String response = HttpUtils.fetchPage(queryURL);
					JSONObject transform = new JSONObject(response);
					JSONArray results = (JSONArray) transform.get("results");
					if (results != null && results.length() > 0) {
						// Only the first result is used
						JSONObject currentResult = results.getJSONObject(0);
						JSONArray addressComponents = currentResult
								.getJSONArray("address_components");

						for (int j = 0; j < addressComponents.length(); j++) {
							JSONObject addressComponent = addressComponents
									.getJSONObject(j);
							JSONArray types = addressComponent
									.getJSONArray("types");
							for (int k = 0; k < types.length(); k++) {
								// Each matching type appends long_name plus a space, e.g.
								// street_number "12" then route "Main St" gives "12 Main St ".
								if ("street_number".equals(types.get(k))
										|| "route".equals(types.get(k))
										|| "sublocality".equals(types
												.get(k))
										|| "locality".equals(types.get(k))) {
									mStreet = mStreet
											+ addressComponent
													.getString("long_name")
											+ " ";
								} else if ("administrative_area_level_1"
										.equals(types.get(k))) {
									mCity = addressComponent
											.getString("long_name");
								} else if ("country".equals(types.get(k))) {
									mCountry = addressComponent
											.getString("long_name");
									mCountryCode = addressComponent.getString("short_name");
								}
							}
						}
						
						return "Address found";
					} else {
						// Failures are reported here on the worker thread, whereas success is
						// delivered later in onPostExecute.
						listener.onFailed("Address not found.");
						return null;
					}
				}
			} catch (Exception e) {
				listener.onFailed("Address not found.");
			}
		}
		return null;

	}

	@Override
	protected void onPostExecute(String result) {

		// Only the success path returns a non-null result, so the four collected fields are handed
		// back on the UI thread.
		if (result != null) {
			mListener.onAddressFound(mStreet, mCity, mCountry, mCountryCode);
		}
	}
	
	public void setListener(LocationTaskListener listener){
	    mListener = listener;
	}

}
