/*
 * Tests SettingActivity, AboutActivity, PhotoGalleryActivity and the first launch of
 * CalendarActivity. Results are observed through the "appSettings" shared preferences, the shadow
 * notification and alarm managers, and the intents each activity starts. Host.setUp supplies the
 * application that every lookup goes through. The helpers click a view and then idle the main
 * looper, collect the repeat intervals of alarms aimed at one service class, and check the
 * notification with id 0 that shows today's date.
 */
package com.mivofen.lunarcalendar.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.host.Host;
import com.mivofen.lunarcalendar.service.NotificationService;
import com.mivofen.lunarcalendar.service.WeatherService;
import com.mivofen.lunarcalendar.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings, the first-launch defaults, the notification service, the custom background photos
 * and the about screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActivityTest {

	private Application app;
	private SharedPreferences prefs;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		app = Host.setUp();
		// These are the same preferences the activities write, since every click below is checked
		// by reading them.
		prefs = app.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private <T extends View> T click(Activity activity, int id) {
		@SuppressWarnings("unchecked")
		T view = (T) activity.findViewById(id);
		view.performClick();
		// Idling runs whatever the click posted, such as dialogs and preference writes, before the
		// caller asserts.
		ShadowLooper.idleMainLooper();
		return view;
	}

	/** The intervals of the scheduled alarms of one service. */
	private List<Long> intervals(Class<?> service) {
		List<Long> found = new ArrayList<Long>();
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// An alarm is matched by the component class of the intent saved in its PendingIntent,
			// so alarms for other services are left out of the list.
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(service.getName())) {
				found.add(alarm.interval);
			}
		}
		return found;
	}

	private void assertTodayShown(boolean shown) {
		// Id 0 is today's date notification; the special-date notifications use ids 1 and 2.
		Notification today = notifications.getNotification(0);
		if (!shown) {
			assertNull(today);
			return;
		}
		String text = today.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		String[] date = DateUtils.getCurrentDateString();
		// The text must contain both strings from getCurrentDateString. The text itself is passed
		// as the failure message.
		assertTrue(text, text.contains(date[0]) && text.contains(date[1]));
		assertTrue((today.flags & Notification.FLAG_ONGOING_EVENT) != 0);
	}

	@Test
	public void checkBoxesStoreTheirKeysAndShowNotifications() {
		Activity settings = Robolectric.setupActivity(SettingActivity.class);
		int[] boxes = { R.id.showStatusBar, R.id.showHoliday, R.id.showWeather, R.id.setting_custom_background_checkbox };
		String[] keys = { "displayNotification", "displayHoliday", "displayWeather", "isCustomBackground" };
		// Each box starts unchecked, so one click checks it and must store true under the key at
		// the same index.
		for (int i = 0; i < boxes.length; i++) {
			assertTrue(this.<CheckBox> click(settings, boxes[i]).isChecked());
			assertTrue(keys[i], prefs.getBoolean(keys[i], false));
		}
		assertTodayShown(true);
		String[] special = DateUtils.getSpecialDateInfoToday();
		// Notifications 1 and 2 exist only when the matching special-date string for today is
		// non-empty.
		assertEquals(special[0].isEmpty(), notifications.getNotification(1) == null);
		assertEquals(special[1].isEmpty(), notifications.getNotification(2) == null);

		// Unchecking these two boxes removes every notification, as the size check of 0 shows.
		click(settings, R.id.showStatusBar);
		click(settings, R.id.showHoliday);
		assertTodayShown(false);
		assertEquals(0, notifications.size());
		// The defaults here are true, so a missing key would fail the check instead of passing it.
		assertTrue(!prefs.getBoolean("displayNotification", true) && !prefs.getBoolean("displayHoliday", true));
	}

	@Test
	public void periodDialogsStoreThePeriodAndReplaceTheAlarm() {
		Activity settings = Robolectric.setupActivity(SettingActivity.class);
		click(settings, R.id.notificationUpdatePeriod);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(0, dialog.getListView().getCheckedItemPosition()); // App stored one minute
		shadowOf(dialog).clickOnItem(2);
		// List item 2 stores 86400000 ms, which is 24 hours.
		assertEquals(86400000, prefs.getInt("notificationUpdatePeriod", 0));
		// Exactly one interval is found, so choosing a period replaces the service's alarm rather
		// than adding a second one.
		assertEquals(List.of(86400000L), intervals(NotificationService.class));

		int[] items = { 2, 3 };
		// Choosing item 2 and then item 3 must leave a single weather alarm at item 3's 7200000
		// ms, which is two hours. The notification alarm stays at 24 hours.
		for (int item : items) {
			click(settings, R.id.weatherUpdatePeriod);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		}
		assertEquals(7200000, prefs.getInt("weatherUpdatePeriod", 0));
		assertEquals(List.of(7200000L), intervals(WeatherService.class));
		assertEquals(List.of(86400000L), intervals(NotificationService.class));
		click(settings, R.id.weatherUpdatePeriod);
		// Reopening the dialog checks the stored choice.
		assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
	}

	@Test
	public void linksOpenAboutAndTheStore() {
		Activity settings = Robolectric.setupActivity(SettingActivity.class);
		click(settings, R.id.settingAbout);
		// getNextStartedActivity removes the intent it returns, so the next call sees the intent
		// started by the download row.
		assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		click(settings, R.id.settingDownload);
		Intent store = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("https://play.google.com/"));
	}

	@Test
	public void firstLaunchStoresDefaults() {
		// The setting is absent before the first launch, so the default 0 is read.
		assertEquals(0, prefs.getInt("weatherUpdatePeriod", 0));
		Activity calendar = Robolectric.setupActivity(CalendarActivity.class);
		assertNotNull(((ImageView) calendar.findViewById(R.id.day_background)).getDrawable()); // a bundled one
		// The first launch of CalendarActivity stores 60000 ms, one minute, for both periods,
		// turns weather on and schedules the weather alarm at that interval.
		assertEquals(60000, prefs.getInt("weatherUpdatePeriod", 0));
		assertTrue(prefs.getBoolean("displayWeather", false));
		assertEquals(60000, prefs.getInt("notificationUpdatePeriod", 0));
		assertEquals(List.of(60000L), intervals(WeatherService.class));
	}

	@Test
	public void alarmRunsNotificationServiceAsTheSettingSays() throws Exception {
		prefs.edit().putBoolean("displayNotification", true).commit();
		// Host.fireAlarms returns the services it ran. The service reads displayNotification on
		// every run, so clearing the flag and firing again removes today's notification.
		assertTrue(Host.fireAlarms().get(0) instanceof NotificationService);
		assertTodayShown(true);
		prefs.edit().putBoolean("displayNotification", false).commit();
		Host.fireAlarms();
		assertTodayShown(false);
	}

	@Test
	public void chosenPhotosBecomeTheDayBackground() throws Exception {
		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
		ViewGroup chosenRow = (ViewGroup) settings.get().findViewById(R.id.customBackgroundLayout);
		// The "no custom background" row is visible while nothing is chosen, and clicking it
		// starts the gallery.
		assertEquals(View.VISIBLE, click(settings.get(), R.id.noCustomBackground).getVisibility());
		Intent open = shadowOf(settings.get()).getNextStartedActivity();
		// Settings is paused while the gallery runs. The chosen row is checked only after resume,
		// which shows the screen re-reads the choice when it comes back.
		settings.pause();
		Activity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, open).setup().get();
		ShadowLooper.idleMainLooper();
		ViewGroup grid = (ViewGroup) gallery.findViewById(R.id.photoGalleryGridView);
		ViewGroup selected = (ViewGroup) gallery.findViewById(R.id.selected_photo_layout);
		assertEquals(2, grid.getChildCount());
		String[] paths = new String[2];
		for (int i = 0; i < 2; i++) {
			View photo = grid.getChildAt(i).findViewById(R.id.photoButton);
			paths[i] = (String) photo.getTag();
			photo.performClick();
		}
		assertEquals("file://" + new File(Host.photoFolder, "photo0.png"), paths[0]); // newest first
		// With both photos chosen, the value is the two paths joined by "#". After the first is
		// removed, it is the remaining path followed by "#".
		assertEquals(paths[0] + "#" + paths[1], prefs.getString("custom_background_photos", null));
		assertEquals(2, selected.getChildCount());
		// Clicking a thumbnail in the selected strip removes that photo from the choice.
		selected.getChildAt(0).performClick();
		assertEquals(1, selected.getChildCount());
		assertEquals(paths[1] + "#", prefs.getString("custom_background_photos", null));

		settings.resume();
		assertEquals(1, chosenRow.getChildCount());
		assertEquals(View.GONE, settings.get().findViewById(R.id.noCustomBackground).getVisibility());
		// The checkbox switches the day page to the chosen photos.
		click(settings.get(), R.id.setting_custom_background_checkbox);
		final ImageView background = (ImageView) Robolectric.setupActivity(CalendarActivity.class).findViewById(R.id.day_background);
		// photo1 is 0xaa6633: the day page shows it once the image loader has decoded the file
		assertTrue(Host.waitUntil(() -> {
			Bitmap bitmap = ((BitmapDrawable) background.getDrawable()).getBitmap();
			// The centre pixel is sampled, and red and blue may each differ by up to 7 from the
			// expected values, which leaves room for decoding and scaling.
			int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
			return Math.abs(Color.red(pixel) - 0xaa) < 8 && Math.abs(Color.blue(pixel) - 0x33) < 8;
		}));
	}

	@Test
	public void aboutShowsVersionAndOpensMailChoosers() {
		Activity about = Robolectric.setupActivity(AboutActivity.class);
		// The version line is the version string resource followed directly by "1.0".
		assertEquals(about.getString(R.string.version) + "1.0", ((TextView) about.findViewById(R.id.version_text)).getText().toString());
		int[] links = { R.id.txt_send_feed, R.id.txt_report };
		int[][] texts = { { R.string.send_feedback_subject, R.string.send_feedback_content }, { R.string.send_error_subject, R.string.send_error_content } };
		for (int i = 0; i < links.length; i++) {
			click(about, links[i]);
			Intent chooser = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			// The chooser wraps the ACTION_SEND intent in its EXTRA_INTENT extra.
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertEquals(about.getString(texts[i][0]), mail.getStringExtra(Intent.EXTRA_SUBJECT));
			// The body resource is HTML, so the expected text is that resource after
			// Html.fromHtml.
			assertEquals(Html.fromHtml(about.getString(texts[i][1])).toString(), mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		}
	}
}
