/*
 * Opens the news2.db SQLite file through SQLiteOpenHelper and creates its single messageTable
 * holding text, time and fileUrl columns.
 */
package com.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyNewsDB extends SQLiteOpenHelper {
	public static final int VERSION = 1;
	public static final String DBNAME = "news2.db";

	public MyNewsDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * The shorter constructors chain down to the four-argument one with version 1 and a null
	 * cursor factory.
	 */
	public MyNewsDB(Context context) {
		//这里传入想要的文件名
		this(context, DBNAME);
	}

	public MyNewsDB(Context context, String name) {
		this(context, name, VERSION);
	}

	public MyNewsDB(Context context, String name, int version) {
		this(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql="CREATE TABLE IF NOT EXISTS messageTable(id integer primary key autoincrement,text varchar(100),time varchar(100),fileUrl varchar(200))";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade only reruns onCreate, whose IF NOT EXISTS leaves an existing messageTable and
		// its rows unchanged.
		onCreate(db);
	}

}
