/*
 * Reads car catalogue names from a SQLite file that DBManager is asked to copy and then open again
 * before every query, and turns the rows into CarBrand, CarGeneration and CarModel beans. Each
 * public method calls initDB first and runs one rawQuery. It then walks the cursor with a do-while
 * and closes through DBManager and the SQLiteDatabase. Any exception, including an empty result,
 * yields null instead of a list.
 */
package com.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bean.CarBrand;
import com.bean.CarGeneration;
import com.bean.CarModel;
import com.utils.ToastUtils;
import com.utils.Tools;

import java.util.ArrayList;

public class DBhelper {
	private DBManager dbm;
	private SQLiteDatabase db;
	private Context  context;	

	public DBhelper(Context context) {
		this.context = context;
		dbm = new DBManager(context);
	}
	
	/**
	 * Called at the start of every query, so copyDataBase and a fresh read run each time, and the
	 * db field is replaced on each call.
	 */
	private void initDB() {
		// 1: SD card present, 2: no SD card
		int num=Tools.IsSDCardExist()?1:2;
		dbm.copyDataBase(num);
		db = dbm.readDataBaseFromSDCard();
		Log.e("", "" + db);
	}

	public ArrayList<CarBrand> getCarBrandName() {
		initDB();
		// A null db only shows a toast and control still reaches the query, whose exception is
		// caught below and becomes a null result.
		if(db==null){
			ToastUtils.showShort(context.getApplicationContext(), "请先点击拷贝到SDCard");
		}
		ArrayList<CarBrand> list = new ArrayList<CarBrand>();
		Cursor cursor = null;
		try {
			String sql = "select * from CarBrand";
			cursor = db.rawQuery(sql, null);
			// The result of moveToFirst is not checked: with no rows the first getString throws
			// and the catch returns null, so callers get null for an empty table rather than an
			// empty list.
			cursor.moveToFirst();
			do {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				CarBrand brand = new CarBrand();
				brand.setName(name);
				brand.setId(id);
				list.add(brand);
			} while (cursor.moveToNext());
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) cursor.close();
			dbm.closeDatabase();
			return null;
		}
		// On success both the manager and the local handle are closed, while the error path closes
		// only through the manager.
		dbm.closeDatabase();
		db.close();
		return list;
	}
	

	/**
	 * Rows come from CarModel: the subquery finds the id of the CarBrand named carName, and each
	 * matching model's name fills a CarGeneration; the selected id is not stored.
	 */
	public ArrayList<CarGeneration> getCarGenerationName(String carName) {
		initDB();
		ArrayList<CarGeneration> list = new ArrayList<CarGeneration>();
		Cursor cursor = null;
		try {
			StringBuffer sbtr = new StringBuffer();
			sbtr.append("select id , name from CarModel").append(" where ").append(" brandId=(select id from CarBrand where name =?)");
			
			String sql = sbtr.toString();
			// carName is bound as a parameter, and if several brands share that name, SQLite's
			// scalar subquery uses only the first id it yields.
			cursor = db.rawQuery(sql, new String[]{carName});
			cursor.moveToFirst();

			do {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				CarGeneration generation = new CarGeneration();
				generation.setName(name);
				list.add(generation);
			} while (cursor.moveToNext());
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) cursor.close();
			dbm.closeDatabase();
			return null;
		}
		dbm.closeDatabase();
		db.close();
		return list;
	}
	
	

	/**
	 * Returns names from CarGeneration whose modelId matches the model with this name. No match or
	 * any error is logged and returns null, like the queries above.
	 */
	public ArrayList<CarModel> getCarModelName(String carName) {
	
		initDB();
		ArrayList<CarModel> list = new ArrayList<CarModel>();
		Cursor cursor = null;
		try {
			StringBuffer sbtr=new StringBuffer();
			sbtr.append("select id , name from CarGeneration ").
			append(" where ").
			append(" modelId= (select id from CarModel where name =?)");
			String sql = sbtr.toString();
			cursor = db.rawQuery(sql, new String[]{carName});
			cursor.moveToFirst();
			
			do {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				// Only the name is copied into the bean, as in the query above, and the selected
				// id column is ignored.
				CarModel model = new CarModel();
				model.setName(name);
				list.add(model);
			} while (cursor.moveToNext());
			cursor.close();
		} catch (Exception e) {
			Log.i("wer", e.toString());
			if (cursor != null) cursor.close();
			dbm.closeDatabase();
			return null;
		}
		dbm.closeDatabase();
		db.close();
		
		return list;
	}
}
