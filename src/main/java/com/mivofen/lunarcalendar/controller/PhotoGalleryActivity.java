/*
 * Lets the user pick background photos from the device's most recent images and shows the current
 * picks in a strip above the grid. The picked paths live in a single preference string,
 * custom_background_photos, joined with '#'. photoClick appends a path to that string, and tapping
 * a thumbnail in the strip removes one. Both then call reloadCustomBackground, which rebuilds the
 * whole strip from the stored string. onCreate scans the media store into mAllPhotos before it
 * builds the grid adapter, because the adapter keeps a reference to that list.
 */
package com.mivofen.lunarcalendar.controller;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.model.PreferenceHelper;
import com.mivofen.lunarcalendar.utils.StringUtils;
import com.mivofen.lunarcalendar.utils.UIUtils;
import com.mivofen.lunarcalendar.view.JButton;
import com.mivofen.lunarcalendar.view.RemovableImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

public class PhotoGalleryActivity extends SherlockFragmentActivity {

	/**
	 * Side of each square thumbnail in the selected-photos strip, converted from dp once when the
	 * class loads.
	 */
	private static final int IMAGE_WIDTH = (int) UIUtils.dp2px(80);
	private static final int IMAGE_HEIGHT = (int) UIUtils.dp2px(80); 
	private LinearLayout mSelectedPhotoLayout;
	private GridView mPhotoGridView;
	private List<String> mAllPhotos;
	private List<String> mSelectedPhotos;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_image);
		getSupportActionBar().setIcon(R.drawable.app_icon);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Must run before the adapter is created, since the adapter holds this same list and the
		// grid reads it from there.
		scanAllImages();
		mPhotoGridView = (GridView) findViewById(R.id.photoGalleryGridView);
		mSelectedPhotoLayout = (LinearLayout) findViewById(R.id.selected_photo_layout);

		BaseAdapter adapter = new PhotoGalleryAdapter(
				PhotoGalleryActivity.this, mAllPhotos);
		mPhotoGridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Fills the strip with photos saved on an earlier visit.
		reloadCustomBackground(); 
	}

	@SuppressWarnings("deprecation")
	private void reloadCustomBackground() {
		String prefPhotos = PreferenceHelper.getString("custom_background_photos");
		// Clearing first makes every call a full rebuild, so repeated reloads never stack
		// duplicate thumbnails.
		mSelectedPhotoLayout.removeAllViews();
		if (prefPhotos != null) {
			String photos[] = prefPhotos.split("#");
			for (int i = 0; i < photos.length; i++) {
				String path = photos[i];
				if (!StringUtils.isBlank(path)) {
					RemovableImageView selectedPhoto = new RemovableImageView (this);
					// The tag is the index into the split array, blank entries included, so the
					// click handler can drop the same index from a fresh split of the stored
					// string.
					selectedPhoto.setTag(i);
					selectedPhoto.setBackgroundColor(Color.TRANSPARENT);
					selectedPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(IMAGE_WIDTH, IMAGE_HEIGHT);    
					params.topMargin = (int) UIUtils.dp2px(30)/2;
					params.rightMargin = (int) UIUtils.dp2px(10);
					mSelectedPhotoLayout.addView(selectedPhoto, params);
					ImageLoader.getInstance().displayImage(path, selectedPhoto);	
					// Tapping a selected photo removes it from the saved list
					selectedPhoto.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Re-reads the preference instead of using the captured array; the
							// indices still agree because the strip is rebuilt after every change.
							// Each kept entry gets a trailing '#', so removing index 1 from
							// "a#b#c" stores "a#c#"; blank pieces are skipped when drawing.
							String photos[] = PreferenceHelper.getString("custom_background_photos").split("#"); 
							StringBuffer savePrefs = new StringBuffer();
							Integer position = (Integer) view.getTag();
							for (int i = 0; i < photos.length; i++) {
							 	if (i !=position)
							 		savePrefs.append(photos[i] + "#");
							}
							PreferenceHelper.setString("custom_background_photos", savePrefs.toString());
							reloadCustomBackground();
						}
					}); 
				}
			}
		}
		
	}

	private void scanAllImages() {
		mAllPhotos = new ArrayList<String>();
		String[] projection = { MediaStore.Images.Media.DATA };
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// Requests only the file-path column, newest first by date taken.
		Cursor cur = getContentResolver().query(images, projection, "", null,
				MediaStore.Images.Media.DATE_TAKEN + " DESC");
		if (cur.moveToFirst()) {
			// i counts added rows: it is 1 after the first add, and each extra row needs i < 10
			// before the increment, so i = 1..9 admit nine more rows, 10 photos at most.
			int i = 0;
			i++;
			String path;
			int dataColumn = cur
					.getColumnIndex(MediaStore.Images.Media.DATA);
			do {
				path = cur.getString(dataColumn);
				mAllPhotos.add("file://" + path);
			} while (cur.moveToNext() && i++ < 10);
		}
		cur.close();
	}

	/**
	 * Reads the path from the tag that setupPhotoLayout put on the grid button. The first pick is
	 * stored alone, and later picks are joined with '#'. Nothing checks for duplicates, so tapping
	 * the same photo twice stores it twice.
	 */
	public void photoClick(View view) {
		String photoPath = (String) view.getTag();
		String prefPhotos = PreferenceHelper.getString("custom_background_photos");
		if (prefPhotos == null) 
			prefPhotos = photoPath;
		else 
			prefPhotos = prefPhotos + "#" + photoPath;
			
		PreferenceHelper.setString("custom_background_photos", prefPhotos);
		reloadCustomBackground();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// Home finishes the activity, and the item is still passed on to the superclass.
		return super.onMenuItemSelected(featureId, item);
	}

	private class PhotoGalleryAdapter extends BaseAdapter {

		private List<String> photos;
		private Context context;

		public PhotoGalleryAdapter(Context context, List<String> photos) {
			this.context = context;
			this.photos = photos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates a cell only when the grid offers no recycled view to reuse.
			if (convertView == null) {
				view = inflater.inflate(R.layout.view_photo_cell, null);
			}
			setupPhotoLayout(view, position);
			return view;
		}

		private void setupPhotoLayout(View view, int position) {

			String photoPath = photos.get(position);
			JButton photoButton = (JButton) view.findViewById(R.id.photoButton);
			photoButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Resets to the placeholder so a recycled cell does not show its previous photo while
			// the new one loads.
			photoButton.setImageResource(R.drawable.icon_photo_placeholder);
			int padding = (int) UIUtils.dp2px(10);
			LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) photoButton
					.getLayoutParams();
			// Each cell fills a quarter of the screen: with a 1080 px screen and 30 px padding,
			// width is 1080/4 - 30 = 240, and margins of 15 + 15 bring it back to 270.
			imageParams.width = (UIUtils.screenWidth() / 4 - padding);
			imageParams.height = imageParams.width;
			imageParams.topMargin = padding / 2;
			imageParams.bottomMargin = padding / 2;
			imageParams.rightMargin = padding / 2;
			imageParams.leftMargin = padding / 2;
			photoButton.setLayoutParams(imageParams);
			photoButton.setTag(photoPath);
			ImageViewAware iva = new ImageViewAware(photoButton);
			// Cancels any load still pending on this view from its previous position before
			// starting the new one.
			ImageLoader.getInstance().cancelDisplayTask(iva);
			ImageLoader.getInstance().displayImage(photoPath, iva);
		}

		@Override
		public int getCount() {
			return (photos == null) ? 0 : photos.size();
		}

		@Override
		public Object getItem(int position) {
			return (photos == null) ? null : photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, so ids cannot tell items apart.
			return 0;
		}
	}
}
