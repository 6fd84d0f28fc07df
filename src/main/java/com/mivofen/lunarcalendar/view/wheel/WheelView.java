/*
 * Renders a fixed window of adapter rows around a current index and turns vertical motion into
 * index changes. Finger moves and scroller ticks both feed pixel deltas into moveItems, which adds
 * them to scrollOffset. Each time the offset passes half a row, moveItems steps the index,
 * rebuilds the rows and takes a full row back off the offset, so the picture stays continuous.
 * dispatchDraw shifts the drawing by scrollOffset, and every release ends in a scroller run that
 * brings the offset back to zero. The row height is known only after layout, so motion before the
 * first layout is dropped.
 */
package com.mivofen.lunarcalendar.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.mivofen.lunarcalendar.view.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel: shows the adapter's items around the current one, which sits in the middle row.
 * Dragging moves one item per item height, a fling keeps going and slows down, and the wheel
 * then snaps to the nearest item. Changing listeners hear every change of the current item.
 */
public class WheelView extends LinearLayout {

	/** Rows shown; the current item is the middle one. */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Milliseconds the scroller takes to bring a leftover offset back to zero, after a slow
	 * release or after a fling that stopped between rows.
	 */
	private static final int SNAP_DURATION = 200;

	private WheelViewAdapter viewAdapter;
	/**
	 * Index of the middle row's item; setCurrentItem and onDataChanged keep it within 0..count-1,
	 * and onDataChanged sets it to 0 when there are no items.
	 */
	private int currentItem;
	/**
	 * Called after every index change, including each step of a drag or fling; changeCurrentItem
	 * iterates a copy, so a listener may add or remove listeners inside its callback.
	 */
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	/** Height of one row, kept from the last layout so a rebuild in mid-drag doesn't lose it. */
	private int itemHeight;
	/** Pixels the rows are drawn off their places, within half a row. */
	private int scrollOffset;
	/**
	 * Y already applied to the rows; advancing it by the truncated dy instead of setting it to
	 * getY keeps the fraction, e.g. last 10.0 and event 12.7 give dy 2 and last 12.0, and the 0.7
	 * counts next time.
	 */
	private float lastTouchY;
	/**
	 * Scroller position already passed to moveItems; every fling or snap starts its scroller at 0,
	 * so this is reset to 0 whenever one starts.
	 */
	private int lastScrollerY;
	private VelocityTracker velocityTracker;
	private Scroller scroller;
	/**
	 * Release speed, in pixels per second, above which the wheel flings instead of snapping.
	 */
	private int minFlingVelocity;

	/**
	 * Both callbacks clamp the index and rebuild the rows without telling the changing listeners.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onDataChanged();
		}

		@Override
		public void onInvalidated() {
			onDataChanged();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The centred vertical layout places the rows in the middle when the wheel is taller than
		// they are.
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	/**
	 * Shows the adapter's items and follows its changes; the current item is kept, clamped into range.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			// Unregistering first keeps the old adapter from calling back into this wheel after a
			// swap.
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Also runs for a null adapter, which leaves no rows and resets the index to 0.
		onDataChanged();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to the item at index, clamped to the adapter's range; ignored while there are no items.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// With 12 items, 15 becomes 11 and -3 becomes 0.
		index = Math.max(0, Math.min(index, count - 1));
		// An unchanged index after clamping causes no rebuild and no listener call.
		if (index != currentItem) {
			changeCurrentItem(index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void changeCurrentItem(int index) {
		int old = currentItem;
		currentItem = index;
		// Rows are rebuilt before the listeners run, so a listener that reads the wheel sees the
		// new rows.
		rebuildItems();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	/**
	 * The adapter's owner changed its data: clamp the current item without telling the listeners.
	 */
	private void onDataChanged() {
		// With no items this gives 0: min(currentItem, -1) is -1, and max lifts it to 0.
		currentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
		rebuildItems();
	}

	/**
	 * Fills the rows with the items around the current one; rows outside the range are empty items.
	 */
	private void rebuildItems() {
		// Every rebuild throws all rows away; null is passed as convertView, so the adapter never
		// gets a view to reuse.
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			// For index 2 and 5 rows this asks for items 0..4; for index 0 the first two rows ask
			// for -2 and -1 and get empty items.
			int index = currentItem - VISIBLE_ITEMS / 2 + i;
			View item = null;
			if (index >= 0 && index < count) {
				item = viewAdapter.getItem(index, null, this);
			}
			if (item == null) {
				item = viewAdapter.getEmptyItem(null, this);
			}
			// A null empty item is skipped, leaving fewer rows.
			if (item != null) {
				addView(item);
			}
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Rows keep their own heights; a wheel of another height shows them centred.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The unspecified height gives the rows' natural total height; resolveSize then takes an
		// exact parent height as it is and caps an at-most one.
		setMeasuredDimension(getMeasuredWidth(), resolveSize(getMeasuredHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (getChildCount() > 0) {
			// Only the middle child's height is used as the step size for drags and flings.
			itemHeight = getChildAt(getChildCount() / 2).getHeight();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		// The offset is applied only when drawing; the children keep their laid-out places, so a
		// moving wheel needs no new layout.
		canvas.translate(0, scrollOffset);
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Every touch goes to the wheel itself, so the rows never receive touches.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			// Returning false here on a down event means the rest of that gesture doesn't reach
			// this wheel.
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops a running fling or snap, and the finger takes over from the
			// current offset.
			scroller.forceFinished(true);
			lastTouchY = event.getY();
			if (getParent() != null) {
				// Keeps scrolling parents from taking the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getY() - lastTouchY);
			lastTouchY += dy;
			moveItems(dy);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Pixels per second; a positive value means the finger moved down.
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			lastScrollerY = 0;
			// A cancel never flings; it only snaps back.
			if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFlingVelocity) {
				// The bounds are so wide that only friction stops the fling; the wheel's ends are
				// kept in moveItems, which stops the scroller there.
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			} else {
				// Runs from 0 to -scrollOffset, so the deltas sum to exactly minus the offset,
				// e.g. an offset of 17 receives -17 in all and ends at 0.
				scroller.startScroll(0, 0, 0, -scrollOffset, SNAP_DURATION);
			}
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (!scroller.computeScrollOffset()) {
			return;
		}
		int y = scroller.getCurrY();
		// moveItems works on deltas, so only the distance since the last tick is passed.
		moveItems(y - lastScrollerY);
		lastScrollerY = y;
		if (scroller.isFinished() && scrollOffset != 0) {
			// The fling stopped between two items: snap to the nearer one.
			lastScrollerY = 0;
			scroller.startScroll(0, 0, 0, -scrollOffset, SNAP_DURATION);
		}
		// Asking for another draw keeps computeScroll being called until the scroller is done.
		invalidate();
	}

	/**
	 * Moves the rows by dy pixels; each half row crossed makes the next or previous item current.
	 */
	private void moveItems(int dy) {
		// Before the first layout the row height is 0, which would make every move step through
		// items, so motion is dropped.
		if (itemHeight == 0) {
			return;
		}
		scrollOffset += dy;
		// With rows 40 high, an offset of 25 passes 20, becomes -15 and the index drops by one:
		// dragging down brings earlier items into the middle.
		while (scrollOffset > itemHeight / 2 && currentItem > 0) {
			scrollOffset -= itemHeight;
			changeCurrentItem(currentItem - 1);
		}
		// Dragging up works the other way: below minus half a row the index rises and a row is
		// added back to the offset.
		while (scrollOffset < -itemHeight / 2 && currentItem < getItemsCount() - 1) {
			scrollOffset += itemHeight;
			changeCurrentItem(currentItem + 1);
		}
		// At either end the end item stays in the middle.
		if (scrollOffset > 0 && currentItem == 0
				|| scrollOffset < 0 && currentItem >= getItemsCount() - 1) {
			scrollOffset = 0;
			// Stopping the scroller at an end halts a fling there; computeScroll then finds the
			// offset at 0 and starts no snap.
			scroller.forceFinished(true);
		}
		invalidate();
	}
}
