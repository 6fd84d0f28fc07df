/*
 * Sets up process-wide resources when the application starts: default fonts, the quote, event and
 * van khan helpers, the database and Universal Image Loader's caches. It then schedules
 * NotificationService to run now and repeatedly through AlarmManager. The static context stored
 * here is what getContext hands to other code. setUpBeforeClosingApp is the counterpart that stops
 * WeatherService and cancels the alarm whose PendingIntent matches that service's intent.
 */
package com.mivofen.lunarcalendar;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.mivofen.lunarcalendar.model.EventHelper;
import com.mivofen.lunarcalendar.model.PreferenceHelper;
import com.mivofen.lunarcalendar.model.QuoteHelper;
import com.mivofen.lunarcalendar.model.VanKhanHelper;
import com.mivofen.lunarcalendar.service.NotificationService;
import com.mivofen.lunarcalendar.service.WeatherService;
import com.mivofen.lunarcalendar.utils.FontUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Calendar;

public class App extends Application {

	/**
	 * Set at the start of onCreate, so getContext returns null only if it is called before the
	 * Application has been created.
	 */
	private static Context sContext;
	private VanKhanHelper vanKhanHelper;

	public void onCreate() {
		super.onCreate();
		// Assigned before the helpers below are initialised, so any of them that reads getContext
		// during its own setup sees this instance.
		App.sContext = this;
		
		// The same font asset is registered under three typeface names, so text falling back to
		// any of these defaults uses it.
		FontUtils.setDefaultFont(this, "DEFAULT", "fonts/Futura.ttf");
		FontUtils.setDefaultFont(this, "MONOSPACE", "fonts/Futura.ttf");
		FontUtils.setDefaultFont(this, "SANS_SERIF", "fonts/Futura.ttf");
		
		QuoteHelper.init();
		EventHelper.init(sContext);
		
		vanKhanHelper = new VanKhanHelper(sContext);
		
		vanKhanHelper.createDatabase();
		
		// UIL
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.no_image)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		
		// The memory cache is 5 MB (5 * 1024 * 1024 = 5,242,880 bytes). The disk cache is 50 MB,
		// capped at 100 files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
			.memoryCacheSize(5 * 1024 * 1024)
			.diskCacheSize(50 * 1024 * 1024)
			.diskCacheFileCount(100)
			.defaultDisplayImageOptions(defaultOptions)
			.build();
		// Image loading needs this init call before any image is displayed, so it runs during
		// application start.
		ImageLoader.getInstance().init(config);
		
		
		startService();
	}
	
	public void setUpBeforeClosingApp() {
		// Stop Update Weather Service.
		Intent intent = new Intent(this, WeatherService.class);
		stopService(intent);
		
		// Request code 0 and flags 0 give a PendingIntent equal to one built from the same intent,
		// and AlarmManager.cancel removes alarms whose PendingIntent matches it.
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        // Cancel the alarm
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pendingIntent);
	}

	private void startService() {
		// A stored value of 0 is treated as unset. It is replaced with 60000 ms, and that default
		// is written back so later reads see it.
		int period = PreferenceHelper.getInt("notificationUpdatePeriod");
        if (period == 0) {
            period = 60000;
            PreferenceHelper.setInt("notificationUpdatePeriod", period); /* update period is 1 min by default */
        }
        
		Intent intent = new Intent(this, NotificationService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        // The first trigger time is the current moment, so the service runs immediately and then
        // once per period.
        Calendar cal = Calendar.getInstance();
        // AlarmManager Setup
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Fires right away, then every period ms, and wakes the device.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), period, pendingIntent);
	}

	public static Context getContext() {
		return App.sContext;
	}
}
