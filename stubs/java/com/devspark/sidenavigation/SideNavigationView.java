/*
 * Builds a side menu from a menu resource. setMenuItems parses each item's android:id, icon and
 * title into mItems, ItemAdapter shows them as rows, and a tap on a row reports the id to the
 * callback and hides the menu. setMode inflates the layout again through load; this replaces the
 * views and their listeners but keeps mItems and the callback. toggleMenu switches visibility with
 * slide and fade animations.
 */
package com.devspark.sidenavigation;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SideNavigation library (com.devspark.sidenavigation), written from its callers:
 * a side menu listing the items of a menu resource (icon and title), placed on the left or right,
 * shown and hidden by toggleMenu. A tap on a row reports the item id to the callback and hides the
 * menu; a tap outside the menu hides it. Its views come from its own layouts (see R in this
 * package).
 */
public class SideNavigationView extends LinearLayout {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	/** The side the menu list is placed on. */
	public enum Mode {
		LEFT, RIGHT
	}

	private Mode mMode = Mode.LEFT;
	private final List<Item> mItems = new ArrayList<Item>();
	private ISideNavigationCallback mCallback;
	private View mMenu;
	private View mOutsideView;
	private ListView mListView;

	public SideNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		load();
	}

	/** Inflates the layout of the current mode; menu and outside view start hidden. */
	private void load() {
		removeAllViews();
		LayoutInflater.from(getContext()).inflate(
				mMode == Mode.LEFT ? R.layout.side_navigation_left : R.layout.side_navigation_right, this, true);
		mMenu = findViewById(R.id.side_navigation_menu);
		mOutsideView = findViewById(R.id.side_navigation_outside_view);
		mListView = (ListView) findViewById(R.id.side_navigation_listview);
		mOutsideView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMenu();
			}
		});
		mListView.setAdapter(new ItemAdapter());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mCallback != null) {
					mCallback.onSideNavigationItemClick(mItems.get(position).id);
				}
				hideMenu();
			}
		});
	}

	/**
	 * Lists the <item>s of a menu resource (android:id, android:icon, android:title).
	 */
	public void setMenuItems(int menuRes) {
		mItems.clear();
		XmlResourceParser parser = getResources().getXml(menuRes);
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
					Item item = new Item();
					item.id = parser.getAttributeResourceValue(ANDROID_NS, "id", 0);
					item.icon = parser.getAttributeResourceValue(ANDROID_NS, "icon", 0);
					int titleRes = parser.getAttributeResourceValue(ANDROID_NS, "title", 0);
					item.title = titleRes != 0 ? getResources().getString(titleRes)
							: parser.getAttributeValue(ANDROID_NS, "title");
					mItems.add(item);
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read menu " + menuRes, e);
		} finally {
			parser.close();
		}
		((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
	}

	public void setMenuClickCallback(ISideNavigationCallback callback) {
		mCallback = callback;
	}

	/** Places the menu on the given side; the menu is hidden afterwards. */
	public void setMode(Mode mode) {
		mMode = mode;
		load();
	}

	/** Shows the menu when hidden, hides it when shown. */
	public void toggleMenu() {
		if (mMenu.getVisibility() == View.VISIBLE) {
			hideMenu();
		} else {
			showMenu();
		}
	}

	private void showMenu() {
		mMenu.setVisibility(View.VISIBLE);
		mOutsideView.setVisibility(View.VISIBLE);
		mMenu.startAnimation(AnimationUtils.loadAnimation(getContext(),
				mMode == Mode.LEFT ? R.anim.side_navigation_in_from_left : R.anim.side_navigation_in_from_right));
		mOutsideView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.side_navigation_fade_in));
	}

	/** The views go at once; their animations still play while they leave. */
	private void hideMenu() {
		mMenu.startAnimation(AnimationUtils.loadAnimation(getContext(),
				mMode == Mode.LEFT ? R.anim.side_navigation_out_to_left : R.anim.side_navigation_out_to_right));
		mOutsideView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.side_navigation_fade_out));
		mMenu.setVisibility(View.GONE);
		mOutsideView.setVisibility(View.GONE);
	}

	private static class Item {
		int id;
		int icon;
		String title;
	}

	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mItems.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.side_navigation_item, parent, false);
			}
			Item item = mItems.get(position);
			ImageView icon = (ImageView) view.findViewById(R.id.side_navigation_item_icon);
			if (item.icon != 0) {
				icon.setImageResource(item.icon);
				icon.setVisibility(View.VISIBLE);
			} else {
				icon.setVisibility(View.GONE);
			}
			((TextView) view.findViewById(R.id.side_navigation_item_text)).setText(item.title);
			return view;
		}
	}
}
