/*
 * Fills each row from one DBPushBean through ViewHolder's chained setters. The title is a fixed
 * text. The unread mark hides once isRead is true. A null receive time leaves the time empty.
 */
package com.draverel.owner.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.draverel.owner.R;
import com.draverel.owner.beans.DBPushBean;
import com.draverel.owner.utils.DateUrtils;

import java.util.List;

/**
 * Stored push messages: title, time, text wrapped to the screen width, and a mark while unread.
 */
public class MessageAdapter extends CommonAdapter<DBPushBean> {
	private int screenWidth;

	public MessageAdapter(Context context, int screenWidth, List<DBPushBean> list) {
		super(context, list, R.layout.activity_message_itme);
		this.screenWidth = screenWidth;
	}

	@Override
	public void convert(ViewHolder helper, DBPushBean message) {
		View row = helper.getConvertView();
		TextView content = helper.getView(R.id.kamo_message_itme_content);
		// Caps the text at the screen width minus the row's side padding so a long message wraps
		// inside the row. For example, 1080 - 24 - 24 gives 1032 px.
		content.setMaxWidth(screenWidth - row.getPaddingLeft() - row.getPaddingRight());
		// INVISIBLE rather than GONE keeps the mark's space, so read and unread rows line up.
		helper.setText(R.id.kamo_message_itme_title, "系统消息")
				.setViewVisibility(R.id.kamo_message_itme_tong, message.isRead() ? View.INVISIBLE : View.VISIBLE)
				.setText(R.id.kamo_message_itme_time,
						message.getRecieveTime() == null ? "" : DateUrtils.formate(message.getRecieveTime()))
				.setText(R.id.kamo_message_itme_content, message.getContent());
	}
}
