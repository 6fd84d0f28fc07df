package com.mivofen.lunarcalendar.view.wheel;

/**
 * Receives the wheel whose current item changed, with its old and new values.
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
