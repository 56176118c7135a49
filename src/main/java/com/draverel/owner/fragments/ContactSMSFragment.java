/*
 * Lists the phone's contacts, read once through ContactBiz when the view is created, and lets the
 * user tick contacts whose numbers become mass SMS recipients. Every selection change rewrites
 * phoneList into shared preferences under the MassSMSreceive key, and select-all and clear-all
 * arrive through listeners registered on the host MassSMSActivity. Ticks are kept by row position
 * in ContactAdapter's static map.
 */
package com.draverel.owner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.draverel.owner.R;
import com.draverel.owner.activities.MassSMSActivity;
import com.draverel.owner.adapters.ContactAdapter;
import com.draverel.owner.beans.Contact;
import com.draverel.owner.beans.ContactBiz;
import com.draverel.owner.utils.SPUtils;
import com.draverel.owner.utils.log.Rlog;

import java.util.ArrayList;
import java.util.List;

public class ContactSMSFragment extends BaseFragment {

	private String TAG = "receiveSMSFragment";
	private View view;
	private List<Contact> mContact;
	private ListView lv;
	private ContactAdapter adapter;

	private List<String> phoneList = new ArrayList<String>();

	private CheckBox cb_register_activity_agreement;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.sms_receive_fragment, container, false);
		lv = (ListView) view
				.findViewById(R.id.lv_start_sms_fragment_list);
		
		// Reads all contacts synchronously while the view is built.
		mContact =  new ContactBiz(getActivity()).findAllContacts();
		if(mContact != null){
			Rlog.i(TAG+"====================",mContact.toString());
			adapter = new ContactAdapter(getActivity(), mContact);
			lv.setAdapter(adapter);
			
			
			// Clears numbers stored by an earlier view so the saved recipients match the unticked
			// list.
			phoneList.removeAll(phoneList);	
			savePhone(phoneList);
		}
		

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A contact without a number cannot be ticked; the tap is ignored. Positions map
				// straight to mContact indices here.
				if (mContact.get(position).getPhone() == null) {
					return;
				}
				ContactAdapter.ViewHolder vh = (ContactAdapter.ViewHolder) view.getTag();
				vh.cb.toggle();// 反转CheckBox的选择状态
				ContactAdapter.getIsSelected().put(position, vh.cb.isChecked());
				if (ContactAdapter.getIsSelected().get(position)) {
					phoneList.add(mContact.get(position).getPhone().toString());
					savePhone(phoneList);
				} else {
					phoneList.remove(mContact.get(position).getPhone()
							.toString());
					savePhone(phoneList);
				}
			}
		});
		
		setInOclick();

		return view;
	}

	private void setInOclick() {
		MassSMSActivity activity = (MassSMSActivity) getActivity();
		// The checkbox is looked up in the activity's layout rather than this fragment's view, and
		// setSelectAll reads its state.
		cb_register_activity_agreement = (CheckBox) activity.findViewById(R.id.cb_register_activity_agreement);
		activity.setreceiveerButtonListener(new MassSMSActivity.ReceiveListener() {
			@Override
			public void OnReceiveEditer(boolean isReceiveEdit) {
				phoneList.removeAll(phoneList);
				savePhone(phoneList);
				if (mContact.size() != 0) {
					Rlog.d("mContact.size=====", mContact.toString());
					for (int i = 0; i < mContact.size(); i++) {
						// Select-all skips contacts without a number; with three contacts where
						// the middle one has no phone, only indices 0 and 2 are set true and two
						// numbers are saved.
						if (mContact.get(i).getPhone() != null) {
							ContactAdapter.getIsSelected().put(i, true);
							phoneList.add(mContact.get(i).getPhone());
							savePhone(phoneList);
						}
					}
					Rlog.d("mContact.size=====111111111111");
				}
				adapter.notifyDataSetChanged();
			}
		});
		activity.setreceivefalseButtonListener(new MassSMSActivity.receivefalseListener() {
			@Override
			public void onreceivefalseEditer(boolean falseEdit) {
				phoneList.removeAll(phoneList);
				savePhone(phoneList);
				if (mContact.size() != 0) {
					for (int i = 0; i < mContact.size(); i++) {
						// Clear-all resets every index, with or without a number, then saves the
						// already emptied list.
						ContactAdapter.getIsSelected().put(i, false);
						phoneList.remove(mContact.get(i).getPhone());
						savePhone(phoneList);
					}
					Rlog.d("mContact.size=====000000000000");
				}
				adapter.notifyDataSetChanged();
			}
		});

	}

	// save selected phone Number to sharedpreferences ============start
	public void savePhone(List<String> phones) {
		// Same format as the address list: a trailing comma after each number, or an empty string
		// when nothing is ticked.
		String send = "";
		Rlog.d("str ======", phones);
		if (phones != null && phones.size() != 0) {
			for (int i = 0; i < phones.size(); i++) {
				send = send + phones.get(i) + ",";
			}
		}
		SPUtils.put(getActivity(), "MassSMSreceive", send);
	}
	// =============save selected phone Number ============end

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	public void setSelectAll() {
		List<Contact> contactsWithPhone = new ArrayList<Contact>();
		// Drops contacts lacking a name or phone; j-- re-examines the same index because the next
		// element shifted into it, so for [A, B without phone, C] removing B at 1 moves C to 1,
		// which is checked next.
		for (int j = 0; j < mContact.size(); j++) {
			if (mContact.get(j).getName() != null) {
				if (mContact.get(j).getPhone() != null) {
					contactsWithPhone.add(mContact.get(j));
				} else {
					mContact.remove(j--);
				}
			} else {
				mContact.remove(j--);
			}
		}
		for (int i = 0; i < mContact.size(); i++) {
			// Each remaining index takes the activity checkbox's state; phoneList and the stored
			// numbers are left unchanged here.
			if (cb_register_activity_agreement.isChecked()) {
				ContactAdapter.getIsSelected().put(i, true);
			} else {
				ContactAdapter.getIsSelected().put(i, false);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
