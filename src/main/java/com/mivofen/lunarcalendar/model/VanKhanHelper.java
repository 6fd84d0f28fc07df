/*
 * Copies a prebuilt SQLite file from the app assets into the app's databases directory, then reads
 * its Van_Khan rows grouped by category. The constructor stores the context and database folder in
 * static fields that createDatabase, opendatabase and loadData all use. So a VanKhanHelper must be
 * constructed first, and createDatabase must run before the first load, or opening the file fails.
 * loadData opens one shared static connection, which close later releases.
 */
package com.mivofen.lunarcalendar.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivofen.lunarcalendar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VanKhanHelper extends SQLiteOpenHelper {

	private static Context mContext;

	private static String DB_NAME = "vankhan.sqlite";
	private static String DB_PATH = "";
	private static final int DB_VERSION = 1;

	public static SQLiteDatabase myDataBase;

	public VanKhanHelper(Context context) {
		// The helper's own database name differs from DB_NAME, so the copied file is opened
		// directly by path, not through this helper.
		super(context, "vankhan", null, DB_VERSION);
		mContext = context;
		DB_PATH = mContext.getApplicationInfo().dataDir + "/databases/";
	}

	private boolean dbExist() {
		File dbFile = mContext.getDatabasePath(DB_NAME);
		return dbFile.exists();
	}

	public void createDatabase() {
		if (!dbExist()) {
			copyDB();
		}
	}

	private boolean copyDB() {
		boolean status = false;
		try {
			String dbPath = DB_PATH + DB_NAME;
			// Opening the helper's database makes sure the databases directory exists before
			// FileOutputStream writes into it.
			this.getReadableDatabase();

			InputStream inputStream = mContext.getAssets().open(DB_NAME);
			OutputStream outputStream = new FileOutputStream(dbPath);

			byte[] buffer = new byte[1024];
			int length;

			while ((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}
			outputStream.flush();
			outputStream.close();
			inputStream.close();

			System.out.println("Database was created " + DB_NAME);
			status = true;
		} catch (IOException e) {
			e.printStackTrace();
			// A partial copy is removed, so the next start copies again.
			new File(DB_PATH + DB_NAME).delete();
			System.out.println("Database was not created");
		}
		return status;

	}

	/**
	 * Left empty because the tables come from the copied asset file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public static HashMap<String, List<VanKhan>> loadData() {
		String[] listDataHeader = mContext.getResources().getStringArray(
				R.array.van_khan);

		opendatabase();

		HashMap<String, List<VanKhan>> list = new HashMap<String, List<VanKhan>>();

		Cursor c = myDataBase.rawQuery("select * from Van_Khan", null);
		while (c.moveToNext()) {
			// Column 3 holds a 1-based category id: id 1 maps to listDataHeader[0], and each id
			// must lie between 1 and the length of the van_khan array.
			int cateId = c.getInt(3);
			VanKhan vanKhan = new VanKhan(c.getInt(0), c.getString(1),
					c.getString(2), c.getInt(3));
			// Categories with no rows get no key in the map; within each list, rows keep query
			// order.
			if (list.containsKey(listDataHeader[cateId - 1])) {
				list.get(listDataHeader[cateId - 1]).add(vanKhan);
			} else {
				ArrayList<VanKhan> vanKhanList = new ArrayList<VanKhan>();
				vanKhanList.add(vanKhan);
				list.put(listDataHeader[cateId - 1], vanKhanList);
			}
		}
		c.close();

		return list;
	}

	public static void opendatabase() throws SQLException {
		// One connection serves every load.
		if (myDataBase != null && myDataBase.isOpen()) {
			return;
		}
		String myPath = DB_PATH + DB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);

	}

	@Override
	public synchronized void close() {
		if (myDataBase != null) {
			myDataBase.close();
		}
		super.close();
	}

}
