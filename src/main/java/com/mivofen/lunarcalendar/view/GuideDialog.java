/*
 * Shows a guide layout in a dialog with the Indicator style. The layout is set in the constructor,
 * so onCreate can find the button that dismisses the dialog.
 */
package com.mivofen.lunarcalendar.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.mivofen.lunarcalendar.R;

public class GuideDialog extends Dialog {

	public GuideDialog(Context context) {
		super(context, R.style.Indicator);

		setContentView(R.layout.dialog_guide);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		findViewById(R.id.i_got_it_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}

		});

	}

}
