/*
 * An ImageButton that dims its image while pressed or selected. Each constructor clears the
 * padding after super has applied any attributes.
 */
package com.mivofen.lunarcalendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class JButton extends ImageButton {

	public JButton(Context context) {
		super(context);
		setPadding(0, 0, 0, 0);
	}

	public JButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPadding(0, 0, 0, 0);
	}

	public JButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setPadding(0, 0, 0, 0);
	}

	@Override
	protected void drawableStateChanged() {
		// setAlpha(int) sets the image alpha on a 0–255 scale, so 100 shows the image at about 39%
		// opacity and 255 restores it fully; super runs afterwards so the drawable state still
		// updates.
		if (isPressed() || isSelected()) {
			this.setAlpha(100);
		} else {
			setAlpha(255);
		}
		super.drawableStateChanged();
	}
}
