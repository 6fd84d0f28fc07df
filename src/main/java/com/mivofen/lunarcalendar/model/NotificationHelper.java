/*
 * Posts and removes the app's status-bar notifications: an ongoing one with today's date and up to
 * two dismissable ones for special solar and lunar days. Each notification opens CalendarActivity
 * and is posted under a fixed id from NotificationService, so posting again replaces it and the
 * hide methods cancel by the same ids. The text comes from DateUtils.
 */
package com.mivofen.lunarcalendar.model;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.controller.CalendarActivity;
import com.mivofen.lunarcalendar.service.NotificationService;
import com.mivofen.lunarcalendar.utils.DateUtils;
import com.mivofen.lunarcalendar.utils.StringUtils;

public class NotificationHelper {
	/**
	 * TargetApi only silences the lint check for Notification.Builder, which needs HONEYCOMB; it
	 * adds no runtime guard.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void notifyCurrentDate(Context context) {
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.app_icon);
		Intent calendarIntent = new Intent(context, CalendarActivity.class);
		// Request code 0 and no flags, so both notify methods share one PendingIntent for the same
		// target.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0,
				calendarIntent, 0);
		NotificationManager
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String[] today = DateUtils.getCurrentDateString();
		// today[0] fills the main text and today[1] the parenthesised part.
		String dateInfo = String.format("%s (%s âm lịch)", today[0], today[1]);
		
		// getNotification() builds the Notification; it is the older name for build().
		Notification dailyNotification = new Notification.Builder(context)
				.setContentTitle(context.getString(R.string.notification_today))
		.setContentText(dateInfo)
		.setSmallIcon(R.drawable.ic_launcher).setLargeIcon(bm).setContentIntent(pIntent).getNotification();
		// NO_CLEAR with ONGOING_EVENT keeps it from being swiped or cleared, so only
		// hideCurrentDate removes it.
		dailyNotification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
		notificationManager.notify(NotificationService.NOTIFICATION_CURRENT_DATE_ID,dailyNotification);
		
	}
	public static void hideCurrentDate(Context context){
		NotificationManager
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels by the same id notifyCurrentDate posts under.
		notificationManager.cancel(NotificationService.NOTIFICATION_CURRENT_DATE_ID);
				
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void notifySpecialDate(Context context){
		
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.app_icon);
		Intent calendarIntent = new Intent(context, CalendarActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(context, 0,
				calendarIntent, 0);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// info[0] and info[1] are checked separately and posted under their own ids, so none,
		// either or both may appear.
		String[] info = DateUtils.getSpecialDateInfoToday();
		Notification specialDayNotification;
		if(!StringUtils.isEmpty(info[0])){
		specialDayNotification = new Notification.Builder(context)
				.setContentTitle(context.getString(R.string.notification_special_solar))
				.setContentText(info[0])
				.setSmallIcon(R.drawable.ic_launcher).setLargeIcon(bm).setContentIntent(pIntent).getNotification();
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// AUTO_CANCEL removes the notification once the user taps it.
		specialDayNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(NotificationService.NOTIFICATION_SPECIAL_SOLAR_DATE_ID,specialDayNotification);
		}
		if(!StringUtils.isEmpty(info[1])){
			specialDayNotification = new Notification.Builder(context)
					.setContentTitle(context.getString(R.string.notification_special_lunar))
					.setContentText(info[1])
					.setSmallIcon(R.drawable.ic_launcher).setLargeIcon(bm).setContentIntent(pIntent).getNotification();
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			specialDayNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(NotificationService.NOTIFICATION_SPECIAL_LUNAR_DATE_ID,specialDayNotification);
			}
				
	}
	/**
	 * Both ids are cancelled whether or not they were posted.
	 */
	public static void hideSpecialDate(Context context){
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NotificationService.NOTIFICATION_SPECIAL_SOLAR_DATE_ID);
		notificationManager.cancel(NotificationService.NOTIFICATION_SPECIAL_LUNAR_DATE_ID);		
	}
}
