package com.mivofen.lunarcalendar.host;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: stands in for the phone that launches the app. Under Robolectric it does the
 * phone's part (Host), launches CalendarActivity or the activity named by -Dlaunch.activity, fires
 * the alarms the app set, then writes target/screens/Activity.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

	@Test
	public void launch() throws Exception {
		Host.setUp();
		String name = System.getProperty("launch.activity", "controller.CalendarActivity");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName("com.mivofen.lunarcalendar." + name);
		// Robolectric starts it with an intent naming only the class, without the ACTION_MAIN and
		// CATEGORY_LAUNCHER that a home screen sends.
		Activity activity = Robolectric.buildActivity(type).setup().get();
		Host.fireAlarms();
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		View window = activity.getWindow().getDecorView();
		File screens = new File("target/screens");
		screens.mkdirs();
		File png = new File(screens, type.getSimpleName() + ".png");
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + type.getSimpleName() + " (" + png + ")");
		if (activity.getActionBar() != null) {
			System.out.println("title: " + activity.getActionBar().getTitle());
		}
		printTexts(window);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			printTexts(dialog.getWindow().getDecorView());
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
