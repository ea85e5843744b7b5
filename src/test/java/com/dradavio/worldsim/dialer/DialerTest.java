/*
 * Exercises the dialer tab: keypad editing at the cursor, calling through the service code with
 * the call logged in history, refusing an empty number, and the country picker it starts for a
 * result. The picker is built as a real activity from the captured request. Its result is then
 * handed back to Main explicitly, against the same request. The history helper reads the call log
 * straight from HistoryDB's database.
 */
package com.dradavio.worldsim.dialer;

import static com.dradavio.worldsim.Phone.click;
import static com.dradavio.worldsim.Phone.text;
import static com.dradavio.worldsim.Phone.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.dradavio.worldsim.Main;
import com.dradavio.worldsim.Phone;
import com.dradavio.worldsim.R;
import com.dradavio.worldsim.db.HistoryDB;
import com.dradavio.worldsim.func.IndexBar;
import com.dradavio.worldsim.history.HistoryLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import host.Launcher;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DialerTest {
	Main main;
	View dialer;

	@Before
	public void start() throws Exception {
		Phone.contacts();
		main = Launcher.startMain();
		dialer = Phone.<Dialer>tab(main, 0).getView();
	}

	@Test
	public void keypadEditsAtTheCursorAndCallDialsTheServiceCode() {
		EditText number = dialer.findViewById(R.id.et_phoneno);
		// Types 01056 and then places the cursor between 010 and 56, so the next keys insert
		// there.
		for (int id : new int[] { R.id.pad_0, R.id.pad_1, R.id.pad_0, R.id.pad_5, R.id.pad_6 }) click(dialer, id);
		number.setSelection(3);
		click(dialer, R.id.pad_star);
		click(dialer, R.id.pad_hash);
		// * and # land at the cursor, which advances past each, giving 010 + * + # + 56.
		assertEquals("010*#56", number.getText().toString());
		click(dialer, R.id.btn_backspace);
		assertEquals("010*56", number.getText().toString());
		// Backspace removed the # just before the cursor at 5, which leaves the cursor at 4.
		assertEquals(4, number.getSelectionStart());
		// A long press on backspace clears the whole number.
		dialer.findViewById(R.id.btn_backspace).performLongClick();
		assertEquals("", number.getText().toString());

		type(dialer, R.id.et_phoneno, "010-1234-5678");
		click(dialer, R.id.pad_call);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The leading 0 becomes 82 and the dashes are dropped. The number is wrapped in *111*+ and
		// %23.
		assertEquals("tel:*111*+821012345678%23", call.getData().toString());
		// History stores the normalized 821012345678, not the form that was typed.
		assertEquals("821012345678", history().get(0).getPhone());
	}

	@Test
	public void anEmptyNumberIsNotCalled() {
		click(dialer, R.id.pad_call);
		assertEquals(main.getString(R.string.dialer_blank_phoneno), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		// Nothing was saved, so the history helper gets null from readDB.
		assertNull(history());
	}

	@Test
	public void aPickedCountryFillsTheDialer() {
		SelectCountry select = openCountries();
		ListView list = select.getListView();
		// 16 countries, sorted by English name under the default locale.
		assertEquals(16, list.getAdapter().getCount());
		assertEquals("Australia", name(list, 0));
		assertEquals("Canada", name(list, 1));
		assertEquals("China", name(list, 2));
		// A header row at each new initial only
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.lo_section).getVisibility());
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.lo_section).getVisibility());

		shadowOf(list).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		// Feeds the picker's result to Main against the request it started, as the system would on
		// return.
		shadowOf(main).receiveResult(pending.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		Phone.idle();
		assertEquals("Canada (0.15, 0.29, 0.05)", text(dialer, R.id.tv_display_country));
		EditText number = dialer.findViewById(R.id.et_phoneno);
		// The number starts as Canada's prefix 1, with the cursor placed after it.
		assertEquals("1", number.getText().toString());
		assertEquals(1, number.getSelectionStart());
	}

	@Test
	public void theCountrySearchFiltersByEnglishName() {
		SelectCountry select = openCountries();
		// Among the English names, only Canada contains ana.
		type(select.getWindow().getDecorView(), R.id.country_searchbar, "ana");
		assertEquals(1, select.getListView().getAdapter().getCount());
		assertEquals("Canada", name(select.getListView(), 0));
		type(select.getWindow().getDecorView(), R.id.country_searchbar, "");
		assertEquals(16, select.getListView().getAdapter().getCount());
	}

	@Test
	@Config(qualifiers = "ko")
	public void theKoreanListSearchesByInitialSounds() {
		SelectCountry select = openCountries();
		ListView list = select.getListView();
		assertEquals("대한민국", name(list, 0));
		// ㅋ matches 캐 and ㄴ matches 나 in consecutive positions, so 캐나다 is the only hit.
		type(select.getWindow().getDecorView(), R.id.country_searchbar, "ㅋㄴ");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("캐나다", name(list, 0));
		// Initials and full syllables can mix: ㅅ matches 싱, ㄱ matches 가, and 포 matches itself.
		type(select.getWindow().getDecorView(), R.id.country_searchbar, "ㅅㄱ포");
		assertEquals("싱가포르", name(list, 0));
		// Behind the Korean index bar: the first name under an initial sound
		type(select.getWindow().getDecorView(), R.id.country_searchbar, "");
		// The section number is the initial letter itself, and 베 begins with ㅂ.
		assertEquals("베트남", name(list, ((SectionIndexer) list.getAdapter()).getPositionForSection('ㅂ')));
	}

	@Test
	public void theIndexBarScrollsToALetter() {
		SelectCountry select = openCountries();
		ListView list = select.getListView();
		SectionIndexer sections = (SectionIndexer) list.getAdapter();
		// A Latin letter works as a section too: the first S name, Singapore, is at position 10.
		assertEquals(10, sections.getPositionForSection('S'));		// Singapore
		// No name starts with Z, so the position falls back to 0.
		assertEquals(0, sections.getPositionForSection('Z'));		// none: the top

		IndexBar bar = select.findViewById(R.id.indexbar);
		int step = bar.getMeasuredHeight() / 27;					// as the letters are drawn
		// Eight steps less eight pixels falls inside the eighth slot without touching its edge.
		float y = step * 8 - 8;									// on 'H', the 8th letter
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		Phone.idle();
		assertEquals(5, list.getFirstVisiblePosition());			// Hong Kong
	}

	/**
	 * Captured by openCountries, so aPickedCountryFillsTheDialer can replay the picker's result to
	 * Main.
	 */
	ShadowActivity.IntentForResult pending;

	SelectCountry openCountries() {
		click(dialer, R.id.btn_select_country);
		pending = shadowOf(main).getNextStartedActivityForResult();
		// setup takes the picker through create, start and resume, so its list is filled before
		// the test reads it.
		return Robolectric.buildActivity(SelectCountry.class, pending.intent).setup().get();
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String name(ListView list, int position) {
		return text(row(list, position), R.id.tv_name);
	}

	/**
	 * Opens and closes its own helper on Main's context and returns whatever readDB gives, which
	 * is null for an empty log.
	 */
	ArrayList<HistoryLog> history() {
		HistoryDB.DBHelper helper = new HistoryDB.DBHelper(main);
		SQLiteDatabase db = helper.getReadableDatabase();
		ArrayList<HistoryLog> log = new HistoryDB().readDB(db);
		helper.close();
		return log;
	}
}
