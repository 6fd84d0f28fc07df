/*
 * Shows a three-wheel day/month/year picker in a dialog and returns the chosen date to the hosting
 * activity. newInstance stores a resource id in the arguments, and onAttach keeps the activity as
 * the callback. onCreateDialog inflates the layout, wires the views in init and then fills the
 * wheels in setInitData. Each wheel change runs updateDatePickerData, which rebuilds the day wheel
 * for the chosen month and year and refreshes the preview text. OK sends day, month and year with
 * the resource id; Cancel only dismisses.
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

public class DatePickerDialog extends DialogFragment {

    public static final String RESOURCE_ID = "resourceId";

    private WheelView mDayPicker;
    private WheelView mMonthPicker;
    private WheelView mYearPicker;
    private OnWheelChangedListener mListener;
    private TextView mCurrentValue;
    private Button mOkButton;
    private Button mCancelButton;

    private DateTimePickerListener mDateSelectedListener;

    /**
     * Starting date for the wheels; when null, setInitData uses the current date. It is read only
     * while the dialog is being created.
     */
    public Calendar mSelectedDate;
    /**
     * Number of years after the start year that the year wheel offers, used only when mMaxYear is
     * left at 0.
     */
    public int mMaxYearLength = 20;
    /**
     * Inclusive bounds of the year wheel; 0 means unset, and setInitData then derives them from
     * the starting year. Set them before the dialog is created, because the year wheel is built
     * from them at that point.
     */
    public int mMinYear;
    public int mMaxYear;

    private int mResourceId;

    public static DatePickerDialog newInstance(int resourceId) {
        final DatePickerDialog dialog = new DatePickerDialog();
        Bundle extras = new Bundle();
        extras.putInt(RESOURCE_ID, resourceId);
        dialog.setArguments(extras);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the fragment was built through newInstance, so this line
        // needs that factory.
        mResourceId = getArguments().getInt(RESOURCE_ID);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DatePicker);
        View view = getActivity().getLayoutInflater().inflate(R.layout.date_picker_layout, null);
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
        mDateSelectedListener = (DateTimePickerListener) activity;
    }

    private void init(View view) {
        mDayPicker = (WheelView) view.findViewById(R.id.day_picker);
        mMonthPicker = (WheelView) view.findViewById(R.id.month_picker);
        mYearPicker = (WheelView) view.findViewById(R.id.year_picker);
        mCurrentValue = (TextView) view.findViewById(R.id.current_date_value);
        mOkButton = (Button) view.findViewById(R.id.ok_button);
        mCancelButton = (Button) view.findViewById(R.id.cancel_button);
        // One listener is shared by all three wheels, so a change on any of them recomputes the
        // day range.
        mListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDatePickerData();
            }
        };
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Convert wheel indexes back to values: day and month are index + 1, and year is
                // index + mMinYear.
                int day = mDayPicker.getCurrentItem() + 1;
                int month = mMonthPicker.getCurrentItem() + 1;
                int year = mYearPicker.getCurrentItem() + mMinYear;
                mDateSelectedListener.onDateTimeSelected(mResourceId, day, month, year);
                dismiss();
            }
        });
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Set initialize data
     */
    private void setInitData() {
        Calendar calendar = Calendar.getInstance();
        if (mSelectedDate != null) {
            calendar = mSelectedDate;
        }
        int day = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        // Example: starting year Y with both bounds unset gives a range from Y - 1 to Y + 20 with
        // the default length, so the starting year sits at index 1.
        if(mMinYear == 0) {
            mMinYear = year - 1;
        }
        if(mMaxYear == 0) {
            mMaxYear = mMaxYearLength + year;
        }
        // list year
        mYearPicker.setViewAdapter(new DateTimePickerAdapter(getActivity(), mMinYear, mMaxYear, year - mMinYear));
        mYearPicker.setCurrentItem(year - mMinYear);
        // The listener is added after setCurrentItem, so positioning the wheel here does not
        // trigger updateDatePickerData.
        mYearPicker.addChangingListener(mListener);
        //list month
        mMonthPicker.setViewAdapter(new DateTimePickerAdapter(getActivity(), 1, 12, month - 1));
        mMonthPicker.setCurrentItem(month - 1);
        mMonthPicker.addChangingListener(mListener);
        //list day of month
        int maxDay = calendar.getActualMaximum(Calendar.DATE);
        mDayPicker.setViewAdapter(new DateTimePickerAdapter(getActivity(), 1, maxDay, day - 1));
        mDayPicker.setCurrentItem(day - 1);
        mDayPicker.addChangingListener(mListener);
        setCurrentDatePicker(day, month, year);
    }

    /**
     * Update date picker data when changed
     */
    private void updateDatePickerData() {
        // Indexes map back to values as in the OK handler: index 0 means day 1, month 1 and year
        // mMinYear.
        int dd = mDayPicker.getCurrentItem() + 1;
        int mm = mMonthPicker.getCurrentItem() + 1;
        int yy = mYearPicker.getCurrentItem() + mMinYear;
        Calendar c = Calendar.getInstance();
        // start from the first day so the month does not roll over
        c.set(Calendar.DATE, 1);
        c.set(Calendar.MONTH, mm - 1);
        c.set(Calendar.YEAR, yy);
        int maxDay = c.getActualMaximum(Calendar.DATE);
        // Clamps the old day to the new month: day 31 with February in a non-leap year gives
        // maxDay 28, so curDay is 28 at index 27.
        int curDay = Math.min(maxDay, dd);
        // The day adapter is replaced on every change, so its length follows the selected month
        // and year.
        mDayPicker.setViewAdapter(new DateTimePickerAdapter(getActivity(), 1, maxDay, curDay - 1));
        mDayPicker.setCurrentItem(curDay - 1);
        setCurrentValue(mDayPicker, mMonthPicker, mYearPicker);
        setCurrentDatePicker(curDay, mm, yy);
    }

    /**
     * Passes each wheel's current index to its adapter; the casts rely on all three wheels having
     * been given a DateTimePickerAdapter.
     */
    private void setCurrentValue(WheelView day, WheelView month, WheelView year) {
        ((DateTimePickerAdapter) day.getViewAdapter()).setCurrentValue(day.getCurrentItem());
        ((DateTimePickerAdapter) month.getViewAdapter()).setCurrentValue(month.getCurrentItem());
        ((DateTimePickerAdapter) year.getViewAdapter()).setCurrentValue(year.getCurrentItem());
    }

    private void setCurrentDatePicker(int dd, int mm, int yy) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // This Date constructor takes years since 1900 and a zero-based month, hence the offsets;
        // dd 5 and mm 3 format as 05/03 followed by the four-digit year.
        mCurrentValue.setText(sdf.format(new Date(yy - 1900, mm - 1, dd)));
    }
}
