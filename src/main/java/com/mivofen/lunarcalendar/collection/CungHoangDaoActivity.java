/*
 * Shows a cover flow above a web view and loads the page for the selected item. Each selection
 * cancels any load still waiting and schedules a new one 500 ms later on a background thread,
 * which then moves to the UI thread through openURL. A loading indicator is shown when a load or
 * reload starts, and the web view client hides it when the page finishes or fails. The worker and
 * the pending future are static, so every instance of the activity shares them.
 */
package com.mivofen.lunarcalendar.collection;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.adapter.ZodiacCoverFlowAdapter;
import com.mivofen.lunarcalendar.view.JIndicator;
import com.mivofen.lunarcalendar.view.coverflow.FancyCoverFlow;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CungHoangDaoActivity extends SherlockFragmentActivity {
	private static final String ZODIAC_SIGNS_URL = "http://calendar-app.example/lunar/horoscopes/thienbinh.html";
	/**
	 * Page addresses keyed by cover-flow position 0 to 11; the delayed load reads from this map.
	 */
	public static Map<Integer, String> ZODIAC_URL_MAP = new HashMap<Integer, String>();

	static {
		ZODIAC_URL_MAP.put(0, "http://calendar-app.example/lunar/horoscopes/bachduong.html");
		ZODIAC_URL_MAP.put(1, "http://calendar-app.example/lunar/horoscopes/kimnguu.html");
		ZODIAC_URL_MAP.put(2, "http://calendar-app.example/lunar/horoscopes/songtu.html");
		ZODIAC_URL_MAP.put(3, "http://calendar-app.example/lunar/horoscopes/cugiai.html");
		ZODIAC_URL_MAP.put(4, "http://calendar-app.example/lunar/horoscopes/sutu.html");
		ZODIAC_URL_MAP.put(5, "http://calendar-app.example/lunar/horoscopes/xunu.html");
		ZODIAC_URL_MAP.put(6, "http://calendar-app.example/lunar/horoscopes/thienbinh.html");
		ZODIAC_URL_MAP.put(7, "http://calendar-app.example/lunar/horoscopes/bocap.html");
		ZODIAC_URL_MAP.put(8, "http://calendar-app.example/lunar/horoscopes/nhanma.html");
		ZODIAC_URL_MAP.put(9, "http://calendar-app.example/lunar/horoscopes/maket.html");
		ZODIAC_URL_MAP.put(10, "http://calendar-app.example/lunar/horoscopes/baobinh.html");
		ZODIAC_URL_MAP.put(11, "http://calendar-app.example/lunar/horoscopes/songngu.html");
	}

	/**
	 * A single thread, so scheduled loads run one after another.
	 */
	private final static ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
	private static ScheduledFuture<?> future;

	FancyCoverFlow coverFlow;
	private WebView mZodiacDetailWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cung_hoang_dao);


		getSupportActionBar().setIcon(R.drawable.app_icon);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		coverFlow = (FancyCoverFlow) findViewById(R.id.fancyCoverFlow);

		coverFlow.setAdapter(new ZodiacCoverFlowAdapter());
		coverFlow.setUnselectedAlpha(0.2f);
		coverFlow.setUnselectedSaturation(0.0f);
		coverFlow.setUnselectedScale(0.5f);
		coverFlow.setSpacing(5);
		coverFlow.setMaxRotation(0);
		coverFlow.setScaleDownGravity(0.2f);
		coverFlow.setActionDistance(Integer.MAX_VALUE);

		/**
		 * Init ZodiacDetail Webview
		 */
		mZodiacDetailWebView = (WebView) findViewById(R.id.collection_zodiac_view);
		mZodiacDetailWebView.getSettings().setJavaScriptEnabled(true);
		// Both callbacks hide the indicator, so it is cleared whether the load succeeds or fails.
		mZodiacDetailWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				JIndicator.hideIndicator();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				JIndicator.hideIndicator();
			}
		});
		mZodiacDetailWebView.getSettings().setDefaultTextEncodingName("utf-8");

		coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


				// Cancelling the earlier task means that, while the user keeps scrolling, only a
				// selection held for 500 ms triggers a load.
				if (future != null) {
					future.cancel(true);
				}

				future = worker.schedule(new Runnable() {
					@Override
					public void run() {

						// Reads the selection when the delay ends rather than using the passed
						// index, so it loads whatever is selected at that moment.
						int idx = coverFlow.getSelectedItemPosition();
						String URL = ZODIAC_URL_MAP.get(idx);

						openURL(CungHoangDaoActivity.this, URL);
					}
				}, 500, TimeUnit.MILLISECONDS);

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}

	public void openURL(final Context context, final String URL) {

		// Posted to the UI thread because the scheduled task calls this method from the worker
		// thread, and the web view and indicator are touched here.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JIndicator.showIndicator(context, getString(R.string.loading));
				mZodiacDetailWebView.loadUrl(URL);
				mZodiacDetailWebView.requestFocus();
			}
		});

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.action_refresh:
				// Reloads the current page; the client callbacks hide the indicator again
				// afterwards.
				mZodiacDetailWebView.reload();
				JIndicator.showIndicator(this, getString(R.string.loading));
				break;
		}

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onDestroy() {
		// A sign load still pending would reach this finished screen's web view.
		if (future != null) {
			future.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Uses the same menu resource as the day detail screen; its refresh item is handled in
		// onMenuItemSelected.
		getSupportMenuInflater().inflate(R.menu.activity_day_detail, menu);
		return true;
	}


}
