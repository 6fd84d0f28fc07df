/*
 * Lists items in an expandable list. Group headers come from the van_khan string array, and each
 * header's children come from the map VanKhanHelper.loadData returns, looked up by the header
 * text. Tapping a child opens VanKhanView with that child's content and title as extras.
 */
package com.mivofen.lunarcalendar.collection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.adapter.VanKhanAdapter;
import com.mivofen.lunarcalendar.model.VanKhan;
import com.mivofen.lunarcalendar.model.VanKhanHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VanKhanTongHopActivity extends SherlockActivity {
	private ExpandableListView mExpListView;
	private VanKhanAdapter mListAdapter;
	List<String> mListDataHeader;
	HashMap<String, List<VanKhan>> mListDataChild;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_van_khan_tong_hop);

		getSupportActionBar().setIcon(R.drawable.app_icon);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mExpListView = (ExpandableListView) findViewById(R.id.lvExp);

		// Must run before the adapter is built, since the adapter receives both fields.
		prepareListData();
		mListAdapter = new VanKhanAdapter(this, mListDataHeader, mListDataChild);

		mExpListView.setAdapter(mListAdapter);
		mExpListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Intent view_vankhan = new Intent(VanKhanTongHopActivity.this, VanKhanView.class);
				// The header string is the map key, so every header in the array needs a matching
				// entry in the loaded map; these extra keys are the ones VanKhanView reads.
				view_vankhan.putExtra("vanKhanContent", mListDataChild.get(mListDataHeader.get(groupPosition)).get(childPosition).getContent());
				view_vankhan.putExtra("headerVanKhan", mListDataChild.get(mListDataHeader.get(groupPosition)).get(childPosition).getTitle());
				startActivity(view_vankhan);
				// Returns false, reporting the click as not handled.
				return false;
			}
		});
	}

	private void prepareListData() {
		String[] vankhanItems = getResources().getStringArray(R.array.van_khan);
		mListDataHeader = new ArrayList<String>();
		for (int i = 0; i < vankhanItems.length; i++) {
			mListDataHeader.add(vankhanItems[i]);
		}

		mListDataChild = VanKhanHelper.loadData();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}

		return super.onMenuItemSelected(featureId, item);
	}
}
