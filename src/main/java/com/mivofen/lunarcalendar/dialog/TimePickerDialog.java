/*
 * Shows an hour and minute wheel picker in a dialog and returns the chosen time to the hosting
 * activity. newInstance stores the resource id, and onAttach keeps the activity as the callback.
 * onCreateDialog runs init before setInitData; that order matters because init creates mListener,
 * which setInitData registers on both wheels. Any wheel change refreshes the 12-hour preview text
 * and the adapters' current values. OK sends hour and minute with the resource id; Cancel only
 * dismisses.
 */
package com.mivofen.lunarcalendar.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.adapter.DateTimePickerAdapter;
import com.mivofen.lunarcalendar.view.wheel.OnWheelChangedListener;
import com.mivofen.lunarcalendar.view.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimePickerDialog extends DialogFragment {

    /**
     * Inclusive upper bounds of wheels that start at 0, so each index equals its hour or minute
     * value with no offset.
     */
    public static final int MAX_HOUR = 23;
    public static final int MAX_MINUTE = 59;

    /**
     * Key for the resource id in the arguments Bundle; it differs from the date dialog's key, so
     * this class reads back only what its own newInstance wrote.
     */
    public static final String RESOURCE_ID = "resource id";

    private WheelView mHourPicker;
    private WheelView mMinutePicker;
    private OnWheelChangedListener mListener;
    private TextView mCurrentValue;
    private Button mOkButton;
    private Button mCancelButton;

    private int mResourceId;
    private DateTimePickerListener mSelectedListener;

    public static TimePickerDialog newInstance(int sourceId) {
        final TimePickerDialog dialog = new TimePickerDialog();
        Bundle extras = new Bundle();
        extras.putInt(RESOURCE_ID, sourceId);
        dialog.setArguments(extras);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the fragment was built through newInstance.
        mResourceId = getArguments().getInt(RESOURCE_ID);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DatePicker);
        View view = getActivity().getLayoutInflater().inflate(R.layout.time_picker_layout, null);
        dialog.setContentView(view);
        init(view);
        setInitData();
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement DateTimePickerListener; otherwise this cast throws
        // ClassCastException.
        mSelectedListener = (DateTimePickerListener) activity;
    }

    private void init(View view) {
        mHourPicker = (WheelView) view.findViewById(R.id.hour_picker);
        mMinutePicker = (WheelView) view.findViewById(R.id.minute_picker);
        mCurrentValue = (TextView) view.findViewById(R.id.current_time_value);
        mOkButton = (Button) view.findViewById(R.id.ok_button);
        mCancelButton = (Button) view.findViewById(R.id.cancel_button);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indexes are the values themselves, so hour is sent in 24-hour form, 0 to 23,
                // even though the preview shows 12-hour time.
                int hour = mHourPicker.getCurrentItem();
                int minute = mMinutePicker.getCurrentItem();
                mSelectedListener.onDateTimeSelected(mResourceId, hour, minute);
                dismiss();
            }
        });
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateOnWheelChanged();
            }
        };
    }

    /**
     * Set initialize data
     */
    private void setInitData() {
        // The wheels always start at the current time; there is no field for a preset time.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // hour
        mHourPicker.setViewAdapter(new DateTimePickerAdapter(getActivity(), 0, MAX_HOUR, hour));
        mHourPicker.setCurrentItem(hour);
        // Added after setCurrentItem, so positioning the wheel here does not fire
        // updateOnWheelChanged.
        mHourPicker.addChangingListener(mListener);
        // minutes
        mMinutePicker.setViewAdapter(new DateTimePickerAdapter(getActivity(), 0, MAX_MINUTE, minute));
        mMinutePicker.setCurrentItem(minute);
        mMinutePicker.addChangingListener(mListener);
        //current value
        mCurrentValue.setText(getTimeValue(hour, minute));
        // Marks the starting indexes in both adapters, as updateOnWheelChanged does after each
        // change.
        setCurrentValue(mHourPicker, mMinutePicker);
    }

    /**
     * Update time picker values
     */
    private void updateOnWheelChanged() {
        int hh = mHourPicker.getCurrentItem();
        int mm = mMinutePicker.getCurrentItem();
        // The preview and the adapters' current values are both refreshed, whichever wheel
        // changed.
        mCurrentValue.setText(getTimeValue(hh, mm));
        setCurrentValue(mHourPicker, mMinutePicker);
    }

    private void setCurrentValue(WheelView hour, WheelView minute) {
        ((DateTimePickerAdapter) hour.getViewAdapter()).setCurrentValue(hour.getCurrentItem());
        ((DateTimePickerAdapter) minute.getViewAdapter()).setCurrentValue(minute.getCurrentItem());
    }

    private String getTimeValue(int hh, int mm) {
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        // Only hour and minute matter to the h:mm a pattern, so the zero date fields have no
        // effect. Example: hh 13, mm 5 gives 1:05 with the locale's PM marker, and hh 0 shows as
        // 12.
        return sdf.format(new Date(0, 0, 0, hh, mm));
    }

}
