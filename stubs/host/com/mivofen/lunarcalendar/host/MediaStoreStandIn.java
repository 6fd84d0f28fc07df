package com.mivofen.lunarcalendar.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the phone's media store (MediaStore.Images, authority "media"): every image query
 * is answered with the jpg/jpeg/png files of one folder, newest first, each row with its _id,
 * _data (absolute path), datetaken (ms), date_added and date_modified (s). Read-only; it needs no
 * Context (ShadowContentResolver.registerProviderInternal("media", provider)).
 */
public class MediaStoreStandIn extends ContentProvider {

	public static final String AUTHORITY = "media";
	private static final String[] COLUMNS = { "_id", "_data", "datetaken", "date_added", "date_modified" };

	private final File mFolder;

	public MediaStoreStandIn(File folder) {
		mFolder = folder;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// The uri, selection, selection arguments and sortOrder are ignored: every query returns
		// every image, newest first, where MediaStore filters and sorts as asked.
		List<File> images = new ArrayList<File>();
		File[] files = mFolder.listFiles();
		if (files != null) {
			for (File file : files) {
				String name = file.getName().toLowerCase(Locale.US);
				if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
					images.add(file);
				}
			}
		}
		Collections.sort(images, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		String[] columns = projection == null ? COLUMNS : projection;
		int[] indexes = new int[columns.length];
		for (int c = 0; c < columns.length; c++) {
			indexes[c] = Arrays.asList(COLUMNS).indexOf(columns[c]);
			if (indexes[c] < 0) {
				throw new IllegalArgumentException("Unknown column " + columns[c]);
			}
		}
		MatrixCursor cursor = new MatrixCursor(columns);
		for (int i = 0; i < images.size(); i++) {
			File image = images.get(i);
			long modified = image.lastModified();
			// _id is the row's place in that order, so a newer file shifts every id; MediaStore
			// keeps one id per file.
			Object[] values = { i + 1, image.getAbsolutePath(), modified, modified / 1000, modified / 1000 };
			Object[] row = new Object[columns.length];
			for (int c = 0; c < columns.length; c++) {
				row[c] = values[indexes[c]];
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
