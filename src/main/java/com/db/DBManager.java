/*
 * Builds and opens the car model database. copyDataBase picks the directory and, on first use,
 * runs every statement of the SQL asset in one transaction to create the file;
 * readDataBaseFromSDCard then opens that file read-only. copyDataBase must be called first because
 * only it sets dbFile, and closeDatabase closes the handle from the most recent open.
 */
package com.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 车型库（品牌/车款/年款）。库由 assets/carmodel.sql 建成 SQLite 文件：有 SD 卡时放在
 * 应用的外部存储目录，没有时放在应用的数据库目录。
 */
public class DBManager {
	public static final String DB_NAME = "carmodel.db";
	private static final String SQL_ASSET = "carmodel.sql";
	private Context context;
	private File dbFile;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context;
	}

	/**
	 * num 1: 有 SD 卡, 2: 没有 SD 卡。文件已存在时不再重建。
	 */
	public void copyDataBase(int num) {
		File dir = num == 1 ? context.getExternalFilesDir(null) : context.getDatabasePath(DB_NAME).getParentFile();
		if (dir == null) {
			// getExternalFilesDir can return null; clearing dbFile makes readDataBaseFromSDCard
			// return null.
			dbFile = null;
			return;
		}
		dbFile = new File(dir, DB_NAME);
		// An existing file is reused as it is, so a changed SQL asset is not applied to it.
		if (dbFile.exists()) {
			return;
		}
		dir.mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		boolean ok = false;
		try {
			db.beginTransaction();
			// Splits on every ';', so a statement must not contain ';' inside a literal. Empty
			// pieces, such as the one after the last ';', are skipped.
			for (String sql : readSql().split(";")) {
				if (sql.trim().length() > 0) {
					db.execSQL(sql);
				}
			}
			db.setTransactionSuccessful();
			ok = true;
		} catch (Exception e) {
			Log.e("DBManager", "copyDataBase " + e);
		} finally {
			// Ending the transaction without setTransactionSuccessful rolls back every statement
			// executed above.
			if (db.inTransaction()) {
				db.endTransaction();
			}
			db.close();
		}
		// 建库失败时不留下半个库，下次重建
		if (!ok) {
			dbFile.delete();
		}
	}

	/**
	 * 打开车型库，库文件不存在时返回 null。
	 */
	public SQLiteDatabase readDataBaseFromSDCard() {
		if (dbFile == null || !dbFile.exists()) {
			return null;
		}
		database = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		return database;
	}

	public void closeDatabase() {
		if (database != null && database.isOpen()) {
			database.close();
		}
	}

	private String readSql() throws IOException {
		InputStream in = context.getAssets().open(SQL_ASSET);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				// Only whole lines starting with "--" are dropped; a comment after code on the
				// same line stays in the text.
				if (!line.trim().startsWith("--")) {
					sb.append(line).append('\n');
				}
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}
}
