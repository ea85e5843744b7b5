/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which the phone
 * provides and Robolectric lacks. It answers the Phone query that the Contact tab makes and the
 * RawContacts delete by contact id, from the rows handed to it with add(); one raw contact per
 * contact id. Register it with Robolectric.setupContentProvider(ContactsStub.class,
 * ContactsContract.AUTHORITY).
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ContactsStub extends ContentProvider {
	private final List<String[]> rows = new ArrayList<>();	// contact id, display name, number

	/** One phone row: a contact with several numbers gets one row per number under one id. */
	public ContactsStub add(String contactId, String name, String number) {
		rows.add(new String[] { contactId, name, number });
		return this;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String[]> sorted = new ArrayList<>(rows);
		if (sortOrder != null && sortOrder.startsWith(ContactsContract.Data.CONTACT_ID))
			sorted.sort(Comparator.comparing(r -> r[0]));
		MatrixCursor cursor = new MatrixCursor(projection);
		for (String[] r : sorted) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				if (projection[i].equals(ContactsContract.Data.CONTACT_ID)) values[i] = r[0];
				else if (projection[i].equals(ContactsContract.Contacts.DISPLAY_NAME)) values[i] = r[1];
				else if (projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER)) values[i] = r[2];
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	/** Deletes the raw contact of the id in a "contact_id=ID" selection; answers how many went. */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String id = selection.substring(selection.indexOf('=') + 1).trim();
		return rows.removeIf(r -> r[0].equals(id)) ? 1 : 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("the app inserts through the system editor");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app edits through the system editor");
	}
}
