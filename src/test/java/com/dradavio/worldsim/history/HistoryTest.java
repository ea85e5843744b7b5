/*
 * Checks the history tab against calls placed through the dialer. Two calls are listed newest
 * first, each with a formatted date. An older row can be redialled, and the options menu's single
 * item deletes all history.
 */
package com.dradavio.worldsim.history;

import static com.dradavio.worldsim.Phone.click;
import static com.dradavio.worldsim.Phone.text;
import static com.dradavio.worldsim.Phone.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.dradavio.worldsim.Main;
import com.dradavio.worldsim.Phone;
import com.dradavio.worldsim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	@Test
	public void callsAreListedNewestFirstRedialledAndDeletedAll() throws Exception {
		Phone.contacts();
		Main main = Launcher.startMain();
		View dialer = Phone.tab(main, 0).getView();
		// Places two calls, a plain number and a service code, each logged by pad_call.
		for (String number : new String[] { "010-1111-2222", "*123" }) {
			type(dialer, R.id.et_phoneno, number);
			click(dialer, R.id.pad_call);
		}
		// Drops the two call intents, so the redial below is the next started activity.
		shadowOf(main).clearNextStartedActivities();

		ListView list = Phone.tab(main, 2).getView().findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		// The second call placed is the one shown first.
		assertEquals("*123", text(newest, R.id.tv_phone));
		// Only the date's shape is checked, because it is the time of the call.
		assertTrue(text(newest, R.id.tv_date).matches("\\d{4}/\\d{1,2}/\\d{1,2} \\d{2}:\\d{2} [AP]M"));
		View older = list.getAdapter().getView(1, null, list);
		click(older, R.id.btn_call);
		// Redialling from history goes through the same service-code wrapping the dialer uses.
		assertEquals("tel:*111*+821011112222%23", shadowOf(main).getNextStartedActivity().getData().toString());

		// The menu is History's alone while its tab is on screen
		Menu menu = shadowOf(main).getOptionsMenu();
		assertEquals(1, menu.size());
		assertEquals(main.getString(R.string.history_done_delete), menu.getItem(0).getTitle());
		shadowOf(main).clickMenuItem(0);
		// Deleting empties the list at once and starts no activity.
		assertEquals(0, list.getAdapter().getCount());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
