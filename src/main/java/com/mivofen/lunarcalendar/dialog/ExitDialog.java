/*
 * Modal exit dialog that lets the user cancel, close the host activity, or open a store details
 * page through a view intent. The constructor inflates the layout and registers the dialog as
 * click listener on all six buttons. onClick picks the action by comparing the clicked view with
 * each stored button.
 */
package com.mivofen.lunarcalendar.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.view.JButton;

public class ExitDialog extends Dialog implements View.OnClickListener {

    private Button mCancelButton;
    private Button mExitButton;
    private Button mRateButton;
    private JButton mJmaggramButton1;
    private JButton mJmaggramButton2;
    private JButton mJmaggramButton3;
    private Activity mActivity;

    public ExitDialog(FragmentActivity activity) {
        super(activity, R.style.Indicator);
        setContentView(R.layout.dialog_exit);
        mActivity = activity;
        // Back press and outside touches cannot cancel the dialog, so it closes only through its
        // buttons.
        setCancelable(false);
        setOnCancelListener(null);
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(this);
        mExitButton = (Button) findViewById(R.id.exit_button);
        mExitButton.setOnClickListener(this);
        mRateButton = (Button) findViewById(R.id.rate_button);
        mRateButton.setOnClickListener(this);
        mJmaggramButton1 = (JButton) findViewById(R.id.jmaggram_button_1);
        mJmaggramButton1.setOnClickListener(this);
        mJmaggramButton2 = (JButton) findViewById(R.id.jmaggram_button_2);
        mJmaggramButton2.setOnClickListener(this);
        mJmaggramButton3 = (JButton) findViewById(R.id.jmaggram_button_3);
        mJmaggramButton3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Identity checks work because this listener is attached only to the stored button
        // instances.
        if (v == mCancelButton) {
            dismiss();
        } else if (v == mExitButton) {
            // The dialog is dismissed before its activity is finished.
            dismiss();
            mActivity.finish();
        } else if (v == mRateButton) {
            String appPackageName = "com.mivofen.lunarcalendar";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            // With FLAG_ACTIVITY_NO_HISTORY the opened page is not kept in the back stack once the
            // user leaves it. The dialog itself stays open after the launch.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            mActivity.startActivity(intent);
        } else if (v == mJmaggramButton1 || v == mJmaggramButton2 || v == mJmaggramButton3) {
            String appPackageName = "com.mivofen.jmaggram";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            mActivity.startActivity(intent);
        }
    }
}
