/*
 * Receives a picker's resource id and values: day, month, year, or hour, minute.
 */
package com.mivofen.lunarcalendar.dialog;

public interface DateTimePickerListener {
    public void onDateTimeSelected(int resourceId, int... values);
}
