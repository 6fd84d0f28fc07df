/*
 * Feeds an ExpandableListView from a list of header strings and a map from each header to its
 * prayers. Group positions index the header list, and child lookups go through the map by header
 * text, so getChildrenCount and getChild both need every header to be a key. Rows reuse the
 * platform's one-line layouts, whose root is a TextView, and show the header text or the prayer
 * title. Ids are plain positions, and hasStableIds reports them as not stable.
 */
package com.mivofen.lunarcalendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mivofen.lunarcalendar.model.VanKhan;

import java.util.HashMap;
import java.util.List;

/**
 * Category headers as groups and their prayers as children; children are found by header text, so
 * every header must be a key of the map.
 */
public class VanKhanAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	private List<String> mListDataHeader;
	private HashMap<String, List<VanKhan>> mListDataChild;

	public VanKhanAdapter(Context context, List<String> listDataHeader, HashMap<String, List<VanKhan>> listDataChild) {
		mInflater = LayoutInflater.from(context);
		mListDataHeader = listDataHeader;
		mListDataChild = listDataChild;
	}

	@Override
	public int getGroupCount() {
		return mListDataHeader.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Position 2 reads the third header and then that header's list; a header absent from the
		// map makes HashMap.get return null here.
		return mListDataChild.get(mListDataHeader.get(groupPosition)).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return mListDataHeader.get(groupPosition);
	}

	@Override
	public VanKhan getChild(int groupPosition, int childPosition) {
		return mListDataChild.get(mListDataHeader.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups (every group's first child is 0), which is why
		// hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent and false gives the row the parent's layout params without
			// attaching it; the cast below relies on this layout's root being a TextView.
			convertView = mInflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView).setText(getGroup(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(getChild(groupPosition, childPosition).getTitle());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
