/*
 * Tests the mass SMS flow end to end. MassSMSActivity pages two recipient lists: receiving
 * addresses added through the backend, and contacts installed on the device. A template dialog
 * picks the text, MassSMSOKActivity fills the template's fields and sends, and the SMS ledger
 * records the cost. Static helpers find each page's list, tap rows by their text, read the rows'
 * check boxes and scroll to template fields; openMassSms and chooseTemplate fix the setup order
 * every test follows. The tests cover a normal send, a landscape send whose first try fails, and
 * the rules for select-all, refresh and an insufficient balance.
 */
package com.draverel.owner.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draverel.owner.Contacts;
import com.draverel.owner.Device;
import com.draverel.owner.R;
import com.draverel.owner.activities.MassSMSActivity;
import com.draverel.owner.activities.MassSMSOKActivity;
import com.draverel.owner.activities.MySmsActivity;
import com.draverel.owner.activities.UserCenterActivity;
import com.draverel.owner.address.AddressBookTest;
import com.draverel.owner.views.RefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Mass SMS: recipients from the receiving addresses and the phone's contacts, a template, the send. */
@RunWith(RobolectricTestRunner.class)
public class MassSmsTest {

	/** Page 0 (receiving addresses) or page 1 (contacts) of the mass SMS screen. */
	static ListView page(Activity a, int page) {
		// Both pages' lists share one id, so every match under the pager is collected; only the
		// address page's list is a RefreshListView, and that tells the two apart.
		List<View> lists = new ArrayList<View>();
		find(a.findViewById(R.id.vp_sms_index), lists);
		for (View v : lists) {
			if ((v instanceof RefreshListView) == (page == 0)) {
				return (ListView) v;
			}
		}
		// Reached when the pager holds no list of the wanted kind, for example before that page is
		// built.
		throw new AssertionError("page " + page);
	}

	/**
	 * Depth-first search that stops descending at a match, so a list's own rows are never
	 * searched.
	 */
	private static void find(View v, List<View> into) {
		if (v.getId() == R.id.lv_start_sms_fragment_list) {
			into.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), into);
			}
		}
	}

	/** Taps the row of a list (or a dialog's list) that shows this text. */
	static void tap(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row).contains(text)) {
				// Children are only the visible rows, so the adapter position is the first visible
				// position plus the child index; for example, child 2 with first visible position
				// 5 clicks position 7.
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				Device.idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	static String texts(View v) {
		if (v instanceof TextView) {
			// Each TextView's text ends with " | ", so callers can match neighbouring texts in
			// order, as in "公司 | 晋通物流".
			return ((TextView) v).getText() + " | ";
		}
		StringBuilder b = new StringBuilder();
		// A view that is neither a TextView nor a ViewGroup adds an empty string.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	static List<Boolean> checks(ListView list) {
		List<Boolean> checks = new ArrayList<Boolean>();
		for (int i = 0; i < list.getChildCount(); i++) {
			CheckBox cb = (CheckBox) list.getChildAt(i).findViewById(R.id.cb_msm_item_agreement);
			// Rows without the check box, such as header or footer rows, are skipped, so the
			// result holds one entry per visible recipient row.
			if (cb != null) {
				checks.add(cb.isChecked());
			}
		}
		return checks;
	}

	static Activity openMassSms(Owner owner) throws Exception {
		owner.addReceiver("张三", "13811110001");
		owner.addReceiver("李四", "13811110002");
		Activity centre = Device.start(UserCenterActivity.class, new Intent());
		Device.click(centre, R.id.activity_user_center_sms_ll);
		Activity sms = Device.next(MassSMSActivity.class);
		// The address list fills asynchronously after the screen opens, so the test waits for more
		// than three children before returning.
		Device.waitFor(() -> page(sms, 0).getChildCount() > 3);
		return sms;
	}

	/** Picks a template in the template dialog and confirms it. */
	static void chooseTemplate(String text) {
		// The template dialog appears asynchronously after the start button is pressed; the latest
		// dialog shown is then taken as that dialog.
		Device.waitFor(() -> Device.dialogTexts().contains("选择短信模板"));
		Dialog d = ShadowDialog.getLatestDialog();
		tap((ListView) d.findViewById(R.id.sms_dialog_template_listView), text);
		Device.clickInDialog(R.id.bt_ok);
	}

	@Test
	public void sendsAFilledTemplateToAChosenCustomerAndContact() throws Exception {
		Device.install();
		// Contacts are given as alternating name and number; the first number is written with a
		// country code, spaces and dashes, and the send below must still reach it as 13722220003.
		Contacts.install("王五", "+86 137-2222-0003", "赵六", "13722220004");
		Owner owner = Owner.login(true);
		Activity sms = openMassSms(owner);
		tap(page(sms, 0), "李四");
		Device.click(sms, R.id.tv_sms_activity_tab2);
		tap(page(sms, 1), "王五");
		Device.click(sms, R.id.bt_start_sms_fragment_button);
		chooseTemplate("{company}提醒您");

		MassSMSOKActivity ok = Device.next(MassSMSOKActivity.class);
		assertTrue(Device.text(ok, R.id.bt_ok_context).startsWith("{company}提醒您"));
		ListView fields = (ListView) ok.findViewById(R.id.sms_ok_listView);
		// This template has three fields, and each row of the list holds one input.
		assertEquals(3, fields.getChildCount());
		String[] values = { "晋通物流", "明天", "煤炭" };
		for (int i = 0; i < 3; i++) {
			((EditText) fields.getChildAt(i).findViewById(R.id.bt_ok_activity_et_content)).setText(values[i]);
		}
		assertTrue(Device.texts(ok).contains("公司 | 晋通物流 | 日期 | 明天 | 货物 | 煤炭"));
		Device.click(ok, R.id.bt_ok_activity_button);
		assertTrue(Device.dialogTexts().contains("您确定要给选择的联系人发送短信吗？"));
		// In the send dialog, dialog_cancle is the confirming button.
		Device.clickInDialog(R.id.dialog_cancle);
		Device.waitForToast("短信发送成功！");
		assertTrue(ok.isFinishing());
		// The expected text is the template with the three values put in; both recipients must get
		// exactly this text.
		String text = "晋通物流提醒您：明天有煤炭发往贵处，请做好接货准备。";
		assertEquals(text, Device.sms("13811110002").getString("text"));
		assertEquals(text, Device.sms("13722220003").getString("text"));

		Activity ledger = Device.start(MySmsActivity.class, new Intent());
		// A balance of 50 less one per recipient gives 48 after this two-number send.
		Device.waitFor(() -> Device.text(ledger, R.id.kabi_point).equals("48"));
		assertTrue(Device.texts(ledger).contains(text + " | 13722220003 | "));
		View sent = WalletTest.row(ledger, text);
		assertEquals("-1", ((TextView) sent.findViewById(R.id.trade_item_point)).getText().toString());
		// Each recipient gets its own ledger row of -1, shown in #2484e8 rather than the #FF6633
		// of the gift row in WalletTest.
		assertEquals(Color.parseColor("#2484e8"), WalletTest.amountColour(sent));
	}

	/** Turned sideways the fields do not all fit: each is typed after scrolling to it; a failed send is tried again. */
	@Test
	public void sendsEveryFieldOfAScrolledTemplateAndOnlyWhatTheRetryHolds() throws Exception {
		Device.install();
		Owner owner = Owner.login(true);
		Activity sms = openMassSms(owner);
		tap(page(sms, 0), "李四");
		Device.click(sms, R.id.bt_start_sms_fragment_button);
		chooseTemplate("{company}提醒您");
		// Switching to landscape before the fields screen is built leaves room for fewer than
		// three rows, so the values are typed through field(), which scrolls first.
		RuntimeEnvironment.setQualifiers("+land");
		MassSMSOKActivity ok = Device.next(MassSMSOKActivity.class);
		ListView fields = (ListView) ok.findViewById(R.id.sms_ok_listView);
		assertTrue(fields.getChildCount() < 3);
		String[] values = { "晋通物流", "明天", "煤炭" };
		for (int i = 0; i < 3; i++) {
			field(fields, i).setText(values[i]);
		}
		// Inside Device.offline the send ends in the server-error toast, and the typed fields stay
		// in place for the retry.
		Device.offline("https", () -> {
			Device.click(ok, R.id.bt_ok_activity_button);
			Device.clickInDialog(R.id.dialog_cancle);
			Device.waitForToast("服务器异常，请稍后重试");
		});
		// Emptying the middle field drops that value and its placeholder: "明天有煤炭" in the first
		// test becomes "有煤炭" here.
		field(fields, 1).setText("");
		Device.click(ok, R.id.bt_ok_activity_button);
		Device.clickInDialog(R.id.dialog_cancle);
		Device.waitForToast("短信发送成功！");
		assertEquals("晋通物流提醒您：有煤炭发往贵处，请做好接货准备。", Device.sms("13811110002").getString("text"));
	}

	/** Scrolls the template's field list to field i and gives its input. */
	static EditText field(ListView fields, int i) {
		// setSelection brings field i into view; its child index is i less the first visible
		// position, so field 2 with first visible 1 is child 1.
		fields.setSelection(i);
		Device.idle();
		return (EditText) fields.getChildAt(i - fields.getFirstVisiblePosition()).findViewById(R.id.bt_ok_activity_et_content);
	}

	@Test
	public void selectAllIsPerPageAndTheSendNeedsNumbersAndBalance() throws Exception {
		Device.install();
		// Fifty-one contacts fill 102 name and number slots, from 客户100 with 13633310000 to 客户150
		// with 13633310050.
		String[] people = new String[102];
		for (int i = 0; i < 51; i++) {
			people[2 * i] = "客户" + (100 + i);
			people[2 * i + 1] = "136333" + (10000 + i);
		}
		Contacts.install(people);
		Owner owner = Owner.login(true);
		Activity sms = openMassSms(owner);
		CheckBox all = (CheckBox) sms.findViewById(R.id.cb_register_activity_agreement);
		Device.click(sms, R.id.bt_start_sms_fragment_button);
		// With nothing picked, the start button only toasts.
		Device.waitForToast("您没有选择手机号码！");

		ListView customers = page(sms, 0);
		// a pull-down shows the customers unpicked again, and none is sent to
		tap(customers, "张三");
		// A pull-down replaces the adapter, so the test waits for a new adapter object rather than
		// a row count.
		Object before = customers.getAdapter();
		AddressBookTest.pullDown(customers);
		Device.waitFor(() -> customers.getAdapter() != before);
		assertEquals(List.of(false, false), checks(customers));
		// Resetting the toasts makes sure the toast checked next comes from this click.
		ShadowToast.reset();
		Device.click(sms, R.id.bt_start_sms_fragment_button);
		assertEquals("您没有选择手机号码！", ShadowToast.getTextOfLatestToast());

		customers.findViewById(R.id.xlistview_footer_content).performClick();
		// Loading more when there is nothing more must return the footer to its idle label and not
		// leave it loading.
		Device.waitForToast("没有更多数据了");
		assertTrue(texts(customers).contains("加载更多"));
		assertFalse(texts(customers).contains("正在加载..."));

		Device.click(sms, R.id.cb_register_activity_agreement);
		assertEquals(List.of(true, true), checks(customers));
		Device.click(sms, R.id.tv_sms_activity_tab2);
		// Select-all is kept per page: on the contacts page it shows unchecked, and back on the
		// customers page it shows checked again.
		assertFalse(all.isChecked());
		Device.click(sms, R.id.tv_sms_activity_tab1);
		assertTrue(all.isChecked());
		Device.click(sms, R.id.cb_register_activity_agreement);
		assertEquals(List.of(false, false), checks(customers));
		Device.click(sms, R.id.bt_start_sms_fragment_button);
		Device.waitForToast("您没有选择手机号码！");

		Device.click(sms, R.id.tv_sms_activity_tab2);
		Device.click(sms, R.id.cb_register_activity_agreement);
		// Select-all on the contacts page checks every visible contact row.
		assertFalse(checks(page(sms, 1)).contains(false));
		Device.click(sms, R.id.bt_start_sms_fragment_button);
		chooseTemplate("尊敬的{name}");
		MassSMSOKActivity ok = Device.next(MassSMSOKActivity.class);
		Device.click(ok, R.id.bt_ok_activity_button);
		Device.clickInDialog(R.id.dialog_cancle);
		// Sending to 51 contacts with a balance of 50 fails with the remaining count, and the
		// fields screen stays open.
		Device.waitForToast("短信发送失败\n短信余额不足，剩余50条");
		assertFalse(ok.isFinishing());
	}
}
