/*
 * Background service that, on each start, reads two switches from the "appSettings" preferences.
 * It uses them to show or hide the current-date notification and the special-day notification
 * through NotificationHelper. It offers no binding, and on destroy it cancels only the
 * current-date notification, by its id.
 */
package com.mivofen.lunarcalendar.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.mivofen.lunarcalendar.model.NotificationHelper;

public class NotificationService extends Service{
	
	/**
	 * onDestroy cancels by the current-date id; the values must differ, because
	 * NotificationManager replaces a notification posted under an id already in use.
	 */
	public static final int NOTIFICATION_CURRENT_DATE_ID = 0;
	public static final int NOTIFICATION_SPECIAL_SOLAR_DATE_ID = 1;
	public static final int NOTIFICATION_SPECIAL_LUNAR_DATE_ID = 2;
	
	private Notification mDailyNotification, mSpecialDayNotification;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("NotificationService", "Service created...");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("NotificationService", "Service destroyed...");
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancel(NOTIFICATION_CURRENT_DATE_ID);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences preferences = getSharedPreferences("appSettings", MODE_PRIVATE);
		// Get settings from preferences
		Boolean isDisplayNotification = false;
		Boolean isDisplayHoliday = false;
		
		if(preferences != null) {
			isDisplayNotification = preferences.getBoolean("displayNotification", false);
			isDisplayHoliday = preferences.getBoolean("displayHoliday", false);
		}
		
		// Display notification
		if(isDisplayNotification) {
			NotificationHelper.notifyCurrentDate(this);
		} else {
			NotificationHelper.hideCurrentDate(this);
		}
		
		if(isDisplayHoliday) {
			NotificationHelper.notifySpecialDate(this);
		} else {
			NotificationHelper.hideSpecialDate(this);
		}
		
		// Preferences are read again on every start, so starting the service again after a
		// settings change applies the change.
		return super.onStartCommand(intent, flags, startId);
	}
}
