/*
 * Supplies PhoneCheckAdapter with a contact's name and phone and with the static selection map.
 * Other classes read the picks from that map through getIsSelected.
 */
package com.draverel.owner.adapters;

import android.content.Context;

import com.draverel.owner.beans.Contact;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's contacts to pick SMS recipients from; a new adapter clears the picks.
 */
public class ContactAdapter extends PhoneCheckAdapter<Contact> {
	private static Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public ContactAdapter(Context context, List<Contact> list) {
		super(context, list);
		// Replacing the static map drops earlier picks. A map fetched before this point no longer
		// drives the list.
		isSelected = new HashMap<Integer, Boolean>();
	}

	public static Map<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	Map<Integer, Boolean> selected() {
		return isSelected;
	}

	@Override
	String name(Contact contact) {
		return contact.getName();
	}

	@Override
	String phone(Contact contact) {
		return contact.getPhone();
	}
}
