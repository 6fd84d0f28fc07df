/*
 * Runs WheelView under Robolectric with DateTimePickerAdapter items. Each test starts with ten
 * items, indexes 0 to 9, and a listener that appends every change as old>new to changes, so a test
 * asserts the exact sequence of change events through its string form.
 */
package com.mivofen.lunarcalendar.view.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.adapter.DateTimePickerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * WheelView's own rules, with the app's DateTimePickerAdapter: bounds, listener calls, dragging,
 * adapter changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest {

	private Context context;
	private WheelView wheel;
	private final List<String> changes = new ArrayList<String>();
	private final OnWheelChangedListener recorder = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView w, int oldValue, int newValue) {
			changes.add(oldValue + ">" + newValue);
		}
	};

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		wheel = new WheelView(context);
		wheel.setViewAdapter(new DateTimePickerAdapter(context, 1, 10, 0));
		wheel.addChangingListener(recorder);
	}

	@Test
	public void currentItemIsClampedAndListenersHearOldAndNew() {
		// 99 is clamped to the last index 9 and logs 0>9; the repeat is no change and logs
		// nothing; -5 is clamped to 0 and logs 9>0.
		wheel.setCurrentItem(99);
		wheel.setCurrentItem(99);
		wheel.setCurrentItem(-5);
		assertEquals(0, wheel.getCurrentItem());
		// With the recorder removed, the move to 4 is not logged.
		wheel.removeChangingListener(recorder);
		wheel.setCurrentItem(4);
		assertEquals(4, wheel.getCurrentItem());
		assertEquals("[0>9, 9>0]", changes.toString());

		// No items: setCurrentItem is ignored.
		wheel.setViewAdapter(new DateTimePickerAdapter(context, 1, 0, 0));
		wheel.setCurrentItem(3);
		assertEquals(0, wheel.getCurrentItem());
	}

	@Test
	public void draggingMovesOneItemPerItemHeight() {
		// The width is fixed at 300 and the height is left to the wheel; layout then gives the
		// rows the height h read below.
		wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
		int h = wheel.getChildAt(0).getHeight();
		assertTrue(h > 0);
		// Finger up by two rows and a bit, slowly (no fling): two items on, one change each.
		touch(MotionEvent.ACTION_DOWN, 0, 400);
		touch(MotionEvent.ACTION_MOVE, 1000, 400 - h);
		// A quarter row beyond two rows still ends on item 2, not 3.
		touch(MotionEvent.ACTION_MOVE, 2000, 400 - 2 * h - h / 4);
		touch(MotionEvent.ACTION_UP, 3000, 400 - 2 * h - h / 4);
		assertEquals(2, wheel.getCurrentItem());
		assertEquals("[0>1, 1>2]", changes.toString());
		// Down past the first item stops at it.
		touch(MotionEvent.ACTION_DOWN, 4000, 0);
		// From item 2, ten rows down is eight rows past index 0.
		touch(MotionEvent.ACTION_MOVE, 5000, 10 * h);
		touch(MotionEvent.ACTION_UP, 6000, 10 * h);
		assertEquals(0, wheel.getCurrentItem());
	}

	@Test
	public void shrunkAdapterClampsAndRedraws() {
		DateTimePickerAdapter adapter = new DateTimePickerAdapter(context, 1, 31, 30);
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(30);
		changes.clear();
		adapter.setMaxValue(28);
		// Shrinking to 28 values leaves indexes 0 to 27, so current 30 is clamped to 27 with no
		// change event.
		assertEquals(27, wheel.getCurrentItem());
		// Child 2 holds the current item, showing 28; child 3 would hold index 28, which no longer
		// exists, so it is blank.
		TextView middle = (TextView) wheel.getChildAt(2).findViewById(R.id.text_item);
		assertEquals("28", middle.getText().toString());
		TextView below = (TextView) wheel.getChildAt(3).findViewById(R.id.text_item);
		assertEquals("", below.getText().toString());
		assertEquals("[]", changes.toString());
	}

	private void touch(int action, long time, float y) {
		// Down time 0, the given event time and y, x fixed at 150, no meta state; recycle returns
		// the event to the pool after dispatch.
		MotionEvent event = MotionEvent.obtain(0, time, action, 150, y, 0);
		wheel.dispatchTouchEvent(event);
		event.recycle();
	}
}
