package com.mivofen.lunarcalendar.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * The phone's part around the app under Robolectric, shared by the launcher and the tests: the
 * calendar provider, the media store with a folder of photos, the web stand-in, the granted
 * permissions, a GPS location, and the alarms fired as the phone fires them. Call setUp() before
 * the App is created (tests and the launcher run with @LazyApplication(LazyLoad.ON)).
 */
public final class Host {
	/** Hà Nội, a place of the web stand-in's table. */
	public static final double LATITUDE = 21.0285, LONGITUDE = 105.8542;

	public static File photoFolder;

	private Host() {
	}

	/**
	 * Registers the providers, starts the web stand-in, then creates the App and gives it the
	 * manifest's permissions and a GPS location.
	 */
	public static Application setUp() throws Exception {
		photoFolder = Files.createTempDirectory("photos").toFile();
		int[] colours = { 0xff3366aa, 0xffaa6633 };
		for (int i = 0; i < colours.length; i++) {
			BufferedImage image = new BufferedImage(64, 96, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics graphics = image.getGraphics();
			graphics.setColor(new java.awt.Color(colours[i]));
			graphics.fillRect(0, 0, 64, 96);
			File file = new File(photoFolder, "photo" + i + ".png");
			ImageIO.write(image, "png", file);
			file.setLastModified(System.currentTimeMillis() - i * 60000L);
		}
		// Read here, the SQLite settings keep the calendar database from creating the App early.
		android.database.sqlite.SQLiteCompatibilityWalFlags.init("");
		ShadowContentResolver.registerProviderInternal("com.android.calendar", new CalendarProviderStandIn());
		WebServiceStandIn.start();

		Application app = RuntimeEnvironment.getApplication();
		// After the App: creating it installs Robolectric's own (empty) media provider under "media".
		ShadowContentResolver.registerProviderInternal("media", new MediaStoreStandIn(photoFolder));
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
		setGps(true);
		return app;
	}

	/**
	 * Turns the GPS provider on with the Hà Nội location, or every location provider off.
	 */
	public static void setGps(boolean on) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(LATITUDE);
		location.setLongitude(LONGITUDE);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, on ? location : null);
	}

	/**
	 * Fires every alarm set so far once, as the phone would: a service alarm creates its service
	 * and starts it with the alarm's intent. Returns the services started.
	 */
	@SuppressWarnings("unchecked")
	public static java.util.List<Service> fireAlarms() throws Exception {
		java.util.List<Service> started = new java.util.ArrayList<Service>();
		AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE);
		// Every scheduled alarm fires once, at once, whatever its trigger time, and only service
		// alarms run; Android fires each at its time, repeats repeating alarms and also delivers
		// broadcast and activity alarms.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (shadowOf(alarm.operation).isServiceIntent()) {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				started.add(Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
			}
		}
		ShadowLooper.idleMainLooper();
		return started;
	}

	/**
	 * Runs the main looper until done holds, letting background tasks (web requests) finish; at most
	 * ten seconds.
	 */
	public static boolean waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
