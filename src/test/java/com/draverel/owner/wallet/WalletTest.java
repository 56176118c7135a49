/*
 * Tests the wallet screens. MyPurseActivity leads to the SMS ledger and to the points ledger; both
 * use a kabi_list of rows with a description and a signed amount, and a kabi_point field showing
 * the balance. The helpers find a row by its description, read its amount colour and press the
 * list footer to load more. Balances come from backend state: a new owner is given 50 messages,
 * and each invite made through user/invite adds 10 points.
 */
package com.draverel.owner.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draverel.owner.Device;
import com.draverel.owner.R;
import com.draverel.owner.activities.MyKaBiActivity;
import com.draverel.owner.activities.MyPurseActivity;
import com.draverel.owner.activities.MySmsActivity;
import com.draverel.owner.activities.UserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The wallet: the SMS ledger and the points ledger, reached from the user centre. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	/** The row of a ledger list (after its header) that shows this text. */
	static View row(Activity a, String text) {
		ListView list = (ListView) a.findViewById(R.id.kabi_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView desc = (TextView) list.getChildAt(i).findViewById(R.id.trade_item_desc);
			// Only rows that carry a description view are compared, so header and footer rows are
			// passed over.
			if (desc != null && desc.getText().toString().equals(text)) {
				return list.getChildAt(i);
			}
		}
		// The failure message includes all of the screen's text, to show what the ledger held
		// instead.
		throw new AssertionError("no row " + text + " in " + Device.texts(a));
	}

	static int amountColour(View row) {
		return ((TextView) row.findViewById(R.id.trade_item_point)).getCurrentTextColor();
	}

	static void loadMore(Activity a) {
		a.findViewById(R.id.xlistview_footer_content).performClick();
		Device.idle();
	}

	@Test
	public void walletShowsSmsBalanceAndPointsWithTheirEntries() throws Exception {
		Device.install();
		Owner owner = Owner.login(true);
		// One invite of a phone derived from the owner's own gives a points balance of 10.
		String friend = "137" + owner.phone.substring(3);
		Device.call("user/invite", "user_id", "" + owner.id, "phone", friend);
		Activity centre = Device.start(UserCenterActivity.class, new Intent());
		Device.click(centre, R.id.activity_user_center_layout_setting_item_kabi);
		Activity purse = Device.next(MyPurseActivity.class);

		Device.click(purse, R.id.activity_user_center_layout_setting_item_my_sms);
		Activity sms = Device.next(MySmsActivity.class);
		// The balance loads asynchronously, so the test waits for "50" before reading any rows.
		Device.waitFor(() -> Device.text(sms, R.id.kabi_point).equals("50"));
		View gift = row(sms, "新用户赠送短信");
		assertTrue(Device.texts(sms).contains(owner.phone + " | "));
		assertEquals("+50", ((TextView) gift.findViewById(R.id.trade_item_point)).getText().toString());
		assertEquals(Color.parseColor("#FF6633"), amountColour(gift));
		// The no-records layout stays hidden while the ledger has entries.
		assertEquals(View.GONE, sms.findViewById(R.id.mykabi_activity_linearLayout).getVisibility());
		loadMore(sms);
		Device.waitForToast("没有更多数据了");
		// The adapter count less its two non-entry items gives the entries: one gift makes 3 - 2 =
		// 1, and loading more must add none.
		assertEquals(1, ((ListView) sms.findViewById(R.id.kabi_list)).getAdapter().getCount() - 2);

		Device.click(purse, R.id.activity_user_center_layout_setting_item_my_rewords);
		Activity points = Device.next(MyKaBiActivity.class);
		Device.waitFor(() -> Device.text(points, R.id.kabi_point).equals("10"));
		View invite = row(points, "邀请好友" + friend);
		assertEquals("+10", ((TextView) invite.findViewById(R.id.trade_item_point)).getText().toString());
		assertFalse(Device.texts(points).contains("暂无记录"));
	}

	@Test
	public void pointsLedgerStaysWhereItWasScrolledWhenMoreLoad() throws Exception {
		Device.install();
		Owner owner = Owner.login(true);
		// Six invites of fresh phones give a balance of 60.
		for (int i = 0; i < 6; i++) {
			Device.call("user/invite", "user_id", "" + owner.id, "phone", Device.phone());
		}
		Activity points = Device.start(MyKaBiActivity.class, new Intent());
		ListView list = (ListView) points.findViewById(R.id.kabi_list);
		Device.waitFor(() -> Device.text(points, R.id.kabi_point).equals("60"));
		// The list is scrolled to position 3 before loading more; once the load brings the entries
		// to 6, the first visible position must still be 3, so the load must not reset the scroll.
		list.setSelection(3);
		Device.idle();
		loadMore(points);
		Device.waitFor(() -> list.getAdapter().getCount() - 2 == 6);
		Device.idle();
		assertEquals(3, list.getFirstVisiblePosition());
	}

	@Test
	public void emptyPointsLedgerShowsNoRecordsWithoutCrashing() throws Exception {
		Device.install();
		// An unverified owner with no invites has a balance of 0 and an empty points ledger.
		Owner.login(false);
		Activity points = Device.start(MyKaBiActivity.class, new Intent());
		Device.waitForToast("没有更多数据了");
		assertEquals("0", Device.text(points, R.id.kabi_point));
		assertTrue(Device.texts(points).contains("暂无记录"));
		// After the reset no toast may be pending, so the toast from the first load was the only
		// one.
		ShadowToast.reset();
		assertEquals("", Device.toasts());
		loadMore(points);
		Device.waitForToast("没有更多数据了");
		// Loading more on an empty ledger toasts again and keeps the no-records text.
		assertTrue(Device.texts(points).contains("暂无记录"));
	}
}
