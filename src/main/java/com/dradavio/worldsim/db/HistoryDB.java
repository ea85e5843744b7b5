/*
 * Stores dialed numbers with their date strings in the history_db table of worldsim.db and reads
 * them back as HistoryLog objects. Callers open the database through the nested DBHelper and pass
 * the SQLiteDatabase into writeDB, readDB or deleteAll, so opening and closing stay with the
 * caller.
 */
package com.dradavio.worldsim.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dradavio.worldsim.history.HistoryLog;

import java.util.ArrayList;

public class HistoryDB {
	private static final String DB_NAME 	= "worldsim.db";		//DB이름
	private final static int DB_VERSION 	= 1;					//DB버전
	private static final String DB_TABLE 	= "history_db";			//테이블 이름

	public void writeDB(SQLiteDatabase dbWrite, String phone, String date){
		ContentValues values = new ContentValues();
		values.put("phone", phone);
		values.put("date", date);
		if(dbWrite.insert(DB_TABLE, "", values) == -1){
			Log.d("HistoryDB.java:writeDB()", "::: DB Insert Error");
		}
	}

	/**
	 * Returns null, not an empty list, when the table has no rows. Otherwise it starts at the
	 * cursor's last row and steps backwards, so the list reverses the query's row order: rows
	 * returned as A, B, C come back as C, B, A.
	 */
	public ArrayList<HistoryLog> readDB(SQLiteDatabase dbRead){
		ArrayList<HistoryLog> h_orders = new ArrayList<HistoryLog>();
		Cursor c = dbRead.query(DB_TABLE, new String[]{"phone", "date"}, null, null, null, null, null);
		if(c.getCount() == 0){
			c.close();
			h_orders = null;
		} else {
			c.moveToLast();
			for(int i=0; i<c.getCount(); i++){
				HistoryLog hl = new HistoryLog();
				hl.setPhone(c.getString(0));
				hl.setDate(c.getString(1));
				h_orders.add(hl);
				c.moveToPrevious();
			}
			c.close();
		}
		return h_orders;
	}

	public void deleteAll(SQLiteDatabase dbWrite){
		dbWrite.delete(DB_TABLE, null, null);
	}

	public static class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context){
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql ="CREATE TABLE IF NOT EXISTS "+DB_TABLE
					  + " (seq INTEGER PRIMARY KEY AUTOINCREMENT"
					  + ", phone TEXT"
					  + ", date TEXT"
					  + ")";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table, so all saved history is lost before onCreate
			// rebuilds it.
			db.execSQL("drop table if exists "+DB_TABLE);
			onCreate(db);
		}
	}
}
