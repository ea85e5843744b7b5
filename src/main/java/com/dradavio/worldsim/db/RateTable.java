/*
 * Loads per-country rate rows from the bundled spreadsheet asset rates_ws.xls into the rate table
 * of rate.db and reads them back as Nation objects. registRateTable drives the import: readXls
 * parses the first sheet into a list, and writeDB inserts each entry through a database opened by
 * the nested DBHelper. The other methods take an already opened SQLiteDatabase from the caller to
 * count, read or drop the table.
 */
package com.dradavio.worldsim.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jxl.Sheet;
import jxl.Workbook;

public class RateTable {
	private static final String DB_NAME 	= "rate.db";
	private final static int DB_VERSION 	= 1;
	private static final String DB_TABLE 	= "rate";

	/**
	 * Inserts one row from seven strings; the iso_2 and gmt columns are not given, so they stay
	 * null. Returns false and logs the English name when insert reports -1.
	 */
	public boolean writeDB(SQLiteDatabase db, String countryKind, String countryNameEng, String countryNameKor, String countryPrefix,
										String priceIncomming, String priceCallback, String priceData){
		boolean run = true;

		ContentValues values = new ContentValues();
		values.put("countryKind"		, countryKind);
		values.put("countryNameEng"	, countryNameEng);
		values.put("countryNameKor"	, countryNameKor);
		values.put("countryPrefix"	, countryPrefix);
		values.put("priceIncomming"	, priceIncomming);
		values.put("priceCallback"		, priceCallback);
		values.put("priceData"			, priceData);

		if(db.insert(DB_TABLE, "", values) == -1) {
			Log.d(null, "::: error write DB RateTable ["+countryNameEng+"]");
			run = false;
		}

		return run;
	}

	/**
	 * Returns 0 after writing every parsed entry and 1 when readXls gives null. The per-row result
	 * of writeDB is not checked, so a failed insert only shows in the log. The table has no key or
	 * unique column, so each call appends another full copy of the sheet.
	 */
	public int registRateTable(Activity act){
		DBHelper dbHelper = new DBHelper(act);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<Nation> nArray = readXls(act);

		if(nArray != null){
			for(int i=0; i<nArray.size(); i++){
				writeDB(db, nArray.get(i).getCountryKind(),
									nArray.get(i).getCountryNameEng(),
									nArray.get(i).getCountryNameKor(),
									nArray.get(i).getCountryPrefix(),
									nArray.get(i).getPriceIncomming(),
									nArray.get(i).getPriceCallback(),
									nArray.get(i).getPriceData());
			}
			dbHelper.close();
			db.close();
		} else {
			Log.d(null, "::: error nArray is null");
			return 1;
		}

		return 0;
	}

	/**
	 * Reads the first sheet of the asset with jxl. On any exception it returns the rows collected
	 * up to that point, possibly none, and the finally block closes the workbook and the stream in
	 * either case.
	 */
	public ArrayList<Nation> readXls(Activity act) {
		ArrayList<Nation> nArray = new ArrayList<Nation>();
		Workbook workbook = null;
		InputStream is = null;

		try{
			is = act.getBaseContext().getResources().getAssets().open("rates_ws.xls");
			workbook = Workbook.getWorkbook(is);

			if(workbook == null){
				return null;
			}

			Sheet sheet = workbook.getSheet(0);
			if(sheet == null){
				return null;
			}

			// Row 0 is skipped as a header; columns 0, 1, 2, 4, 6, 7 and 8 are read, and columns 3
			// and 5 are ignored.
			for(int i=1; i<sheet.getRows(); i++){
				Nation n = new Nation();
				n.setCountryKind(sheet.getCell(0, i).getContents());
				n.setCountryNameEng(sheet.getCell(1, i).getContents());
				n.setCountryNameKor(sheet.getCell(2, i).getContents());
				n.setCountryPrefix(sheet.getCell(4, i).getContents());
				n.setPriceIncomming(sheet.getCell(6, i).getContents());
				n.setPriceCallback(sheet.getCell(7, i).getContents());
				n.setPriceData(sheet.getCell(8, i).getContents());
				// Rows with an empty English name are dropped, so a sheet with a header and three
				// data rows, one with a blank column 1, yields two entries.
				if(!n.getCountryNameEng().equalsIgnoreCase(""))
					nArray.add(n);
			}

		} catch(Exception e){
			return nArray;

		} finally{
			if(workbook != null)
				workbook.close();
			if(is != null)
				try{ is.close(); } catch(IOException e){}

		}
		
		return nArray;
	}

	/**
	 * Counts rows by querying the countryNameEng column of the whole table; an empty table gives
	 * 0.
	 */
	public int countryCount(SQLiteDatabase db){
		int count = 0;
		Cursor c = db.query(DB_TABLE, new String[]{"countryNameEng"}, null, null, null, null, null);
		if(c.getCount() == 0){
			c.close();
			return count;
		} else {
			count = c.getCount();
			c.close();
			return count;
		}
	}

	/**
	 * Returns null when the table is empty, else one Nation per row in the cursor's order;
	 * moveToNext runs before add, which does no harm because the object is already filled.
	 */
	public ArrayList<Nation> readDB(SQLiteDatabase db){
		ArrayList<Nation> nArray = new ArrayList<Nation>();

		Cursor c = db.query(DB_TABLE, new String[]{"countryKind", "countryNameEng", "countryNameKor", "countryPrefix", "priceIncomming", "priceCallback", "priceData"}, null, null, null, null, null);
		if(c.getCount() == 0){
			c.close();
			nArray = null;
		} else {
			c.moveToFirst();
			for(int i=0; i<c.getCount(); i++){
				Nation n = new Nation();
				n.setCountryKind(c.getString(0));
				n.setCountryNameEng(c.getString(1));
				n.setCountryNameKor(c.getString(2));
				n.setCountryPrefix(c.getString(3));
				n.setPriceIncomming(c.getString(4));
				n.setPriceCallback(c.getString(5));
				n.setPriceData(c.getString(6));
				c.moveToNext();
				nArray.add(n);
			}
			c.close();
		}
		return nArray;
	}
	
	/**
	 * Unlike onUpgrade, nothing recreates the table here; DBHelper.onCreate only runs when the
	 * database file is first created, so queries against the table fail until it is made again.
	 */
	public void dropTable(SQLiteDatabase db){
		db.execSQL("drop table if exists "+DB_TABLE);
	}

	/**
	 * Plain holder for one country row, every field defaulting to the empty string. It is a
	 * non-static inner class, so each instance needs an enclosing RateTable, as in readXls and
	 * readDB; neither of those sets iso_2 or gmt.
	 */
	public class Nation {
		private String countryKind			= "";		//구분
		private String countryNameKor		= "";		//국가명(한국어)
		private String countryNameEng		= "";		//국가명(영어)
		private String iso_2					= "";		//iso 2자리 : ws에서 사용하는 국가명
		private String countryPrefix			= "";		//전화번호 국가코드 -> 대한민국:82
		private String gmt							= "";		//GMT
		private String priceIncomming		= "";		//착신 가격
		private String priceCallback			= "";		//발신 가격
		private String priceData				= "";		//데이터 가격

		public Nation(){}

		/**
		 * Takes the Korean name before the English one, unlike the column order of the table and
		 * of writeDB.
		 */
		public Nation(String countryKind,String countryNameKor,String countryNameEng, String iso_2,
									String countryPrefix,String gmt,String priceIncomming,String priceCallback, String priceData){
			this.countryKind			= countryKind;
			this.countryNameKor		= countryNameKor;
			this.countryNameEng		= countryNameEng;
			this.iso_2						= iso_2;
			this.countryPrefix			= countryPrefix;
			this.gmt							= gmt;
			this.priceIncomming		= priceIncomming;
			this.priceCallback		= priceCallback;
			this.priceData				= priceData;
		}

		public String getCountryKind() {
			return countryKind;
		}
		public void setCountryKind(String countryKind) {
			this.countryKind = countryKind;
		}
		public String getCountryNameKor() {
			return countryNameKor;
		}
		public void setCountryNameKor(String countryNameKor) {
			this.countryNameKor = countryNameKor;
		}
		public String getCountryNameEng() {
			return countryNameEng;
		}
		public void setCountryNameEng(String countryNameEng) {
			this.countryNameEng = countryNameEng;
		}
		public String getIso_2() {
			return iso_2;
		}
		public void setIso_2(String iso_2) {
			this.iso_2 = iso_2;
		}
		public String getCountryPrefix() {
			return countryPrefix;
		}
		public void setCountryPrefix(String countryPrefix) {
			this.countryPrefix = countryPrefix;
		}
		public String getGmt() {
			return gmt;
		}
		public void setGmt(String gmt) {
			this.gmt = gmt;
		}
		public String getPriceIncomming() {
			return priceIncomming;
		}
		public void setPriceIncomming(String priceIncomming) {
			this.priceIncomming = priceIncomming;
		}
		public String getPriceCallback() {
			return priceCallback;
		}
		public void setPriceCallback(String priceCallback) {
			this.priceCallback = priceCallback;
		}
		public String getPriceData() {
			return priceData;
		}
		public void setPriceData(String priceData) {
			this.priceData = priceData;
		}
	}

	public static class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context){
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS "+ DB_TABLE
							 + " (countryKind TEXT"
							 + ", countryNameEng TEXT"
							 + ", countryNameKor TEXT"
							 + ", iso_2 TEXT"
							 + ", countryPrefix TEXT"
							 + ", gmt TEXT"
							 + ", priceIncomming TEXT"
							 + ", priceCallback TEXT"
							 + ", priceData TEXT"
							 + ")";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version change drops the rate table with all imported rows and recreates it empty.
			db.execSQL("drop table if exists "+DB_TABLE);
			onCreate(db);
		}
	}
}
