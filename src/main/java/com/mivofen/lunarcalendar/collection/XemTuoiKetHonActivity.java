/*
 * Same screen as BiQuyetSinhConActivity; getPageUrl below supplies the only difference, the
 * address.
 */
package com.mivofen.lunarcalendar.collection;

/**
 * Xem tuổi kết hôn: the page of BiQuyetSinhConActivity at its own address.
 */
public class XemTuoiKetHonActivity extends BiQuyetSinhConActivity {
	@Override
	protected String getPageUrl() {
		return "http://calendar-app.example/lunar/xem-tuoi-ket-hon.html";
	}
}
