/*
 * Shows one modal progress dialog at a time, tracked in a static field. Each showIndicator call
 * first hides the current one, then builds a new dialog and shows it on the Activity's UI thread.
 * With no icon, a java.util.Timer turns the image view step by step; with an icon, the bitmap is
 * shown still. An optional delay makes the same timer call hideIndicator, which cancels the timer
 * and dismisses the dialog. The context passed in is cast to Activity for every hop to the UI
 * thread.
 */
package com.mivofen.lunarcalendar.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class JIndicator extends Dialog {

	public static final int LOW = 100;
	public static final int NORMAL = 50;
	public static final int FAST = 10;

	private int mCounter;
	private Timer mTimer;
	private Context mContext;
	private String mMessage;
	private Bitmap mIcon;
	private ImageView mImageView;
	private TextView mTextView;

	private int mHideAfter;

	/**
	 * Last indicator created by showIndicator, and the one hideIndicator acts on. It stays set
	 * after dismissal, so hideIndicator keeps targeting it until the next show replaces it.
	 */
	private static JIndicator sIndicator = null;

	private JIndicator(Context context, String message, Bitmap icon, int hideAfter) {
		super(context, R.style.Indicator);

		mContext = context;
		mMessage = message;
		mIcon = icon;
		mHideAfter = hideAfter;

		// Neither the back key nor a touch outside closes it; in this class only hideIndicator
		// dismisses it, whether called directly or by the hideAfter timer.
		setCancelable(false);
		setOnCancelListener(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indicator);

		mImageView = (ImageView) findViewById(R.id.imageView);
		mTextView = (TextView) findViewById(R.id.textView);

		if (StringUtils.isEmpty(mMessage)) {
			mTextView.setVisibility(View.GONE);
		} else {
			mTextView.setText(mMessage);
		}

		if (mIcon == null) {
			mTimer = new Timer();
			// Ticks every 10 ms from the start and adds 2 degrees per tick, wrapping at 360. One
			// full turn therefore takes 180 ticks, nominally 1.8 s.
			mTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {

					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Start and end angles are equal and the duration is 0, so each tick
							// snaps the image to the current angle around its own centre instead
							// of animating.
							Animation anim = new RotateAnimation(mCounter * 1.0f, mCounter * 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
							anim.setDuration(0);
							mImageView.setAnimation(anim);
							anim.start();
						}
					});

					mCounter = mCounter + 2;

					if (mCounter >= 360) {
						mCounter = 0;
					}
				}
			}, 0, 10);
		} else {
			mImageView.setImageBitmap(mIcon);
		}

		// The delay is in milliseconds, e.g. hideAfter 3 gives 3000 ms. It runs on the spinning
		// timer when there is one, so hideIndicator's cancel stops both.
		if (mHideAfter > 0) {
			if (mTimer == null) {
				mTimer = new Timer();
			}
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					JIndicator.hideIndicator();
				}
			}, mHideAfter * 1000);
		}

	}

	public static void showIndicator(Context context) {
		// Hiding first keeps at most one of these indicators on screen. Dismissal and show both go
		// through runOnUiThread in that order, so the old dialog is dismissed before the new one
		// appears.
		hideIndicator();
		final JIndicator indicator = sIndicator = new JIndicator(context, null, null, 0);
		indicator.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				indicator.show();
			}
		});
	}

	public static void showIndicator(Context context, String message) {
		hideIndicator();
		final JIndicator indicator = sIndicator = new JIndicator(context, message, null, 0);
		indicator.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				indicator.show();
			}
		});
	}

	public static void showIndicator(Context context, String message, Bitmap icon, int hideAfter) {
		hideIndicator();
		final JIndicator indicator = sIndicator = new JIndicator(context, message, icon, hideAfter);
		indicator.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				indicator.show();
			}
		});
	}

	/**
	 * Stops the timer and dismisses on the UI thread the indicator shown at the time of the call;
	 * does nothing if no indicator was ever shown.
	 */
	public static void hideIndicator() {
		final JIndicator indicator = sIndicator;
		if (indicator != null) {
			indicator.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					if (indicator.mTimer != null) {
						indicator.mTimer.cancel();
					}
					indicator.dismiss();
				}
			});
		}
	}

	public void runOnUIThread(Runnable action) {
		Activity activity = (Activity) mContext;
		// If the Activity is already finishing, the action is dropped silently, so a show or hide
		// requested then never happens.
		if (activity != null && !activity.isFinishing()) {
			activity.runOnUiThread(action);
		}
	}

}
