/*
 * Stores favourite contacts as name and phone rows in a SQLite table in its own database file.
 * DBHelper opens the file, creating or upgrading the table as needed. Callers take a database from
 * DBHelper and pass it to writeDB or readDB, neither of which opens or closes it. readDB turns
 * each row into a PersonInfo holding the row's autoincrement key, name and phone.
 */
package com.dradavio.worldsim.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class FavoriteDB {
	// Its own file: worldsim.db stays HistoryDB's at version 1, so a table added there would never
	// be created on a device that already has it.
	private static final String DB_NAME 	= "favorite.db";		//DB이름
	/**
	 * Raising this makes onUpgrade drop and recreate the table, which loses every stored
	 * favourite.
	 */
	private final static int DB_VERSION 	= 1;					//DB버전
	private static final String DB_TABLE 	= "favorite_db";		//테이블 이름

	// Returns false when the insert fails
	public boolean writeDB(SQLiteDatabase dbWrite, String name, String phone){
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("phone", phone);
		// insert returns the new row id, or -1 on failure. The null column hack only matters for
		// empty values, and both keys are always put here.
		if(dbWrite.insert(DB_TABLE, "", values) == -1){
			Log.d("FavoriteDB.java:writeDB()", "::: DB Insert Error");
			return false;
		}
		return true;
	}

	// Returns null when nothing is stored
	public ArrayList<PersonInfo> readDB(SQLiteDatabase dbRead){
		ArrayList<PersonInfo> p_orders = new ArrayList<PersonInfo>();
		// The order of these columns fixes the indexes 0, 1 and 2 read in the loop below. No ORDER
		// BY is given, so callers must sort the rows themselves if they need an order.
		Cursor c = dbRead.query(DB_TABLE, new String[]{"seq", "name", "phone"}, null, null, null, null, null);
		if(c.getCount() == 0){
			c.close();
			return null;
		}
		while(c.moveToNext()){
			p_orders.add(new PersonInfo(c.getInt(0), c.getString(1), c.getString(2)));
		}
		c.close();
		return p_orders;
	}

	/**
	 * A row value whose fields are set only in the constructor and have no setters.
	 */
	public static class PersonInfo {
		private int id;
		private String name;
		private String phone;

		public PersonInfo(int id, String name, String phone){
			this.id = id;
			this.name = name;
			this.phone = phone;
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPhone() {
			return phone;
		}
	}

	public static class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context){
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// With AUTOINCREMENT, SQLite never reuses a seq after a favourite is deleted, so an id
			// that was handed out stays unique.
			String sql ="CREATE TABLE IF NOT EXISTS "+DB_TABLE
					  + " (seq INTEGER PRIMARY KEY AUTOINCREMENT"
					  + ", name TEXT"
					  + ", phone TEXT"
					  + ")";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change discards all stored favourites and then rebuilds an empty table.
			db.execSQL("drop table if exists "+DB_TABLE);
			onCreate(db);
		}
	}
}
