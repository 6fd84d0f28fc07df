/*
 * Wheel adapter that shows the consecutive integers from minValue to maxValue, one per item, and
 * styles one item specially. getItem records the index it is building, and configureTextView
 * compares that index with currentValue to decide whether to apply red bold text. The setters
 * notify the wheel so it redraws after the range or the current value changes.
 */
package com.mivofen.lunarcalendar.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.utils.FontUtils;
import com.mivofen.lunarcalendar.view.wheel.adapters.AbstractWheelTextAdapter;

public class DateTimePickerAdapter extends AbstractWheelTextAdapter {

	private int maxValue;
	private int minValue;
	private int currentValue;
	private int currentItem;

	public DateTimePickerAdapter(Context context, int min, int max, int current) {
		super(context, R.layout.date_picker_item);

		this.setItemTextResource(R.id.text_item);

		this.minValue = min;
		this.maxValue = max;
		this.currentValue = current;
		setTextSize(14); // Set Text Size
		setTextColor(context.getResources().getColor(R.color.date_picker_text_color));
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive at both ends: min 1 and max 31 give 31 items.
		return maxValue - minValue + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// Index 0 maps to minValue, so with min 1900, index 5 shows "1905".
			int value = minValue + index;
			return Integer.toString(value);
		}
		return null;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Stored because configureTextView has no index parameter. It must be set before
		// configureTextView runs further down.
		currentItem = index;
		View view = null;
		// An index outside 0..count-1 returns a null view.
		if (index >= 0 && index < getItemsCount()) {
			if (convertView == null) {
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.date_picker_item, parent,
						false);
			} else {
				view = convertView;
			}
			TextView textView = (TextView) view.findViewById(R.id.text_item);
			if (textView != null) {
				CharSequence text = getItemText(index);
				if (text == null) {
					text = "";
				}
				textView.setText(text);
				// Runs after the text is set, so the highlight check uses the currentItem written
				// at the top of this method.
				this.configureTextView(textView);
			}
		}
		return view;
	}


	@Override
	protected void configureTextView(TextView view) {
		super.configureTextView(view);
		// This compares an item index with a value. With min 0 the index and the value are the
		// same number.
		if (currentItem == currentValue) {
			view.setTextColor( context.getResources().getColor(R.color.red));
			view.setTypeface(FontUtils.AVENIR_BLACK, Typeface.BOLD);
		}
	}

	public int getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(int current) {
		this.currentValue = current;
		notifyDataChangedEvent();
	}

	/**
	 * Changing the maximum alters the item count, so the wheel gets both the changed and the
	 * invalidated notifications. setCurrentValue only sends the changed one.
	 */
	public void setMaxValue(int max) {
		this.maxValue = max;
		notifyDataChangedEvent();
		notifyDataInvalidatedEvent();
	}
}
