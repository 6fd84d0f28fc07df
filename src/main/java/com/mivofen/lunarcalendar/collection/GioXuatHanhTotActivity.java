/*
 * Same screen as BiQuyetSinhConActivity; only the address handed to its initWithURL differs.
 */
package com.mivofen.lunarcalendar.collection;

/**
 * Giờ xuất hành tốt: the page of BiQuyetSinhConActivity at its own address.
 */
public class GioXuatHanhTotActivity extends BiQuyetSinhConActivity {
	@Override
	protected String getPageUrl() {
		return "http://calendar-app.example/lunar/gio-xuat-hanh.html";
	}
}
