/*
 * Drives push messages into the app under Robolectric and checks what each one changes. A push is
 * stored as a DBPushBean row and raises both the KamoApplication message count and the badge
 * number in AppShortCutUtil. The user centre shows that count when it is built again. The second
 * test opens MessageActivity from the user centre and checks three things: the list is newest
 * first, opening zeroes the count while the rows stay unread until the screen stops, and clearing
 * empties both the list and the table. Both tests assume the count and the table start empty.
 */
package com.draverel.owner.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.draverel.owner.Device;
import com.draverel.owner.R;
import com.draverel.owner.activities.MessageActivity;
import com.draverel.owner.application.KamoApplication;
import com.draverel.owner.beans.DBPushBean;
import com.draverel.owner.iconnum.AppShortCutUtil;
import com.draverel.owner.utils.DBUtils;
import com.draverel.owner.utils.UserAccount;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Push messages as Getui delivers them, and the message centre that lists them. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	/**
	 * Rows whose isRead flag is still false; the second test uses this to see when reading is
	 * written back to the database.
	 */
	private static List<DBPushBean> unread() throws Exception {
		return DBUtils.newInstance().findAll(Selector.from(DBPushBean.class).where("isRead", "=", false));
	}

	@Test
	public void pushIsStoredCountedAndRefreshesTheUser() throws Exception {
		Owner owner = new Owner();
		Activity center = owner.userCenter();
		// No push has arrived yet, so the messages badge in the user centre is hidden.
		assertEquals(View.GONE, center.findViewById(R.id.activity_user_center_layout_messages).getVisibility());

		Owner.push(1, "您的货单20240001已有车辆接单");
		List<DBPushBean> stored = DBUtils.newInstance().findAll(DBPushBean.class);
		assertEquals(1, stored.size());
		assertEquals("您的货单20240001已有车辆接单", stored.get(0).getContent());
		assertEquals(1, stored.get(0).getType());
		// One push gives a count of 1 and the badge text "1"; the second push below takes both to
		// 2, so the badge follows the count.
		assertEquals(1, KamoApplication.getMessageCount());
		assertEquals("1", AppShortCutUtil.getLastNum());

		// types 4 and 8 refresh the user from the backend
		owner.review(3);
		Device.wire();
		Owner.push(8, "您的账户信息已更新");
		// The push is handled asynchronously, so the test polls until the user's state reads 3,
		// the value passed to review above.
		Device.waitFor(() -> UserAccount.getInstance().getUser().getState() == 3);
		// Device.wire() is read once before the push and once after it; this assertion looks only
		// at what the second read returns.
		assertFalse(Device.wire().contains("/user/userGet"));
		assertEquals("2", AppShortCutUtil.getLastNum());

		// an empty message only tells so
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.igexin.sdk.action.owner")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("action", 10001));
		// Action 10001 with no payload reaches the receiver as an empty message; it only toasts,
		// since the centre below still shows "2" and not 3.
		Device.waitForToast("收到透传信息！内容为空");

		// the count is kept in the preferences: the user centre shows it when opened again
		center = owner.userCenter();
		// The centre is a new instance here, so "2" shows that the count outlived the first one.
		assertEquals("2", Device.text(center, R.id.activity_user_center_layout_messages));
		assertEquals(View.VISIBLE, center.findViewById(R.id.activity_user_center_layout_messages).getVisibility());
	}

	@Test
	public void messageCentreListsNewestFirstMarksReadAndClears() throws Exception {
		Owner owner = new Owner();
		Owner.push(1, "第一条消息");
		Owner.push(1, "第二条消息");
		Activity center = owner.userCenter();
		assertEquals("2", Device.text(center, R.id.activity_user_center_layout_messages));
		Device.click(center, R.id.activity_user_center_layout_setting_item_layout_message_notice);
		// The click only queues an intent; the test builds MessageActivity from that intent
		// itself, so the activity gets exactly the extras the user centre set.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class, open).setup();
		MessageActivity messages = controller.get();
		Device.idle();
		String texts = Device.texts(messages);
		// Both messages must be shown, and the later push must come before the earlier one in the
		// collected text.
		assertTrue(texts, texts.indexOf("第二条消息") >= 0 && texts.indexOf("第二条消息") < texts.indexOf("第一条消息"));
		// The empty-view layout stays hidden while there are rows; it becomes visible only after
		// the clear below.
		assertEquals(View.GONE, messages.findViewById(R.id.message_activity_linearLayout).getVisibility());
		// Opening the screen zeroes the count and the badge, yet both rows are still unread in the
		// table until the activity stops.
		assertEquals(0, KamoApplication.getMessageCount());
		assertEquals("0", AppShortCutUtil.getLastNum());
		assertEquals(2, unread().size());
		controller.pause().stop();
		assertEquals(0, unread().size());
		// Resumed again so the clear button below acts on a live activity.
		controller.start().resume();

		Device.click(messages, R.id.actionbar_clear);
		assertTrue(Device.dialogTexts().contains("清空消息列表？"));
		// In this dialog, dialog_cancle is the button that carries out the clear.
		Device.clickInDialog(R.id.dialog_cancle);
		assertEquals(0, ((ListView) messages.findViewById(R.id.message_activity_list_view)).getCount());
		assertEquals(View.VISIBLE, messages.findViewById(R.id.message_activity_linearLayout).getVisibility());
		assertTrue(DBUtils.newInstance().findAll(DBPushBean.class).isEmpty());
		Device.click(messages, R.id.actionbar_clear);
		Device.clickInDialog(R.id.dialog_cancle);
		// With nothing left, the same two steps end only in the toast that there are no messages.
		Device.waitForToast("暂时没有消息！");
	}
}
