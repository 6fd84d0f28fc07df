/*
 * Reuses DetailDayActivity's web-page screen but replaces whatever address it is given with
 * getPageUrl(), so each subclass changes only the page by overriding that method.
 */
package com.mivofen.lunarcalendar.collection;

import com.mivofen.lunarcalendar.controller.DetailDayActivity;

/**
 * Bí quyết sinh con: a web page shown as DetailDayActivity shows a day's page (loading indicator,
 * home and refresh), at this page's address instead of the day's. The other three pages of the
 * collection menu extend it and give only their page address.
 */
public class BiQuyetSinhConActivity extends DetailDayActivity {
	private static final String URL = "http://calendar-app.example/lunar/bi-quyet-sinh-con.html";

	@Override
	public void initWithURL(String url) {
		// The incoming url is ignored; getPageUrl, possibly overridden, decides the page.
		super.initWithURL(getPageUrl());
	}

	protected String getPageUrl() {
		return URL;
	}
}
