/*
 * Supplies PhoneCheckAdapter with an address's name and phone and with the static selection map,
 * which other classes read through getIsSelected.
 */
package com.draverel.owner.adapters;

import android.content.Context;

import com.draverel.owner.beans.Address;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receiving addresses to pick SMS recipients from; a new adapter clears the picks.
 */
public class SMSAdapter extends PhoneCheckAdapter<Address> {
	private static Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public SMSAdapter(Context context, List<Address> list) {
		super(context, list);
		// Each new adapter starts with no picks. A map fetched earlier no longer affects the list.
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
	String name(Address address) {
		return address.getName();
	}

	@Override
	String phone(Address address) {
		return address.getPhone();
	}
}
