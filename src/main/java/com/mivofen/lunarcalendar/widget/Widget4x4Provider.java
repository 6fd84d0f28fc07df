/*
 * Draws a 4x4 home-screen widget that shows the current month as a grid of solar days, each with
 * its lunar day underneath. All the work happens in onUpdate. The month title, seven weekday
 * labels and a six-row month grid are each painted onto bitmaps with one shared Paint and placed
 * into a single RemoteViews. That RemoteViews is then applied to every widget id, with a tap that
 * opens CalendarActivity. The Paint's color, size and typeface carry over between steps, so each
 * step sets what it needs before drawing.
 */
package com.mivofen.lunarcalendar.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.widget.RemoteViews;

import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.controller.CalendarActivity;
import com.mivofen.lunarcalendar.model.DateTime;
import com.mivofen.lunarcalendar.utils.DateUtils;
import com.mivofen.lunarcalendar.utils.FontUtils;
import com.mivofen.lunarcalendar.utils.UIUtils;

import java.util.Calendar;

public class Widget4x4Provider extends AppWidgetProvider {

	/**
	 * Sunday comes first, and entry i is paired with DAY_OF_WEEK_ID[i] in the weekday loop.
	 */
	private static final int[] DAY_OF_WEEK = { R.string.sunday,
			R.string.monday, R.string.tuesday, R.string.wednesday,
			R.string.thursday, R.string.friday, R.string.saturday };

	/**
	 * Read with month - 1. For example, January is Calendar.MONTH 0, which becomes month 1 and
	 * then index 0.
	 */
	private static final int[] MONTH_OF_YEAR = { R.string.jan_short,
			R.string.feb_short, R.string.mar_short, R.string.apr_short,
			R.string.may_short, R.string.jun_short, R.string.jul_short,
			R.string.aug_short, R.string.sep_short, R.string.oct_short,
			R.string.nov_short, R.string.dec_short };

	private static final int[] DAY_OF_WEEK_ID = { R.id.sunday, R.id.monday,
			R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday,
			R.id.saturday };

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget_4x4);

		// Month Of Year
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from zero, so adding 1 gives 1..12. That is the range passed to
		// getDateInMonth and compared with solarDate.getMonth().
		int month = c.get(Calendar.MONTH) + 1;
		int year = c.get(Calendar.YEAR);
		String monthOfYear = String.format("%s /%d",
				context.getString(MONTH_OF_YEAR[month - 1]), year);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setStyle(Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTypeface(FontUtils.FUTURA);
		Bitmap bm = Bitmap.createBitmap((int) UIUtils.dp2px(250),
				(int) UIUtils.dp2px(35.5f), Config.ARGB_4444);
		Canvas cv = new Canvas(bm);
		paint.setTextSize(UIUtils.dp2px(18));
		int xPos = 0;
		// The baseline sits at (height + 15dp) / 2. With the 35.5dp bitmap this is about 25.25dp
		// from the top.
		int yPos = (int) (((cv.getHeight() + UIUtils.dp2px(15)) / 2));
		cv.drawText(monthOfYear, xPos, yPos, paint);
		views.setImageViewBitmap(R.id.month, bm);

		// Day Of Week
		for (int i = 0; i < 7; i++) {
			bm = Bitmap.createBitmap((int) UIUtils.dp2px(40),
					(int) UIUtils.dp2px(40), Config.ARGB_4444);
			cv = new Canvas(bm);
			paint.setTextSize(UIUtils.dp2px(16));
			xPos = cv.getWidth() / 2 - (int) UIUtils.dp2px(10);
			yPos = cv.getHeight() / 2 + (int) UIUtils.dp2px(5);
			cv.drawText(context.getString(DAY_OF_WEEK[i]), xPos, yPos, paint);
			views.setImageViewBitmap(DAY_OF_WEEK_ID[i], bm);
		}
		// The 185dp grid height is scaled by currentRatio / baseRatio. A screen with the same
		// 1080:1776 shape keeps 185dp, and a relatively wider screen gets a taller grid.
		float baseRatio = (float) 1080 / 1776;
		float currentRatio = (float) UIUtils.screenWidth()
				/ UIUtils.screenHeight();
		// The loops read this as 6 rows of 14 entries. Each even index holds a solar date and the
		// odd index after it holds that date's lunar date.
		DateTime[][] dateInMonth = DateUtils.getDateInMonth(month, year);
		paint.setColor(Color.parseColor("#747474"));
		bm = Bitmap.createBitmap((int) UIUtils.dp2px(210),
				(int) UIUtils.dp2px(185 * currentRatio / baseRatio),
				Config.ARGB_4444);
		cv = new Canvas(bm);
		int width = cv.getWidth() / 7;
		int height = cv.getHeight() / 6;
		int x = 0;
		int y = 0;
		// Holds the last date drawn, so an empty cell can continue the sequence with the following
		// day.
		DateTime lastSolarDate = dateInMonth[0][0];
		for (int w = 0; w < 6; w++) {
			// d takes the values 1, 3, ..., 13, giving seven cells per row. Each cell reads the
			// pair at d - 1 and d.
			for (int d = 1; d <= 14; d = d + 2) {
				DateTime solarDate = dateInMonth[w][d - 1];
				DateTime lunarDate = dateInMonth[w][d];

				// Solar
				if (solarDate != null) {

					// Current
					if (DateUtils.isToday(solarDate)) {
						paint.setColor(Color.parseColor("#7e7e7e"));
						cv.drawRect(x, y, x + width, y + height, paint);
						paint.setColor(Color.WHITE);
					}

					// Month
					else if (solarDate.getMonth() != c.get(Calendar.MONTH) + 1) {
						paint.setColor(Color.parseColor("#eeeeee"));
						cv.drawRect(x, y, x + width, y + height, paint);
						paint.setColor(Color.parseColor("#d7d7d7"));
					} else {
						paint.setColor(Color.parseColor("#747474"));
					}

					if (solarDate != null && lunarDate != null) {

						// Solar date
						paint.setTextSize(UIUtils.dp2px(13));
						paint.setTypeface(FontUtils.AVENIR_BLACK);
						cv.drawText(Integer.toString(solarDate.getDay()), x
								+ UIUtils.dp2px(5), y + UIUtils.dp2px(17.5f),
								paint);

						// Lunar date
						paint.setTextSize(UIUtils.dp2px(8));
						paint.setTypeface(FontUtils.FUTURA);
						float padding = UIUtils.dp2px(-2.5f);
						// The lunar text is positioned by its content. The first lunar day shows
						// "day/month", such as "1/8", starting at 10dp. Other single digits start
						// at 21dp and two-digit days at 15dp, so the text ends near the same right
						// edge.
						if (lunarDate.getDay() < 10) {
							if (lunarDate.getDay() == 1) {
								String dayAndMonth = String.format("%d/%d",
										lunarDate.getDay(),
										lunarDate.getMonth());
								cv.drawText(dayAndMonth, x
										+ UIUtils.dp2px(10), y + height
										+ padding, paint);
							} else {
								cv.drawText(
										Integer.toString(lunarDate.getDay()),
										x + UIUtils.dp2px(21), y + height
												+ padding, paint);
							}
						} else {
							cv.drawText(Integer.toString(lunarDate.getDay()), x
									+ UIUtils.dp2px(15), y + height + padding,
									paint);
						}
					}

					paint.setColor(Color.parseColor("#747474"));
					cv.drawLine(x, y, x + width, y, paint);
					cv.drawLine(x, y, x, y + height, paint);
					lastSolarDate = solarDate;
					// x moves one column per cell and is reset to 0 at the end of each row.
					x = x + width;
				}

				// Empty cell: fill with the days following the last shown date
				else {

					// Each empty cell takes the day after the previous cell. Because lastSolarDate
					// is updated below, a run of empty cells counts upward day by day.
					DateTime nextDate = lastSolarDate.getNextDay();

					paint.setColor(Color.parseColor("#eeeeee"));
					cv.drawRect(x, y, x + width, y + height, paint);
					paint.setColor(Color.parseColor("#d7d7d7"));

					paint.setTextSize(UIUtils.dp2px(13));
					paint.setTypeface(FontUtils.AVENIR_BLACK);
					cv.drawText(Integer.toString(nextDate.getDay()), x
							+ UIUtils.dp2px(5), y + UIUtils.dp2px(17.5f),
							paint);

					// Only element 0 of the result is used, as the lunar day. Unlike filled cells,
					// the first lunar day is not shown as "day/month" here.
					int[] nextLunar = DateUtils.convertSolar2Lunar(
							nextDate.getDay(), nextDate.getMonth(),
							nextDate.getYear(), 7.0);
					paint.setTextSize(UIUtils.dp2px(8));
					paint.setTypeface(FontUtils.FUTURA);
					float padding = UIUtils.dp2px(-2.5f);
					if (nextLunar[0] < 10) {
						cv.drawText(Integer.toString(nextLunar[0]), x
								+ UIUtils.dp2px(21), y + height + padding,
								paint);
					} else {
						cv.drawText(Integer.toString(nextLunar[0]), x
								+ UIUtils.dp2px(15), y + height + padding,
								paint);
					}

					paint.setColor(Color.parseColor("#747474"));
					cv.drawLine(x, y, x + width, y, paint);
					cv.drawLine(x, y, x, y + height, paint);
					lastSolarDate = nextDate;
					x = x + width;
				}
			}
			x = 0;
			y = y + height;
		}

		views.setImageViewBitmap(R.id.month_view, bm);

		// The same RemoteViews, with the bitmaps built once above, is sent to every widget
		// instance.
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; ++i) {

			// Create open application intent
			Intent intent = new Intent(context, CalendarActivity.class);
			// Request code 0 and flags 0 are used for every widget, so each one gets the same
			// intent that opens CalendarActivity.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, 0);
			views.setOnClickPendingIntent(R.id.widget4x4, pendingIntent);

			// Tell the AppWidgetManager to perform an update on the current
			// app widget
			appWidgetManager.updateAppWidget(appWidgetIds[i], views);
		}
	}

	@Override
	public void onEnabled(Context context) {
	}

	@Override
	public void onDisabled(Context context) {
	}
}
