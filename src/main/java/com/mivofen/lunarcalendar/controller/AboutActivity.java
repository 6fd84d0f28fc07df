/*
 * Shows the app version and two text links, each of which opens a mail chooser. init binds the
 * views, makes this activity their click listener and then fills in the version label. onClick
 * routes by view id to sendFeedback or sendErrorReport, which differ only in subject, body and
 * request code.
 */
package com.mivofen.lunarcalendar.controller;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.mivofen.lunarcalendar.R;

public class AboutActivity extends SherlockActivity implements
		View.OnClickListener {
	/**
	 * Request codes that tag the two chooser launches so their results can be told apart.
	 */
	private final static int FEEDBACK_REQUEST = 111;
	private final static int ERROR_REQUEST = 112;
	private TextView mSendFeedTextView;
	private TextView mReportTextView;
	private TextView mAboutMivoFenTextView;
	private TextView mVersionTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		init();
	}

	private void init() {
		getSupportActionBar().setIcon(R.drawable.app_icon);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mSendFeedTextView = (TextView) findViewById(R.id.txt_send_feed);
		mAboutMivoFenTextView = (TextView) findViewById(R.id.txt_jmob_studio);
		mAboutMivoFenTextView.setText(R.string.about_mivofen);
		mReportTextView = (TextView) findViewById(R.id.txt_report);
		mVersionTextView = (TextView) findViewById(R.id.version_text);
		mReportTextView.setOnClickListener(this);
		mSendFeedTextView.setOnClickListener(this);
		
		updateAppVersion();
	}
	
	private void updateAppVersion(){
		// Any failure is printed and leaves the version label as the layout set it.
		try {
			PackageInfo pInfo = 
				    getApplicationContext().getPackageManager()
				    .getPackageInfo(getPackageName(), 0);
				String version = pInfo.versionName;
				// The label text is the R.string.version prefix joined directly to versionName,
				// with no separator added.
				mVersionTextView.setText(getString(R.string.version) + version);
		} catch(Exception e) {
		    e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_send_feed:
			sendFeedback();
			break;
		case R.id.txt_report:
			sendErrorReport();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			finish();
			break;

		}
		// Home closes the screen, and the item is still passed on to the superclass.
		return super.onMenuItemSelected(featureId, item);
	}

	private void sendFeedback() {
		Intent mailIntent = new Intent();
		mailIntent.setAction(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that accept email messages. The body
		// string is HTML, converted to styled text by Html.fromHtml.
		mailIntent.setType("message/rfc822");
		mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
		mailIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.send_feedback_subject));
		mailIntent.putExtra(Intent.EXTRA_TEXT,
				Html.fromHtml(getString(R.string.send_feedback_content)));
		startActivityForResult(
				Intent.createChooser(mailIntent, getString(R.string.send_mail)),
				FEEDBACK_REQUEST);
	}

	private void sendErrorReport() {
		Intent mailIntent = new Intent();
		mailIntent.setAction(Intent.ACTION_SEND);
		mailIntent.setType("message/rfc822");
		mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
		mailIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.send_error_subject));
		mailIntent.putExtra(Intent.EXTRA_TEXT,
				Html.fromHtml(getString(R.string.send_error_content)));
		startActivityForResult(
				Intent.createChooser(mailIntent, getString(R.string.send_mail)),
				ERROR_REQUEST);
	}
}
