/*
 * get returns the holder stored in a recycled row's tag when the layout id matches; otherwise it
 * inflates a new row and tags it. getView finds each child once and caches it by id. The setters
 * return this so calls can chain.
 */
package com.draverel.owner.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The views of one list row, kept as the row's tag; views are found once and remembered.
 */
public class ViewHolder {
	/**
	 * Caches child views by id. A null lookup result is stored too, but reading it back as null
	 * triggers findViewById again.
	 */
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;
	private final int mLayoutId;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mLayoutId = layoutId;
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag links the row back to this holder so get can find it when the row is recycled.
		mConvertView.setTag(this);
	}

	/**
	 * The holder of a recycled row of the same layout, or a new row when there is none.
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// The layout check stops a list that mixes layouts from binding a row to the wrong set
			// of views.
			if (holder.mLayoutId == layoutId) {
				return holder;
			}
		}
		return new ViewHolder(context, parent, layoutId);
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The cast is unchecked, so the caller's expected type decides it. Asking for a TextView
		// at an ImageView's id throws ClassCastException at the call site.
		return (T) view;
	}

	public ViewHolder setText(int viewId, CharSequence text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setTextColor(int viewId, int color) {
		TextView view = getView(viewId);
		view.setTextColor(color);
		return this;
	}

	public ViewHolder setViewVisibility(int viewId, int visibility) {
		getView(viewId).setVisibility(visibility);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	/**
	 * Loads the picture in the background through Universal Image Loader.
	 */
	public ViewHolder setImageByUrl(int viewId, String url) {
		ImageView view = getView(viewId);
		// Needs the loader to be initialised first, which KamoApplication.onCreate does.
		ImageLoader.getInstance().displayImage(url, view);
		return this;
	}
}
