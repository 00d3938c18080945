/*
 * Defines the same database name, version and three-table schema as DBHelper, but gives only the
 * name to the platform SQLiteOpenHelper. The file therefore lives in the app's default database
 * location rather than at a given path. DBManager opens its connection through this helper.
 */
package com.taldatec.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelperForNoSDcard extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "lk_userinfor.db";

	public DBHelperForNoSDcard(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The drop-then-create pairs reset login history and download progress whenever onCreate
		// runs; customer_service is never dropped here.
		db.execSQL("DROP TABLE IF EXISTS user_history");
		db.execSQL("CREATE TABLE IF NOT EXISTS user_history(" +
						"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"username TEXT NOT NULL, " +
				        "password TEXT, " +
				        "is_random_password INTEGER, " +
				        "last_login_time long, " +
				        "status INTEGER," +
				        "visitor INTEGER)"
				 );
		
		//创建文件断点续传数据库
		db.execSQL("DROP TABLE IF EXISTS filedownlog");
		db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, downpath varchar(300), threadid INTEGER, downlength INTEGER, downstate varchar(4))");
		
		//创建在线客服页保存的数据库
		db.execSQL("CREATE TABLE IF NOT EXISTS customer_service(_id INTEGER PRIMARY KEY AUTOINCREMENT,questionname varchar(100),questioncontent varchar(100),submittime long)");

	}

	/**
	 * 升级时为 user_history 和 filedownlog 表添加 other 列
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both columns are added regardless of oldVersion, so moving from version 1 to 2 runs
		// exactly these two ALTER statements.
		db.execSQL("ALTER TABLE user_history ADD COLUMN other STRING");
		db.execSQL("ALTER TABLE filedownlog ADD COLUMN other STRING");
	}

}
