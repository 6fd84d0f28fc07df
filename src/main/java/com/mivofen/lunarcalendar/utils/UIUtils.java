/*
 * Static helpers that read the application's current display metrics on each call.
 */
package com.mivofen.lunarcalendar.utils;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.mivofen.lunarcalendar.App;

/**
 * Screen sizes and unit conversion from the display metrics.
 */
public class UIUtils {

	private static DisplayMetrics metrics() {
		return App.getContext().getResources().getDisplayMetrics();
	}

	public static float dp2px(float dp) {
		// At density 3.0, 10 dp gives 30 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics());
	}

	public static int screenWidth() {
		return metrics().widthPixels;
	}

	public static int screenHeight() {
		return metrics().heightPixels;
	}
}
