/*
 * Same screen as BiQuyetSinhConActivity, loading this class's own address through getPageUrl.
 */
package com.mivofen.lunarcalendar.collection;

/**
 * Xem ngày giờ tốt: the page of BiQuyetSinhConActivity at its own address.
 */
public class XemNgayGioTotActivity extends BiQuyetSinhConActivity {
	@Override
	protected String getPageUrl() {
		return "http://calendar-app.example/lunar/xem-ngay-gio-tot.html";
	}
}
