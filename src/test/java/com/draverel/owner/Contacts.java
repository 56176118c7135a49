/*
 * Fake ContentProvider registered under the contacts authority for Robolectric tests. install
 * fills a static table and gives each distinct name an id. query serves both the contact-by-id
 * path and the phone-data path from that table, building a MatrixCursor with the requested
 * columns. pick completes the app's pick-contact request by returning the contact URI of the named
 * person.
 */
package com.draverel.owner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The phone's contacts provider (authority com.android.contacts) as far as the app reads it: the
 * phone numbers (data/phones, by contact) and a contact by its id.
 */
public class Contacts extends ContentProvider {
	/** contact id, name, number */
	private static final List<String[]> rows = new ArrayList<String[]>();

	/** Installs the provider with these people: name, number, name, number... (a name may repeat). */
	public static void install(String... people) {
		rows.clear();
		// Ids follow first appearance, starting at 1, and a repeated name reuses its id. For
		// example, install("A","1","B","2","A","3") gives A id 1 with two rows and B id 2.
		TreeMap<String, Integer> ids = new TreeMap<String, Integer>();
		// A trailing name without a number is ignored.
		for (int i = 0; i + 1 < people.length; i += 2) {
			ids.putIfAbsent(people[i], ids.size() + 1);
			rows.add(new String[] { "" + ids.get(people[i]), people[i], people[i + 1] });
		}
		// Registers a fresh instance on each call. rows is static, so that instance reads the
		// table just filled.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	/** The contacts picker's part: takes the activity's pick request and hands back the person with that name. */
	public static void pick(Activity a, String name) {
		// Takes the next queued started activity, which must be the app's pick request, or the
		// asserts fail.
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, asked.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, asked.getData());
		for (String[] r : rows) {
			// Uses the first row with that name, and its id becomes the last segment of the
			// returned contact URI.
			if (r[1].equals(name)) {
				shadowOf(a).receiveResult(asked, Activity.RESULT_OK,
						new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, r[0])));
				return;
			}
		}
		// Fails the test when no row has the name.
		throw new AssertionError(name);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		List<String> segments = uri.getPathSegments();
		// The first path segment picks the row shape: "contacts" yields contact columns, and any
		// other path yields phone columns.
		String[] all = segments.get(0).equals("contacts")
				? new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }
				: new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER };
		String[] columns = projection == null ? all : projection;
		List<String[]> found = new ArrayList<String[]>(rows);
		if (segments.get(0).equals("contacts")) {
			// For a contacts URI the second segment is the id. Only one row is kept, because a
			// contact with several numbers has several rows.
			found.removeIf(r -> !r[0].equals(segments.get(1)));
			found = found.isEmpty() ? found : found.subList(0, 1);
		} else if (selection != null) {
			found.removeIf(r -> !r[0].equals(args[0]));
		}
		if (Phone.DISPLAY_NAME.equals(sort)) {
			// Sorts by name only when the sort order is exactly the display-name column; otherwise
			// rows keep install order.
			found.sort((a, b) -> a[1].compareTo(b[1]));
		}
		MatrixCursor c = new MatrixCursor(columns);
		for (String[] r : found) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				// Values by column name: the number column gets the number, any name ending in _id
				// gets the contact id, and every other column gets the name.
				values[i] = columns[i].equals(Phone.NUMBER) ? r[2] : columns[i].endsWith("_id") ? r[0] : r[1];
			}
			c.addRow(values);
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}
}
