package com.mivofen.lunarcalendar.collection;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.view.JIndicator;

/**
 * Bí quyết sinh con: a web page shown in the day detail layout, with the loading indicator and a refresh
 * menu. The other three pages of the collection menu extend it and give only their page address.
 */
public class BiQuyetSinhConActivity extends SherlockActivity {
	private static final String URL = "http://calendar-app.example/lunar/bi-quyet-sinh-con.html";
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_day);

		getSupportActionBar().setIcon(R.drawable.app_icon);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mWebView = (WebView) findViewById(R.id.detail_day_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.setWebViewClient(new WebViewClient() {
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

		JIndicator.showIndicator(this, getString(R.string.loading));
		mWebView.loadUrl(getPageUrl());
	}

	protected String getPageUrl() {
		return URL;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.action_refresh:
				mWebView.reload();
				JIndicator.showIndicator(this, getString(R.string.loading));
				break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_day_detail, menu);
		return true;
	}
}
