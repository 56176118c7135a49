/*
 * Shows the push messages stored locally as DBPushBean rows, newest first, and lets the user
 * delete them all after a confirmation. Opening the screen sets the message count to zero and
 * rebuilds the launcher shortcut badge. Each onStop marks every stored row that is still unread as
 * read. GoneLayout is hidden while there are messages and shown again after clearing.
 */
package com.draverel.owner.activities;

import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draverel.owner.R;
import com.draverel.owner.adapters.MessageAdapter;
import com.draverel.owner.application.KamoApplication;
import com.draverel.owner.beans.DBPushBean;
import com.draverel.owner.dialog.NomalDialogWithStringContent;
import com.draverel.owner.fragments.OrdersVoMainFragment;
import com.draverel.owner.iconnum.AppShortCutUtil;
import com.draverel.owner.utils.DBUtils;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.log.Rlog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back;
	DbUtils dbUtils = DBUtils.newInstance();
	private TextView textViewClear;
	ListView message_activity_list_view;
	MessageAdapter adapter;
	List<DBPushBean> messages;
	DisplayMetrics dm;
	List<DBPushBean> reversedMessages;
	private LinearLayout GoneLayout;

	/**
	 * The delete runs in onCancelClick; onOKClick only closes the dialog. With zero rows it only
	 * shows a toast, and with a null list it goes straight to dismiss.
	 */
	NomalDialogWithStringContent.DialogClickListener dialoglistener = new NomalDialogWithStringContent.DialogClickListener() {

		@Override
		public void onOKClick(DialogInterface dialog) {
			dialog.dismiss();
		}

		@Override
		public void onCancelClick(DialogInterface dialog) {
			if (messages != null) {
				if (messages.size() == 0) {
					ToastUtils.showToast("暂时没有消息！");
				} else {
					try {
						// Rows are deleted before the list is cleared; if deleteAll throws, the
						// list, adapter and count stay as they were.
						dbUtils.deleteAll(DBPushBean.class);
						messages.clear();
						// The new adapter wraps the now empty messages list and replaces the one
						// over reversedMessages.
						adapter = new MessageAdapter(
								MessageActivity.this, dm.widthPixels, messages);
						KamoApplication.setMessageCount(0);
						message_activity_list_view.setAdapter(adapter);
						GoneLayout.setVisibility(View.VISIBLE);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
			dialog.dismiss();
		}
	};

	@Override
	public void setContentView() {
		setContentView(R.layout.kamo_message_activity);
	}

	@Override
	public void findViews() {
		message_activity_list_view = (ListView) findViewById(R.id.message_activity_list_view);
		GoneLayout = (LinearLayout) findViewById(R.id.message_activity_linearLayout);
		iv_back = (ImageView) findViewById(R.id.actionbar_back);
		iv_back.setOnClickListener(this);
		textViewClear = (TextView) findViewById(R.id.actionbar_clear);
		textViewClear.setOnClickListener(this);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		messages = new ArrayList<DBPushBean>();
		try {
			// findAll may return null; messages is then null and the list keeps no adapter.
			messages = dbUtils.findAll(DBPushBean.class);
			if (messages != null && messages.size() != 0) {
				GoneLayout.setVisibility(View.GONE);
				// newest messages first
				reversedMessages = new ArrayList<DBPushBean>();
				// messages keeps database order, and the adapter receives the reversed copy
				// reversedMessages.
				for (int i = messages.size() - 1; i >= 0; i--) {
					// Example: stored rows [m1, m2, m3] become [m3, m2, m1].
					reversedMessages.add(messages.get(i));
				}
				adapter = new MessageAdapter(MessageActivity.this,
						dm.widthPixels, reversedMessages);
				message_activity_list_view.setAdapter(adapter);
			} 
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Each row with isRead false is updated one at a time, so the messages shown here count as
		// read once the screen stops.
		Selector selector = Selector.from(DBPushBean.class).where("isRead", "=", false);
		try {
			DbUtils db = DBUtils.newInstance();
			List<DBPushBean> unreadMessages = db.findAll(selector);
			if(unreadMessages!=null && unreadMessages.size()!=0){
				for(DBPushBean message : unreadMessages){
					Rlog.d(message.toString());
					message.setRead(true);
					db.update(message);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();

		}
	}

	@Override
	public void getData() {
		// The count is reset before the shortcut is rebuilt, so the badge gets the reset value as
		// text.
		KamoApplication.setMessageCount(0);
		AppShortCutUtil.addNumShortCut(MessageActivity.this, OrdersVoMainFragment.class,
				true, KamoApplication.getMessageCount()+"", true);
	}

	@Override
	public void showContent() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.actionbar_clear:
			NomalDialogWithStringContent nomalDialog = new NomalDialogWithStringContent(
					this, "提示", "清空消息列表？", "取消", "确定", dialoglistener);				
			nomalDialog.setDailDialog();
			break;

		default:
			break;
		}
	}
}
