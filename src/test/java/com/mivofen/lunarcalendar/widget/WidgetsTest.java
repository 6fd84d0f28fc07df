/*
 * Creates each home-screen widget through Robolectric's ShadowAppWidgetManager, which runs the
 * provider's update and inflates its RemoteViews into a View the test can inspect and click. tap
 * checks that the given ImageViews received drawables, clicks the view holding the launch action
 * and returns the next activity the app started. setUp must run Host.setUp before the App exists,
 * hence @LazyApplication, and waits for a quote before any widget is drawn.
 */
package com.mivofen.lunarcalendar.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.controller.CalendarActivity;
import com.mivofen.lunarcalendar.host.Host;
import com.mivofen.lunarcalendar.model.QuoteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Each widget updates through AppWidgetManager as the phone asks it, draws its bitmaps and
 * opens the calendar on tap; the 1x4 quote asks for an update.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WidgetsTest {

	private Application app;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() throws Exception {
		app = Host.setUp();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// This idles the main looper for up to ten seconds until QuoteHelper.random() gives a
		// quote; false fails the setup.
		assertTrue(Host.waitUntil(() -> QuoteHelper.random() != null));
	}

	/** Creates one widget, checks its images are drawn and taps its click view. */
	private Intent tap(Class<? extends AppWidgetProvider> provider, int layout, int[] images, int clickId) {
		View view = widgets.getViewFor(widgets.createWidget(provider, layout));
		for (int id : images) {
			// The provider's name is the failure message, telling which widget has an empty image.
			assertNotNull(provider.getSimpleName(), ((ImageView) view.findViewById(id)).getDrawable());
		}
		view.findViewById(clickId).performClick();
		// This is null if the click started no activity, which then fails at getComponent.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void eachWidgetDrawsAndOpensCalendar() {
		// The 1x4 widget is tapped on dateArea, because its quoteArea sends an update instead, as
		// the next test shows.
		Intent[] opened = {
				tap(Widget1x1Provider.class, R.layout.widget_1x1, new int[] { R.id.day_of_week, R.id.date, R.id.month }, R.id.widget1x1),
				tap(Widget2x2Provider.class, R.layout.widget_2x2, new int[] { R.id.day_of_week, R.id.date, R.id.month, R.id.lunar_date, R.id.lunar_month }, R.id.widget2x2),
				tap(Widget4x4Provider.class, R.layout.widget_4x4, new int[] { R.id.month, R.id.sunday, R.id.saturday, R.id.month_view }, R.id.widget4x4),
				tap(Widget1x4Provider.class, R.layout.widget_1x4, new int[] { R.id.date, R.id.month, R.id.quote }, R.id.dateArea) };
		for (Intent intent : opened) {
			assertEquals(CalendarActivity.class.getName(), intent.getComponent().getClassName());
		}
	}

	@Test
	public void tappingTheQuoteAsksForAnUpdate() {
		int id = widgets.createWidget(Widget1x4Provider.class, R.layout.widget_1x4);
		widgets.getViewFor(id).findViewById(R.id.quoteArea).performClick();
		// The first broadcast sent is the update, aimed at Widget1x4Provider and carrying the new
		// widget's id.
		Intent update = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
		assertEquals(Widget1x4Provider.class.getName(), update.getComponent().getClassName());
		assertEquals(id, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
	}
}
