package com.draverel.owner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draverel.owner.R;
import com.draverel.owner.beans.DBPushBean;
import com.draverel.owner.utils.DateUrtils;

import java.util.List;

/**
 * Stored push messages: title, time, text wrapped to the screen width, and a mark while unread.
 */
public class MessageAdapter extends BaseAdapter {
	private Context context;
	private int screenWidth;
	private List<DBPushBean> list;

	public MessageAdapter(Context context, int screenWidth, List<DBPushBean> list) {
		this.context = context;
		this.screenWidth = screenWidth;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public DBPushBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_message_itme, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.kamo_message_itme_title);
			holder.unread = convertView.findViewById(R.id.kamo_message_itme_tong);
			holder.time = (TextView) convertView.findViewById(R.id.kamo_message_itme_time);
			holder.content = (TextView) convertView.findViewById(R.id.kamo_message_itme_content);
			holder.content.setMaxWidth(screenWidth - convertView.getPaddingLeft()
					- convertView.getPaddingRight());
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DBPushBean message = getItem(position);
		holder.title.setText("系统消息");
		holder.unread.setVisibility(message.isRead() ? View.INVISIBLE : View.VISIBLE);
		holder.time.setText(message.getRecieveTime() == null ? "" : DateUrtils.formate(message.getRecieveTime()));
		holder.content.setText(message.getContent());
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		View unread;
		TextView time;
		TextView content;
	}
}
