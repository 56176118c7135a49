/*
 * Fragment that receives the refresh list's pull-down and pull-up callbacks but does nothing on
 * either.
 */
package com.draverel.owner.fragments;

import android.support.v4.app.Fragment;

import com.draverel.owner.views.RefreshListView;

public class HistoryOrdersVoFragment extends Fragment implements RefreshListView.IXListViewListener  {

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}

}
