/*
 * Draws a two-by-two widget showing the weekday, the Gregorian day and month, and the lunar day
 * and month. The widget opens CalendarActivity when tapped. onUpdate reads the current date,
 * converts it with DateUtils.convertSolar2Lunar, and renders five strings into separate bitmaps
 * with one Paint. Typeface, colour and size are changed between bitmaps, so each block depends on
 * the settings left by the one before it. The same RemoteViews is then sent to every id passed in.
 */
package com.mivofen.lunarcalendar.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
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

public class Widget2x2Provider extends AppWidgetProvider {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one; Sunday (1) maps to index 0, so the order must
     * start with Sunday.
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

    /**
     * Indexed directly by the zero-based Calendar.MONTH, so January (0) selects jan_short with no
     * adjustment.
     */
    private static final int[] MONTH_OF_YEAR = new int[] {
            R.string.jan_short,
            R.string.feb_short,
            R.string.mar_short,
            R.string.apr_short,
            R.string.may_short,
            R.string.jun_short,
            R.string.jul_short,
            R.string.aug_short,
            R.string.sep_short,
            R.string.oct_short,
            R.string.nov_short,
            R.string.dec_short
    };

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] allWidgetIds) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_2x2);

        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Made one-based only for the lunar conversion; the month abbreviation below indexes with
        // the raw zero-based value.
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        int[] lunarDate = DateUtils.convertSolar2Lunar(day, month, year, 7.0);
        int lunarDay = lunarDate[0];
        int lunarMonth = lunarDate[1];
        String dayOfWeek = context.getString(DAY_OF_WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
        // The large day bitmap shows the Gregorian day, while the lunar day and month get their
        // own bitmaps further down.
        String solarDateString = String.format("%02d", day);
        String dateString = String.format("%02d", lunarDay);
        String monthString = String.format("%02d", lunarMonth);
        String monthOfYear = context.getString(MONTH_OF_YEAR[calendar.get(Calendar.MONTH)]);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(FontUtils.FUTURA);
        Bitmap dayOfWeekView = Bitmap.createBitmap((int) UIUtils.dp2px(200), (int) UIUtils.dp2px(30), Bitmap.Config.ARGB_4444);
        Canvas dayOfWeekCanvas = new Canvas(dayOfWeekView);
        textPaint.setTextSize(UIUtils.dp2px(28));
        int x = dayOfWeekCanvas.getWidth() / 2;
        // Baseline from font metrics: half the height minus the midpoint of descent and ascent,
        // which puts the glyphs' vertical centre in the middle of the bitmap.
        int y = (int)(dayOfWeekCanvas.getHeight() / 2 - ((textPaint.descent() + textPaint.ascent()) / 2));
        // Only the weekday is white; the colour is set after the baseline because colour does not
        // change the metrics.
        textPaint.setColor(Color.WHITE);
        dayOfWeekCanvas.drawText(dayOfWeek, x, y, textPaint);
        remoteView.setImageViewBitmap(R.id.day_of_week, dayOfWeekView);

        textPaint.setTypeface(FontUtils.AVENIR_BLACK);
        // This grey colour and the Avenir Black typeface carry over to the date, lunar date and
        // lunar month bitmaps.
        textPaint.setColor(Color.parseColor("#53514f"));
        Bitmap dateView = Bitmap.createBitmap((int) UIUtils.dp2px(200), (int) UIUtils.dp2px(80), Bitmap.Config.ARGB_4444);
        Canvas dateCanvas = new Canvas(dateView);
        textPaint.setTextSize(UIUtils.dp2px(90));
        x = dateCanvas.getWidth() / 2;
        y = (int) (dateCanvas.getHeight() / 2 - ((textPaint.descent() + textPaint.ascent()) / 2));
        dateCanvas.drawText(solarDateString, x, y, textPaint);
        remoteView.setImageViewBitmap(R.id.date, dateView);

        Bitmap monthView = Bitmap.createBitmap((int) UIUtils.dp2px(200), (int) UIUtils.dp2px(40), Bitmap.Config.ARGB_4444);
        Canvas monthCanvas = new Canvas(monthView);
        textPaint.setTextSize(UIUtils.dp2px(28));
        x = monthCanvas.getWidth() / 2;
        y = (int) (monthCanvas.getHeight() / 2 - ((textPaint.descent() + textPaint.ascent()) / 2));
        // The baseline above came from the Avenir Black metrics still on the paint; Futura is
        // applied only for drawing, and it stays set for both lunar bitmaps below.
        textPaint.setTypeface(FontUtils.FUTURA);
        monthCanvas.drawText(monthOfYear, x, y, textPaint);
        remoteView.setImageViewBitmap(R.id.month, monthView);

        // The lunar day gets the largest canvas, a 200-unit square drawn at size 100.
        Bitmap lunarDateView = Bitmap.createBitmap((int) UIUtils.dp2px(200), (int) UIUtils.dp2px(200), Bitmap.Config.ARGB_4444);
        Canvas lunarDateCanvas = new Canvas(lunarDateView);
        textPaint.setTextSize(UIUtils.dp2px(100));
        x = lunarDateCanvas.getWidth() / 2;
        y = (int) (lunarDateCanvas.getHeight() / 2 - ((textPaint.descent() + textPaint.ascent()) / 2));
        lunarDateCanvas.drawText(dateString, x, y, textPaint);
        remoteView.setImageViewBitmap(R.id.lunar_date, lunarDateView);

        // The lunar month number is drawn at half that size in a 100-unit square.
        Bitmap lunarMonthView = Bitmap.createBitmap((int) UIUtils.dp2px(100), (int) UIUtils.dp2px(100), Bitmap.Config.ARGB_4444);
        Canvas lunarMonthCanvas = new Canvas(lunarMonthView);
        textPaint.setTextSize(UIUtils.dp2px(50));
        x = lunarMonthCanvas.getWidth() / 2;
        y = (int) (lunarMonthCanvas.getHeight() / 2 - ((textPaint.descent() + textPaint.ascent()) / 2));
        lunarMonthCanvas.drawText(monthString, x, y, textPaint);
        remoteView.setImageViewBitmap(R.id.lunar_month, lunarMonthView);

        // One shared RemoteViews and tap intent go to every id, so each instance displays the same
        // content.
        for (int i = 0; i < allWidgetIds.length; i++) {
            Intent intent = new Intent(context, CalendarActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            remoteView.setOnClickPendingIntent(R.id.widget2x2, pendingIntent);
            appWidgetManager.updateAppWidget(allWidgetIds[i], remoteView);
        }
    }

    /**
     * No setup or teardown is needed when the first instance appears or the last is removed;
     * everything happens in onUpdate.
     */
    @Override
    public void onEnabled(Context context) {

    }

    @Override
    public void onDisabled(Context context) {

    }

}
