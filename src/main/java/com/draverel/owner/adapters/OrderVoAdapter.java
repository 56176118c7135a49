/*
 * Adds click handling on top of CommonAdapter's row binding; subclasses still implement convert.
 * After convert has filled the row, the listeners are set with the row's item captured. open then
 * builds the intent for the chosen screen.
 */
package com.draverel.owner.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.draverel.owner.R;
import com.draverel.owner.activities.OrderDetailActivity;
import com.draverel.owner.activities.OrderStatusActivity;
import com.draverel.owner.fragments.OrdersVoFragment;

import java.io.Serializable;
import java.util.List;

/**
 * Rows of the owner's goods orders. A row tap opens the order's detail; on the in-service list
 * (state 1) the vehicle strip opens the order's vehicles. Both get the row's item as "order".
 */
public abstract class OrderVoAdapter<T> extends CommonAdapter<T> {
	private final Context context;
	/**
	 * Compared with OrdersVoFragment.IN_SERVICE. Any other value leaves the vehicle strip without
	 * a listener.
	 */
	private final int state;

	public OrderVoAdapter(Context context, List<T> datas, int itemLayoutId, int state) {
		super(context, datas, itemLayoutId);
		this.context = context;
		this.state = state;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		final T item = getItem(position);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				open(OrderDetailActivity.class, item);
			}
		});
		if (state == OrdersVoFragment.IN_SERVICE) {
			// For the in-service state the row layout must contain ll_orders_item_car_detail, or
			// findViewById returns null here.
			view.findViewById(R.id.ll_orders_item_car_detail).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							open(OrderStatusActivity.class, item);
						}
					});
		}
		return view;
	}

	private void open(Class<?> screen, T item) {
		Intent intent = new Intent(context, screen);
		// The item must be Serializable, or this cast throws ClassCastException.
		intent.putExtra("order", (Serializable) item);
		context.startActivity(intent);
	}
}
