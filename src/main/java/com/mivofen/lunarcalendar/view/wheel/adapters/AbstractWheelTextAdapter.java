/*
 * Builds wheel rows as text views and keeps the observer list through which a wheel learns of data
 * changes. getItem and getEmptyItem take one path: reuse the view passed in or make a new one,
 * find its text view, set the text and apply the adapter's color and size. Subclasses supply the
 * item count and getItemText, and call the notify methods when their data changes.
 */
package com.mivofen.lunarcalendar.view.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter whose items are text: each item is the item layout with its text view filled
 * from getItemText, or a plain TextView when the item layout is 0 or -1.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** Item layout value meaning "a plain TextView". */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;

	protected Context context;
	protected LayoutInflater inflater;

	protected int itemResourceId;
	protected int itemTextResourceId;

	/**
	 * Color and size are applied to every row each time it is built, so a change shows on the
	 * wheel's next rebuild.
	 */
	private int textColor = Color.BLACK;
	/**
	 * Passed to TextView.setTextSize, which reads the value as scaled pixels.
	 */
	private int textSize = 18;

	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	/**
	 * @param itemResource the item layout, 0 or -1 for a plain TextView
	 */
	protected AbstractWheelTextAdapter(Context context, int itemResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Sets the id of the text view inside the item layout; 0 means the item itself is the text view.
	 */
	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/** Text size in sp. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * Gives an item's text view the adapter's color and size.
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setTextSize(textSize);
	}

	/**
	 * @return the text of the item at index, null when there is none
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index outside the items gives null, and WheelView then asks for an empty item in its
		// place.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = convertView != null ? convertView : newItemView(parent);
		TextView textView = findTextView(view);
		if (textView != null) {
			CharSequence text = getItemText(index);
			// Null text becomes empty, so a reused view never keeps an earlier item's text.
			textView.setText(text == null ? "" : text);
			configureTextView(textView);
		}
		return view;
	}

	/**
	 * An item with no text, of the same layout, for the rows before the first and after the last item.
	 */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : newItemView(parent);
		TextView textView = findTextView(view);
		if (textView != null) {
			textView.setText("");
			configureTextView(textView);
		}
		return view;
	}

	private View newItemView(ViewGroup parent) {
		// Both 0 and -1 give a TextView built in code; any other value is inflated with the parent
		// for its layout params but not attached, since the wheel adds the row itself.
		if (itemResourceId == 0 || itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
			return new TextView(context);
		}
		return inflater.inflate(itemResourceId, parent, false);
	}

	private TextView findTextView(View view) {
		if (itemTextResourceId == 0) {
			// With no text id only a view that is itself a TextView gets text; any other row is
			// left as inflated.
			return view instanceof TextView ? (TextView) view : null;
		}
		// findViewById gives null when the id is absent, and the caller then leaves the text
		// unset.
		return (TextView) view.findViewById(itemTextResourceId);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	/**
	 * Tells the observers that the items changed.
	 */
	protected void notifyDataChangedEvent() {
		// A copy is iterated, so an observer may unregister itself while it is being notified.
		for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
			observer.onChanged();
		}
	}

	/**
	 * Tells the observers that the items are no longer valid.
	 */
	protected void notifyDataInvalidatedEvent() {
		for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
			observer.onInvalidated();
		}
	}
}
