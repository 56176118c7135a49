/*
 * Callback a DateItemView fires on click, with its index, date and itself.
 */
package com.draverel.owner.views;

import java.util.Date;

public interface ItemClickListner {
	public void onItemClicked(int index , Date date, DateItemView dateItemView);
}
