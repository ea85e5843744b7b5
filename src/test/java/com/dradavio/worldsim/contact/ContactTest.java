/*
 * Drives the contacts tab over a stub provider that holds five phone rows for four people; Kim
 * Minsu has two numbers. The tests cover listing and search, the detail screen started from a
 * tapped row, the long-press and options menus, and favourites that the detail screen stores and
 * the dialer's favourite screen lists. The helpers read the names that the list adapter renders
 * and tap rows through the ListView. They also capture each started intent and build real
 * activities from it, so each step follows the path a user's tap takes.
 */
package com.dradavio.worldsim.contact;

import static com.dradavio.worldsim.Phone.click;
import static com.dradavio.worldsim.Phone.text;
import static com.dradavio.worldsim.Phone.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dradavio.worldsim.Main;
import com.dradavio.worldsim.Phone;
import com.dradavio.worldsim.R;
import com.dradavio.worldsim.dialer.Favorite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import host.ContactsStub;
import host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {
	/**
	 * Kept so a test can change the provider's rows after the screens have already loaded them.
	 */
	ContactsStub contacts;
	Main main;
	View tab;
	ListView list;

	@Before
	public void start() throws Exception {
		// Two rows share contact id 1, so the list must fold them into one Kim Minsu entry that
		// carries both numbers.
		contacts = Phone.contacts()
				.add("1", "Kim Minsu", "010-1111-2222").add("2", "박지영", "010-5555-6666")
				.add("1", "Kim Minsu", "02-333-4444").add("3", "Alice Brown", "010-7777-8888")
				.add("4", "김철수", "010-9999-0000");
		main = Launcher.startMain();
		tab = Phone.tab(main, 1).getView();
		list = tab.findViewById(R.id.listview);
	}

	@Test
	public void contactsAreFoldedSortedHangulFirstAndCalled() {
		// Hangul names come first, then Latin, each group alphabetical; five rows give four
		// entries because Kim Minsu's two rows are folded.
		assertEquals(Arrays.asList("김철수", "박지영", "Alice Brown", "Kim Minsu"), names());
		// Row 3 is Kim Minsu, and his call button dials the first number. 010-1111-2222 becomes
		// 821011112222, with *111*+ in front and the trailing # encoded as %23.
		click(list.getAdapter().getView(3, null, list), R.id.btn_call);
		assertEquals("tel:*111*+821011112222%23", shadowOf(main).getNextStartedActivity().getData().toString());
	}

	@Test
	public void searchFiltersAndATapOpensTheContactAsShown() {
		// ㅂ is the initial consonant of 박, so 박지영 is the only match.
		type(tab, R.id.et_search, "ㅂ");
		assertEquals(Arrays.asList("박지영"), names());
		// The intent carries the contact id as a string extra, and 박지영 was added with id 2.
		assertEquals("2", open(0).getStringExtra("id"));
		// Lowercase kim still matches Kim Minsu, because matching ignores case.
		type(tab, R.id.et_search, "kim");
		Intent detail = open(0);
		assertEquals("Kim Minsu", detail.getStringExtra("name"));
		// Both numbers of the folded contact travel in one list extra, in the order the provider
		// holds them.
		assertEquals(Arrays.asList("010-1111-2222", "02-333-4444"), detail.getStringArrayListExtra("phone"));
		type(tab, R.id.et_search, "");
		assertEquals(4, list.getAdapter().getCount());
		// Once the search is cleared, all four entries return, and position 2 is Alice Brown
		// again.
		assertEquals("Alice Brown", open(2).getStringExtra("name"));
	}

	@Test
	public void aReloadClosesTheProvidersCursor() {
		// Registers a recording provider under the same authority, so the next reload reads from
		// it and sees only its single row.
		Recording provider = Robolectric.setupContentProvider(Recording.class, ContactsContract.AUTHORITY);
		provider.add("5", "Lee Jina", "010-2222-3333");
		type(tab, R.id.et_search, "l");
		type(tab, R.id.et_search, "");		// an empty search reloads from the provider
		assertEquals(Arrays.asList("Lee Jina"), names());
		// The last cursor that query returned must be closed once the list has read it.
		assertTrue(provider.cursor.isClosed());
	}

	public static class Recording extends ContactsStub {
		/**
		 * Holds the most recent cursor; each query overwrites it.
		 */
		Cursor cursor;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
		}
	}

	@Test
	public void addAndTheTabMenuOpenTheSystemEditor() {
		// Both the add button and the single options item start an ACTION_INSERT intent.
		click(tab, R.id.btn_add);
		Intent add = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		assertEquals(1, shadowOf(main).getOptionsMenu().size());
		shadowOf(main).clickMenuItem(0);
		assertEquals(Intent.ACTION_INSERT, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void theLongPressMenuDeletesOrEditsTheRowAsShown() {
		// Filtering to kim puts Kim Minsu at position 0, so the menu must act on the rows as
		// displayed, not on the unfiltered order.
		type(tab, R.id.et_search, "kim");
		contextItem(1, 0);
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		// The edit intent's data is the contacts URI with id 1 appended.
		assertEquals(ContactsContract.Contacts.CONTENT_URI + "/1", edit.getData().toString());

		contextItem(0, 0);
		// The toast puts the deleted contact's name in brackets before the success text.
		assertEquals("[ Kim Minsu ] " + main.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		// After a delete the list is reloaded without the filter, and Kim Minsu is gone.
		assertEquals(Arrays.asList("김철수", "박지영", "Alice Brown"), names());

		// Removes Alice Brown's raw contact behind the screen's back. The list still shows her at
		// position 2, and deleting that row then reports failure.
		contacts.delete(ContactsContract.RawContacts.CONTENT_URI, "contact_id=3", null);
		contextItem(0, 2);
		assertEquals("[ Alice Brown ] " + main.getString(R.string.delete_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theDetailCallsEachNumberAndAddsFavourites() {
		// Position 3 is Kim Minsu. With two numbers, the second phone row is shown and the third
		// stays hidden.
		ContactDetail detail = detail(3);
		View screen = detail.getWindow().getDecorView();
		assertEquals("Kim Minsu", text(screen, R.id.tv_name));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lo_phone_2).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.lo_phone_3).getVisibility());
		click(screen, R.id.btn_call2);
		// The second number, 02-333-4444, loses its leading 0 and gains 82, giving 8223334444.
		assertEquals("tel:*111*+8223334444%23", shadowOf(detail).getNextStartedActivity().getData().toString());

		// After the second number is added to favourites, its favourite button hides and the first
		// number's button stays visible.
		click(screen, R.id.btn_fav2);
		assertEquals(main.getString(R.string.contact_add_success), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, screen.findViewById(R.id.btn_fav2).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_fav).getVisibility());
		// Stored favourites stay hidden when the detail opens again
		screen = detail(3).getWindow().getDecorView();
		assertEquals(View.GONE, screen.findViewById(R.id.btn_fav2).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_fav).getVisibility());
	}

	@Test
	public void theDetailMenuEditsOrDeletesAndCloses() {
		// Position 1 is 박지영, whose contact id is 2.
		ContactDetail detail = detail(1);
		// Menu item 0 edits through the contact URI and finishes the detail screen.
		shadowOf(detail).clickMenuItem(0);
		assertEquals(ContactsContract.Contacts.CONTENT_URI + "/2", shadowOf(detail).getNextStartedActivity().getData().toString());
		assertTrue(detail.isFinishing());

		detail = detail(1);
		// Menu item 1 deletes the contact shown and finishes the screen.
		shadowOf(detail).clickMenuItem(1);
		assertEquals(main.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
		// This counts phone rows rather than contacts: five rows minus 박지영's one leaves four.
		assertEquals(4, contacts.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.Data.CONTACT_ID }, null, null, null).getCount());
	}

	@Test
	public void favouritesAreListedSearchedAndCalled() {
		click(detail(1).getWindow().getDecorView(), R.id.btn_fav);		// 박지영
		click(detail(2).getWindow().getDecorView(), R.id.btn_fav);		// Alice Brown
		click(detail(0).getWindow().getDecorView(), R.id.btn_fav);		// 김철수

		// The dialer's favourite key starts the Favorite activity, and the captured intent is
		// built into a real activity here.
		click(Phone.tab(main, 0).getView(), R.id.pad_favorite);
		Favorite favorite = Robolectric.buildActivity(Favorite.class, shadowOf(main).getNextStartedActivity()).setup().get();
		View screen = favorite.getWindow().getDecorView();
		list = screen.findViewById(R.id.listview);
		// Favourites are listed in the same Hangul-first order as contacts, not in the order they
		// were added.
		assertEquals(Arrays.asList("김철수", "박지영", "Alice Brown"), names());
		type(screen, R.id.et_search, "ali");
		assertEquals(Arrays.asList("Alice Brown"), names());
		click(list.getAdapter().getView(0, null, list), R.id.btn_call);
		// Alice Brown's 010-7777-8888 is dialled as 821077778888 inside the service code.
		assertEquals("tel:*111*+821077778888%23", shadowOf(favorite).getNextStartedActivity().getData().toString());
	}

	/**
	 * Renders every adapter row with no recycled view and reads its name, so scrolling has no
	 * effect on what is seen.
	 */
	java.util.List<String> names() {
		String[] names = new String[list.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) names[i] = text(list.getAdapter().getView(i, null, list), R.id.tv_name);
		return Arrays.asList(names);
	}

	/**
	 * Taps the row through the ListView's item click path and returns the intent that the tap
	 * started, or null if it started none.
	 */
	Intent open(int position) {
		shadowOf(list).performItemClick(position);
		return shadowOf(main).getNextStartedActivity();
	}

	ContactDetail detail(int position) {
		return Robolectric.buildActivity(ContactDetail.class, open(position)).setup().get();
	}

	/** Picks an item of the row's long-press menu: 0 delete, 1 update. */
	void contextItem(int item, int position) {
		// A bare RoboMenuItem has no menu info, so this one supplies the row position the way a
		// long press on that row would.
		RoboMenuItem menuItem = new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// Only the position carries information here; the view is null and the id is 0.
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		};
		// Dispatches the item as a context menu selection, which FragmentActivity passes on to its
		// fragments.
		main.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menuItem);
		Phone.idle();
	}
}
