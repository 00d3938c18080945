package com.taldatec.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

/**
 * Like SQLiteOpenHelper, but the database file lives in a folder of the caller's choice
 * (path/name, e.g. on the SD card). A relative path is taken under the app's external files
 * folder, or under its files folder when there is no external storage. The first open creates
 * the file and calls onCreate; a lower stored version calls onUpgrade.
 */
public abstract class SDSQLiteOpenHelper {

	private final Context mContext;
	private final String mPath;
	private final String mName;
	private final SQLiteDatabase.CursorFactory mFactory;
	private final int mNewVersion;

	private SQLiteDatabase mDatabase;

	public SDSQLiteOpenHelper(Context context, String path, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		// Stored version 0 marks a new file, so the helper's version must be at least 1.
		if (version < 1) {
			throw new IllegalArgumentException("Version must be >= 1, was " + version);
		}
		mContext = context;
		mPath = path;
		mName = name;
		mFactory = factory;
		mNewVersion = version;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	/**
	 * Opens (creating it if needed) the database file and brings it to this helper's version.
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {
		// An open database is reused; after a close, the next call opens it again.
		if (mDatabase != null && mDatabase.isOpen()) {
			return mDatabase;
		}
		File dir = new File(mPath);
		if (!dir.isAbsolute()) {
			// getExternalFilesDir returns null when external storage is unavailable.
			File base = mContext.getExternalFilesDir(null);
			dir = new File(base != null ? base : mContext.getFilesDir(), mPath);
		}
		// mkdirs also makes missing parents; if the folder still does not exist, opening stops
		// here.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new SQLiteException("cannot create folder " + dir);
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, mName), mFactory);
		try {
			int version = db.getVersion();
			// A newer file is refused rather than run through onUpgrade backwards.
			if (version > mNewVersion) {
				throw new SQLiteException("Can't downgrade database from version " + version
						+ " to " + mNewVersion);
			}
			if (version != mNewVersion) {
				// Schema work and setVersion share one transaction, so a throw rolls back and
				// keeps the old version.
				db.beginTransaction();
				try {
					if (version == 0) {
						onCreate(db);
					} else {
						onUpgrade(db, version, mNewVersion);
					}
					db.setVersion(mNewVersion);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		} catch (RuntimeException e) {
			// A failed open is closed and mDatabase stays unset, so the next call retries.
			db.close();
			throw e;
		}
		mDatabase = db;
		return db;
	}
}
