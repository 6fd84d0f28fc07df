/*
 * Shows a web page about one day in a WebView. onCreate takes the day, month and year from the
 * launching intent, falling back to today, and formats them into the page address as a four-digit
 * year followed by a two-digit month and day. A loading indicator is shown when a load starts or
 * the refresh action is pressed. The WebViewClient hides it when the page finishes or fails.
 */
package com.mivofen.lunarcalendar.controller;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.view.JIndicator;

import java.util.Calendar;

public class DetailDayActivity extends SherlockFragmentActivity {

	private Calendar mCalendar;
	private WebView mDetailDayWebView;
	private static final String DETAIL_DAY_URL = "http://lunar-calendar.example/lunar/xemngay/%04d%02d%02d.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_day);
		mCalendar = Calendar.getInstance();
		Intent intent = getIntent();

		int day = intent.getIntExtra("day", mCalendar.get(Calendar.DAY_OF_MONTH));
		// The month is treated as zero-based, like Calendar.MONTH, and incremented for the
		// address. For example, day 5, month 2, year 2024 gives 20240305.
		int month = intent.getIntExtra("month", mCalendar.get(Calendar.MONTH));
		int year = intent.getIntExtra("year", mCalendar.get(Calendar.YEAR));
		String url = String.format(DETAIL_DAY_URL, year, month + 1, day);

		initWithURL(url);
	}

	public void initWithURL(String url) {
		getSupportActionBar().setIcon(R.drawable.app_icon);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mDetailDayWebView = (WebView) findViewById(R.id.detail_day_webview);
		// JavaScript is enabled before any load, so pages that rely on it render.
		mDetailDayWebView.getSettings().setJavaScriptEnabled(true);
		mDetailDayWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				JIndicator.hideIndicator();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				JIndicator.hideIndicator();
			}
		});

		mDetailDayWebView.getSettings().setDefaultTextEncodingName("utf-8");
		openURL(url);
	}

	public void openURL(String url) {
		// The indicator is shown before loadUrl, so it is already up when onPageFinished or
		// onReceivedError hides it.
		JIndicator.showIndicator(this, "Đang tải...", null, 30);
		mDetailDayWebView.loadUrl(url);
		mDetailDayWebView.requestFocus();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int id = item.getItemId();
		switch(id){
			case android.R.id.home:
				finish();
				break;
			case R.id.action_refresh:
				// Refresh reloads the current page and reshows the indicator, which the same
				// client callbacks hide again.
				mDetailDayWebView.reload();
				JIndicator.showIndicator(this, "Đang tải...", null, 30);
				break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_day_detail, menu);
		return true;
	}

}
