/*
 * Supplies twelve text tiles for a Gallery-based cover flow. The position indexes the sign names
 * and is also the id, and each tile is a square TextView sized in dp with a rounded background
 * whose hue is derived from the position. A recycled tile keeps its size and text style, while its
 * background and text are reset on every call.
 */
package com.mivofen.lunarcalendar.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

/**
 * The 12 zodiac signs for the cover flow, in the order of CungHoangDaoActivity.ZODIAC_URL_MAP.
 * Each item is the sign's name on a rounded tile of its own colour.
 */
public class ZodiacCoverFlowAdapter extends BaseAdapter {
	private static final String[] SIGNS = { "Bạch Dương", "Kim Ngưu", "Song Tử", "Cự Giải",
			"Sư Tử", "Xử Nữ", "Thiên Bình", "Bọ Cạp", "Nhân Mã", "Ma Kết", "Bảo Bình", "Song Ngư" };

	@Override
	public int getCount() {
		return SIGNS.length;
	}

	@Override
	public String getItem(int position) {
		return SIGNS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tile = (TextView) convertView;
		if (tile == null) {
			// The tile is 110 dp converted to pixels, so at density 2.0 it is 220 px square.
			float density = parent.getResources().getDisplayMetrics().density;
			tile = new TextView(parent.getContext());
			// Gallery casts its children's layout params to Gallery.LayoutParams.
			tile.setLayoutParams(new Gallery.LayoutParams((int) (110 * density), (int) (110 * density)));
			tile.setGravity(Gravity.CENTER);
			tile.setTextColor(Color.WHITE);
			tile.setTextSize(18);
		}
		// A new drawable each call lets a recycled tile take this position's colour; position 4
		// gets hue 120 and position 11 gets 330, so no two of the twelve share a hue.
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(12 * parent.getResources().getDisplayMetrics().density);
		// Hues spread round the colour wheel, 30 degrees apart.
		background.setColor(Color.HSVToColor(new float[] { position * 30, 0.6f, 0.8f }));
		tile.setBackgroundDrawable(background);
		tile.setText(SIGNS[position]);
		return tile;
	}
}
