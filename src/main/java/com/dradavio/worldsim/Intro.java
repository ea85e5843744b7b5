/*
 * Shows the intro layout, then on a background thread opens both databases, registers the rate
 * table when reading it returns null, waits 0.8 seconds and starts Main. It finishes itself after
 * that, so back navigation skips this screen.
 */
package com.dradavio.worldsim;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Window;

import com.dradavio.worldsim.db.HistoryDB;
import com.dradavio.worldsim.db.RateTable;

import java.util.ArrayList;

/**
 * 인트로 화면
 */

public class Intro extends Activity {

	private class ThreadStart extends Thread {
		public void run() {
			checkDBVersion();
			int checkInt = checkCountryDB();
			// Zero means readDB returned null, which is treated as an empty rate table.
			if (checkInt == 0)
				putCountryInfo();
			try {
				sleep(800); // 0.8초동안 대기
			} catch (InterruptedException e) {

			}
			startActivity(new Intent(Intro.this, Main.class));
			Intro.this.finish();
		}

		// DB 업그레이드를 하여 권한이 있도록 함
		public void checkDBVersion() {
			// Each database is opened writable and closed right away, so any creation or upgrade
			// happens before the reads below.
			HistoryDB.DBHelper hDHelper = new HistoryDB.DBHelper(Intro.this);
			SQLiteDatabase db = hDHelper.getWritableDatabase();
			hDHelper.close();
			db.close();
			RateTable.DBHelper rtDHelper = new RateTable.DBHelper(Intro.this);
			db = rtDHelper.getWritableDatabase();
			rtDHelper.close();
			db.close();
		}

		// 국가 정보를 넣음
		// 리턴값 0은 매장 실패
		public int putCountryInfo() {
			RateTable rt = new RateTable();
			RateTable.DBHelper rtDHelper = new RateTable.DBHelper(Intro.this);
			SQLiteDatabase db = rtDHelper.getReadableDatabase();
			int check = rt.registRateTable(Intro.this);
			rtDHelper.close();
			db.close();
			// Passes 2 through only when registRateTable reports 2; every other code becomes 0.
			if (check == 2)
				return 2;
			else
				return 0;
		}

		public int checkCountryDB() {
			RateTable rt = new RateTable();
			RateTable.DBHelper rtDHelper = new RateTable.DBHelper(Intro.this);
			SQLiteDatabase db = rtDHelper.getReadableDatabase();
			ArrayList<RateTable.Nation> n = rt.readDB(db);
			// 만약 아무 값도 없다면
			rtDHelper.close();
			db.close();
			// Only a null list counts as missing data.
			if (n == null) {
				return 0;
			}
			return 1;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.intro);
		// The worker thread starts once the layout is set.
		start();
	}

	public void start() {
		ThreadStart ts = new ThreadStart();
		ts.start();
	}
}
