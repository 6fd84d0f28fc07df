/*
 * Declares what a wheel needs from its data: the item count, a view per index or an empty filler
 * view, each given a cached view, and data-change observers.
 */
package com.mivofen.lunarcalendar.view.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    public View getItem(int index, View cachedView, ViewGroup parent);
    
    public int getItemsCount();
    
    public View getEmptyItem(View cachedView, ViewGroup parent);
    
    public void registerDataSetObserver(DataSetObserver observer);

	public void unregisterDataSetObserver(DataSetObserver observer);
}
