/*
 * Draws a wide widget with the lunar day and lunar month on the left and a random quote beside
 * them. onUpdate picks a quote through QuoteHelper.random and stores it in mQuote, renders the
 * date parts and the wrapped quote as bitmaps, and wires two tap areas. sizeToFit reads mQuote, so
 * it depends on onUpdate setting that field first. Tapping the quote sends an update broadcast
 * back to this provider. That broadcast reruns onUpdate, which picks a new quote and redraws
 * everything.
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
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.widget.RemoteViews;

import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.controller.CalendarActivity;
import com.mivofen.lunarcalendar.model.Quote;
import com.mivofen.lunarcalendar.model.QuoteHelper;
import com.mivofen.lunarcalendar.utils.DateUtils;
import com.mivofen.lunarcalendar.utils.FontUtils;
import com.mivofen.lunarcalendar.utils.UIUtils;

import java.util.Calendar;

public class Widget1x4Provider extends AppWidgetProvider {

    /**
     * Indexed by lunar month minus one, so lunar month 3 selects index 2, R.string.mar_short.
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

    /**
     * Replaced on every onUpdate and read by sizeToFit, so sizeToFit may run only after this holds
     * a non-null quote.
     */
    private Quote mQuote;
    /**
     * Holds the paint built for the quote bitmap; it is recreated on every update.
     */
    private TextPaint mTextPaint;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] allWidgetIds) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_1x4);

        // When no quote comes back nothing below runs, so the widgets keep whatever they last
        // showed, date included.
        mQuote = QuoteHelper.random();
        if (mQuote != null) {
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH) + 1;
            int year = calendar.get(Calendar.YEAR);
            int[] lunarDate = DateUtils.convertSolar2Lunar(day, month, year, 7.0);
            int lunarDay = lunarDate[0];
            int lunarMonth = lunarDate[1];
            String dateString = String.format("%02d", lunarDay);
            // The month abbreviation followed by a fixed suffix after a space.
            String monthString = String.format("%s \u00c2L", context.getString(MONTH_OF_YEAR[lunarMonth - 1]));

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setSubpixelText(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(FontUtils.AVENIR_BLACK);
            paint.setColor(Color.WHITE);
            Bitmap dateView = Bitmap.createBitmap((int) UIUtils.dp2px(200), (int) UIUtils.dp2px(200), Bitmap.Config.ARGB_4444);
            Canvas dateCanvas = new Canvas(dateView);
            paint.setTextSize(UIUtils.dp2px(180));
            int x = dateCanvas.getWidth() / 2;
            // Vertically centred from the font metrics, as in the smaller bitmaps, then pushed
            // down a further 20 units inside the 200-unit square.
            int y = (int) (dateCanvas.getHeight() / 2 - ((paint.descent() + paint.ascent()) / 2)) + (int) UIUtils.dp2px(20);
            dateCanvas.drawText(dateString, x, y, paint);
            remoteView.setImageViewBitmap(R.id.date, dateView);

            paint.setTypeface(FontUtils.FUTURA);
            Bitmap monthView = Bitmap.createBitmap((int) UIUtils.dp2px(200), (int) UIUtils.dp2px(40), Bitmap.Config.ARGB_4444);
            Canvas monthCanvas = new Canvas(monthView);
            paint.setTextSize(UIUtils.dp2px(30));
            x = monthCanvas.getWidth() / 2;
            y = (int) (monthCanvas.getHeight() / 2 - ((paint.descent() + paint.ascent()) / 2));
            monthCanvas.drawText(monthString, x, y, paint);
            remoteView.setImageViewBitmap(R.id.month, monthView);

            Bitmap quoteView = Bitmap.createBitmap((int) UIUtils.dp2px(600), (int) UIUtils.dp2px(180), Bitmap.Config.ARGB_4444);
            Canvas quoteCanvas = new Canvas(quoteView);
            mTextPaint = new TextPaint();
            mTextPaint.setColor(Color.parseColor("#53514f"));
            mTextPaint.setAntiAlias(true);
            mTextPaint.setTypeface(FontUtils.FUTURA);
            // Starts at 45 units and shrinks toward the 20-unit floor until the quote, wrapped to
            // the bitmap width, is no taller than the bitmap.
            int size = sizeToFit(quoteCanvas.getWidth(), quoteCanvas.getHeight(),
                    (int) UIUtils.dp2px(45), (int) UIUtils.dp2px(20));
            Log.d("Lunar", "SIZE: " + size);
            mTextPaint.setTextSize(size);

            // These layout arguments (width, normal alignment, spacing 1 and 0, no padding) match
            // the ones sizeToFit measured with, so the drawn height matches the measured one.
            StaticLayout sl = new StaticLayout(mQuote.getWidgetText(), mTextPaint,
                    quoteCanvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            sl.draw(quoteCanvas);
            remoteView.setImageViewBitmap(R.id.quote, quoteView);

            for (int i = 0; i < allWidgetIds.length; i++) {

                // open the calendar when the date is clicked
                Intent intent = new Intent(context, CalendarActivity.class);
                // Tapping the date area opens the calendar screen.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                remoteView.setOnClickPendingIntent(R.id.dateArea, pendingIntent);

                // change quote when quote is clicked
                Intent updateIntent = new Intent(context, Widget1x4Provider.class);
                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
                // FLAG_UPDATE_CURRENT with request code 0 makes the existing PendingIntent carry
                // the latest id array instead of an older one.
                pendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteView.setOnClickPendingIntent(R.id.quoteArea, pendingIntent);
                appWidgetManager.updateAppWidget(allWidgetIds[i], remoteView);
            }
        }
    }

    /**
     * No setup or teardown is needed when the first instance appears or the last is removed.
     */
    @Override
    public void onEnabled(Context context) {

    }

    @Override
    public void onDisabled(Context context) {

    }

    /**
     * Shrinks the text size one pixel at a time from defSize, re-measuring a StaticLayout of
     * lineWidth, until its height is at most textHeight. It then returns one below the size that
     * fit. Example: if 45 is too tall and 44 fits, 43 is returned; if 45 fits at once, 44 is
     * returned.
     */
    private int sizeToFit(int lineWidth, int textHeight, int defSize, int minSize) {
        int _textSize = defSize;
        TextPaint tp = new TextPaint();
        tp.setTypeface(FontUtils.FUTURA);
        tp.setTextSize(_textSize);
        StaticLayout measureForm = new StaticLayout(mQuote.getWidgetText(), tp, lineWidth,
                Layout.Alignment.ALIGN_NORMAL, 1, 0, false);

        while (measureForm.getHeight() > textHeight) {
            // Stops once the size is already below minSize. With minSize 20, a quote still too
            // tall at 19 returns 19 on the next check.
            if (_textSize < minSize) return _textSize;
            _textSize--;
            tp.setTextSize(_textSize);
            measureForm = new StaticLayout(mQuote.getWidgetText(), tp, lineWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        }

        return _textSize - 1;
    }

}
