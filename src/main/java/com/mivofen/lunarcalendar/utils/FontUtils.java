/*
 * Loads the three app typefaces once into static fields and overwrites a static field of Typeface
 * through reflection, so that views using that default draw with the asset font. If the reflection
 * fails, for example on an unknown field name, the stack trace is printed and the default stays
 * unchanged.
 */
package com.mivofen.lunarcalendar.utils;

import android.content.Context;
import android.graphics.Typeface;


import java.lang.reflect.Field;

/**
 * The app's typefaces, loaded from assets/fonts, and the replacement of the system default ones.
 */
public class FontUtils {
	public static Typeface FUTURA;
	public static Typeface AVENIR_BLACK;
	public static Typeface AVENIR_ROMAN;

	/**
	 * Replaces the static Typeface field named staticTypefaceFieldName (DEFAULT, SANS_SERIF, ...)
	 * with the font at fontAssetName, and loads the app's own typefaces on the first call.
	 */
	public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
		// FUTURA stands for all three, since they are loaded together on the first call and reused
		// after.
		if (FUTURA == null) {
			FUTURA = Typeface.createFromAsset(context.getAssets(), "fonts/Futura.ttf");
			AVENIR_BLACK = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirBlack.ttf");
			AVENIR_ROMAN = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirRoman.ttf");
		}
		Typeface font = Typeface.createFromAsset(context.getAssets(), fontAssetName);
		try {
			Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			field.setAccessible(true);
			// The target is null because the field is static.
			field.set(null, font);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
