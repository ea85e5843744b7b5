/*
 * Checks the first launch end to end. After Launcher.startMain, the rate table holds 16 nations
 * with Korea as row 0. Main shows four tabs in tab navigation mode, and the first page is the
 * dialer. The test also checks that moving the pager directly selects the matching tab through
 * Main's page change listener.
 */
package com.dradavio.worldsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.ActionBar;
import android.database.sqlite.SQLiteDatabase;

import com.dradavio.worldsim.db.RateTable;
import com.dradavio.worldsim.dialer.Dialer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Launcher;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void introSeedsTheRateTableAndOpensMainWithFourTabs() throws Exception {
		// Registers the stub contacts provider before the app starts, so no screen reaches a real
		// provider.
		Phone.contacts();
		Main main = Launcher.startMain();

		RateTable.DBHelper helper = new RateTable.DBHelper(main);
		SQLiteDatabase db = helper.getReadableDatabase();
		ArrayList<RateTable.Nation> rates = new RateTable().readDB(db);
		helper.close();
		// Reads the table through the same helper and reader the app uses, so these counts reflect
		// what the intro actually seeded.
		assertEquals(16, rates.size());
		assertEquals("Korea", rates.get(0).getCountryNameEng());
		assertEquals("대한민국", rates.get(0).getCountryNameKor());
		assertEquals("82", rates.get(0).getCountryPrefix());

		ActionBar bar = main.getActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		assertEquals(4, bar.getTabCount());
		assertEquals("Setting", bar.getTabAt(3).getText());
		assertNotNull((Dialer) Phone.tab(main, 0));
		main.pager.setCurrentItem(2);		// a swipe selects the tab too
		// Runs pending main-looper work so the page change callback reaches the action bar before
		// the index is checked.
		Phone.idle();
		assertEquals(2, bar.getSelectedNavigationIndex());
	}
}
