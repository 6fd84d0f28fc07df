/*
 * Draws a one-cell home-screen widget that shows today's weekday abbreviation, the lunar day and
 * the lunar month, and opens CalendarActivity when tapped. onUpdate reads the current Gregorian
 * date and converts it with DateUtils.convertSolar2Lunar. It then draws each string into its own
 * bitmap with one reused Paint, changing typeface and size between bitmaps. The finished
 * RemoteViews is sent to every instance of this provider, and nothing is kept between updates.
 */
package com.mivofen.lunarcalendar.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.RemoteViews;

import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.controller.CalendarActivity;
import com.mivofen.lunarcalendar.utils.DateUtils;
import com.mivofen.lunarcalendar.utils.FontUtils;
import com.mivofen.lunarcalendar.utils.UIUtils;

import java.util.Calendar;

public class Widget1x1Provider extends AppWidgetProvider {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday must stay first: Calendar gives Sunday
     * 1 and Saturday 7, which map to indexes 0 and 6.
     */
    private static final int[] DAY_OF_WEEK = new int[] {
            R.string.sunday_short,
            R.string.monday_short,
            R.string.tuesday_short,
            R.string.wednesday_short,
            R.string.thursday_short,
            R.string.friday_short,
            R.string.saturday_short
    };

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The ids passed in are not used here; the manager is asked for every instance of this
        // provider, so all placed copies refresh together.
        ComponentName thisWidget = new ComponentName(context, Widget1x1Provider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        RemoteViews currentView = new RemoteViews(context.getPackageName(), R.layout.widget_1x1);

        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so March (2) becomes 3 before conversion; only elements 0
        // and 1 of the returned array, the lunar day and month, are read afterwards.
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        int[] lunarDate = DateUtils.convertSolar2Lunar(day, month, year, 7.0);
        int lunarDay = lunarDate[0];
        int lunarMonth = lunarDate[1];
        String dayOfWeek = context.getString(DAY_OF_WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
        // Zero-padded to two digits, so lunar day 5 is drawn as "05" and lunar month 11 as "11".
        String dateString = String.format("%02d", lunarDay);
        String monthString = String.format("%02d", lunarMonth);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        textPaint.setColor(Color.parseColor("#53514f"));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        textPaint.setTypeface(FontUtils.FUTURA);
        Bitmap dayOfWeekView = Bitmap.createBitmap((int) UIUtils.dp2px(150), (int) UIUtils.dp2px(50), Bitmap.Config.ARGB_4444);
        Canvas dayOfWeekCanvas = new Canvas(dayOfWeekView);
        textPaint.setTextSize(UIUtils.dp2px(40));
        int x = dayOfWeekCanvas.getWidth() / 2;
        // This baseline is the vertical middle pushed down a fixed 10 units, without using font
        // metrics as the two bitmaps below do.
        int y = dayOfWeekCanvas.getHeight() / 2 + (int) UIUtils.dp2px(10);
        dayOfWeekCanvas.drawText(dayOfWeek, x, y, textPaint);
        currentView.setImageViewBitmap(R.id.day_of_week, dayOfWeekView);

        textPaint.setTypeface(FontUtils.AVENIR_BLACK);
        Bitmap dateView = Bitmap.createBitmap((int) UIUtils.dp2px(100), (int) UIUtils.dp2px(35), Bitmap.Config.ARGB_4444);
        Canvas dateCanvas = new Canvas(dateView);
        textPaint.setTextSize(UIUtils.dp2px(40));
        x = dateCanvas.getWidth() / 2;
        // Centres the glyphs vertically. Ascent is negative, so for a 35 px tall bitmap with
        // ascent -30 and descent 8 the baseline is 17 - (8 - 30) / 2 = 28.
        y = (int) (dateCanvas.getHeight() / 2 - ((textPaint.descent() + textPaint.ascent()) / 2));
        dateCanvas.drawText(dateString, x, y, textPaint);
        currentView.setImageViewBitmap(R.id.date, dateView);

        // The month is drawn with the paint as the date block left it, so it is also in Avenir
        // Black; the extra 4 units move it slightly lower than the date.
        Bitmap monthView = Bitmap.createBitmap((int) UIUtils.dp2px(100), (int) UIUtils.dp2px(35), Bitmap.Config.ARGB_4444);
        Canvas monthCanvas = new Canvas(monthView);
        textPaint.setTextSize(UIUtils.dp2px(40));
        x = monthCanvas.getWidth() / 2;
        y = (int) (monthCanvas.getHeight() / 2 - ((textPaint.descent() + textPaint.ascent()) / 2)) + (int) UIUtils.dp2px(4);
        monthCanvas.drawText(monthString, x, y, textPaint);
        currentView.setImageViewBitmap(R.id.month, monthView);

        // The same RemoteViews and tap intent go to every id, so every instance shows identical
        // content.
        for (int widgetId : allWidgetIds) {
            Intent intent = new Intent(context, CalendarActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            currentView.setOnClickPendingIntent(R.id.widget1x1, pendingIntent);
            appWidgetManager.updateAppWidget(widgetId, currentView);
        }
    }

    /**
     * Nothing is prepared when the first instance is added or released when the last is removed;
     * all work happens in onUpdate.
     */
    @Override
    public void onEnabled(Context context) {

    }

    @Override
    public void onDisabled(Context context) {

    }

}
