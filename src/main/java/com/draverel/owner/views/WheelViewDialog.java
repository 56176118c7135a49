/*
 * Shows three linked WheelViews for province, city and district, filled from a JSON asset read
 * once in onCreate. A province change rebuilds the city wheel, which resets to its first city and
 * in turn rebuilds the districts; a city change rebuilds only the districts. The three String
 * arrays mirror what each wheel shows. Confirm reads them by the wheels' current indices, hands
 * the names to the callback and then dismisses.
 */
package com.draverel.owner.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;

import com.draverel.owner.R;
import com.draverel.owner.adapters.ArrayWheelAdapter;
import com.draverel.owner.utils.log.Rlog;
import com.draverel.owner.widget.OnWheelChangedListener;
import com.draverel.owner.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Province / city / district picker over assets/region.json
 * ([{name, cities: [{name, districts: [..]}]}]). Confirm passes the three names to the callback.
 */
public class WheelViewDialog extends Dialog implements View.OnClickListener, OnWheelChangedListener {
	private Context context;
	private WheelViewDialogCallBack mClickCallback;
	private WheelView id_province;
	private WheelView id_city;
	private WheelView id_district;
	/**
	 * Stays empty when loadRegions fails to read or parse, and every wheel is then empty.
	 */
	private JSONArray regions = new JSONArray();
	private String[] provinces = new String[0];
	private String[] cities = new String[0];
	private String[] districts = new String[0];

	public WheelViewDialog(Context context, WheelViewDialogCallBack callBack) {
		super(context);
		this.context = context;
		mClickCallback = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		View localView = getLayoutInflater().inflate(R.layout.wheeldialog, null);
		localView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_bottom_to_top));
		setContentView(localView);
		// Stretches the window to the full screen; the transparent background set above leaves the
		// inflated layout to cover it.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		id_province = (WheelView) findViewById(R.id.id_province);
		id_city = (WheelView) findViewById(R.id.id_city);
		id_district = (WheelView) findViewById(R.id.id_district);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		// Only province and city need listening; the district wheel is read only when confirm is
		// pressed.
		id_province.addChangingListener(this);
		id_city.addChangingListener(this);

		loadRegions();
		provinces = names(regions);
		id_province.setViewAdapter(new ArrayWheelAdapter<String>(context, provinces));
		id_province.setVisibleItems(7);
		id_city.setVisibleItems(7);
		id_district.setVisibleItems(7);
		// With no provinces, updateCities is skipped because cityArray would find no object at
		// index 0.
		if (provinces.length > 0) {
			updateCities();
		}
	}

	private void loadRegions() {
		try {
			InputStream in = context.getAssets().open("region.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			// Decoded once after all bytes are collected, so multi-byte UTF-8 characters split
			// across 4096-byte reads stay intact.
			regions = new JSONArray(out.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			Rlog.e("region.json", e.toString());
		}
	}

	private String[] names(JSONArray array) {
		String[] names = new String[array.length()];
		for (int i = 0; i < names.length; i++) {
			names[i] = array.optJSONObject(i).optString("name");
		}
		return names;
	}

	private JSONArray cityArray() {
		return regions.optJSONObject(id_province.getCurrentItem()).optJSONArray("cities");
	}

	private void updateCities() {
		// cityArray indexes regions by the province wheel's current index, so the wheel and
		// regions must stay in the same order.
		cities = names(cityArray());
		id_city.setViewAdapter(new ArrayWheelAdapter<String>(context, cities));
		// If the city index was not already 0, this fires onChanged, which rebuilds the districts.
		// The explicit call below covers the case where it was already 0 and nothing fires.
		id_city.setCurrentItem(0);
		updateDistricts();
	}

	private void updateDistricts() {
		// District entries are plain strings, not objects with a name, so names() is not used
		// here.
		JSONArray array = cityArray().optJSONObject(id_city.getCurrentItem()).optJSONArray("districts");
		districts = new String[array.length()];
		for (int i = 0; i < districts.length; i++) {
			districts[i] = array.optString(i);
		}
		id_district.setViewAdapter(new ArrayWheelAdapter<String>(context, districts));
		id_district.setCurrentItem(0);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == id_province) {
			updateCities();
		} else if (wheel == id_city) {
			updateDistricts();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// With no districts, nothing is reported, but the dialog still closes.
			if (districts.length > 0) {
				mClickCallback.clicked(provinces[id_province.getCurrentItem()], cities[id_city.getCurrentItem()],
						districts[id_district.getCurrentItem()]);
			}
			dismiss();
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		}
	}
}
