/*
 * Menu of feature screens: onCollectionClick maps the id of the tapped view to an activity to
 * start. Several ids (the text, image and button of one tile) lead to the same screen. One id
 * opens a store page through ACTION_VIEW, and any id without a case shows a warning indicator.
 */
package com.mivofen.lunarcalendar.controller;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.collection.BiQuyetSinhConActivity;
import com.mivofen.lunarcalendar.collection.CungHoangDaoActivity;
import com.mivofen.lunarcalendar.collection.GioXuatHanhTotActivity;
import com.mivofen.lunarcalendar.collection.TuViTongHopActivity;
import com.mivofen.lunarcalendar.collection.VanKhanTongHopActivity;
import com.mivofen.lunarcalendar.collection.WeatherForecastActivity;
import com.mivofen.lunarcalendar.collection.XemNgayGioTotActivity;
import com.mivofen.lunarcalendar.collection.XemSaoCoiHanActivity;
import com.mivofen.lunarcalendar.collection.XemTuoiKetHonActivity;
import com.mivofen.lunarcalendar.view.JIndicator;

public class CollectionActivity extends SherlockActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);

		init();
	}

	/**
	 * Shows the app icon and an up arrow; onMenuItemSelected handles the up arrow by finishing the
	 * activity.
	 */
	public void init() {
		getSupportActionBar().setIcon(R.drawable.app_icon);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			finish();
			break;

		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Public with a single View argument, the form Android requires for a handler named in a
	 * layout's onClick attribute.
	 */
	public void onCollectionClick(View v) {

		switch (v.getId()) {
		case R.id.cung_hoang_dao:
		case R.id.imageViewHoangDao:
		case R.id.btnHoangDao:
			Intent hoangDao = new Intent(this, CungHoangDaoActivity.class);
			startActivity(hoangDao);
			break;
		case R.id.bi_quyet_sinh_con:
			Intent biQuyetSinhCon = new Intent(this,
					BiQuyetSinhConActivity.class);
			startActivity(biQuyetSinhCon);
			break;
		case R.id.xem_ngay_gio_tot: {
			Intent xemngaygiotot = new Intent(this,
					XemNgayGioTotActivity.class);
			startActivity(xemngaygiotot);
			break;
		}
		case R.id.ung_dung_mien_phi: {
			// ACTION_VIEW with a web URI lets the system choose an app that can open it.
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Apps")));
			break;
		}
		case R.id.gio_xuat_hanh: {
			Intent gioXuatHanh = new Intent(this,
					GioXuatHanhTotActivity.class);
			startActivity(gioXuatHanh);
			break;
		}
		case R.id.xem_sao_coi_han: {
			Intent xemSaoCoiHan = new Intent(this,
					XemSaoCoiHanActivity.class);
			startActivity(xemSaoCoiHan);
			break;
		}
		case R.id.xem_tuoi_ket_hon: {
			Intent xemTuoiKetHon = new Intent(this,
					XemTuoiKetHonActivity.class);
			startActivity(xemTuoiKetHon);
			break;
		}
		case R.id.van_khan_tong_hop: {
			Intent vankhantonghop = new Intent(this,
					VanKhanTongHopActivity.class);
			startActivity(vankhantonghop);
			break;
		}
		case R.id.du_bao_thoi_tiet:
		case R.id.imageViewDuBaoThoiTIet:
		case R.id.btnDuBaoThoiTiet:
			Intent weatherForecast = new Intent(this,
					WeatherForecastActivity.class);
			startActivity(weatherForecast);
			break;
		case R.id.tu_vi_tong_hop: {
			Intent tuVi = new Intent(this, TuViTongHopActivity.class);
			startActivity(tuVi);
			break;
		}

		default:
			// Any id not matched above ends here and shows the under-construction message with the
			// warning icon.
			JIndicator
					.showIndicator(
							this,
							getString(R.string.under_construction),
							BitmapFactory.decodeResource(getResources(),
									R.drawable.ic_warning),
							3);
			break;
			
		}
	}

}
