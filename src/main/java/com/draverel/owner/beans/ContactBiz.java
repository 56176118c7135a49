/*
 * Queries the phone-number rows of the contacts provider, sorted by display name, and turns each
 * non-blank number into a Contact holding the trimmed number.
 */
package com.draverel.owner.beans;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's contacts (needs READ_CONTACTS).
 */
public class ContactBiz {
	private Context mContext;

	public ContactBiz(Context context) {
		mContext = context;
	}

	/**
	 * One entry per phone number, by name; numbers without text are left out. Never null.
	 */
	public List<Contact> findAllContacts() {
		List<Contact> contacts = new ArrayList<Contact>();
		// The projection fixes column 0 as the name and column 1 as the number, which the loop
		// reads by index.
		Cursor cursor = mContext.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null,
				Phone.DISPLAY_NAME);
		// query can return null; returning the empty list here keeps the never-null promise.
		if (cursor == null) {
			return contacts;
		}
		try {
			while (cursor.moveToNext()) {
				String phone = cursor.getString(1);
				// The second check drops numbers made only of spaces, such as "  ", which trim to
				// an empty string.
				if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(phone.trim())) {
					contacts.add(new Contact(cursor.getString(0), phone.trim()));
				}
			}
		} finally {
			cursor.close();
		}
		return contacts;
	}
}
