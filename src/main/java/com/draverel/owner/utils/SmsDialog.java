/*
 * Loads SMS templates from the server and lets the user pick one in a dialog. dialog() shows a
 * non-cancelable progress dialog and sends the GET. On a code 0 response it fills three parallel
 * lists with each template's msg, value and id, then getdate builds the picker. Tapping a row
 * records its position and marks only that row selected. OK hands the position and all three lists
 * to the smsDialogClick callback, and cancel calls btCancelClick. The loading dialog is dismissed
 * in both the success and the failure callback.
 */
package com.draverel.owner.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.draverel.owner.R;
import com.draverel.owner.adapters.dialogAdapter;
import com.draverel.owner.utils.log.Rlog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信模板选择SmsDialog
 */
public class SmsDialog {

	String key;
	private ListView dialogListView;
	private dialogAdapter dialogadapter;
	/**
	 * mlist, valuelist and idlist are filled together, so index i in each list refers to the same
	 * template.
	 */
	private List<String> mlist = new ArrayList<String>();
	private List<String> idlist = new ArrayList<String>();
	private List<String> valuelist = new ArrayList<String>();
	private Button bt_ok;
	private Button bt_cancel;
	private Context mContext;
	private smsDialogClick smsdialogClick;
	protected ProgressDialog mProgressDialog;
	View mLoadingView;

	public SmsDialog(Context context, smsDialogClick click) {
		mContext = context;
		smsdialogClick = click;
	}

	/**
	 * Row last tapped in the list. It starts at 0, so pressing OK without a tap reports the first
	 * template.
	 */
	private int mPosition;

	public void dialog() {

		startLoadingStatus("正在刷新数据，请稍等");

		HttpUtils h = new HttpUtils();
		// Clears the shared xUtils response cache so this GET fetches a new template list instead
		// of a cached reply.
		HttpUtils.sHttpCache.clear();
		h.send(HttpRequest.HttpMethod.GET, "http://api.example/system/getSmsModel",
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						stopLoadingStatus();
						Rlog.d("arg1========", arg1.toString());
						ToastUtils.showToast("服务器异常，请稍后重试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						stopLoadingStatus();
						try {
							JSONObject o = new JSONObject(arg0.result);
							if (o.getInt("code") == 0) {
								Rlog.a("SmsDialog=============", o.toString());
								JSONArray jsonArray = o.getJSONArray("object");
								Rlog.a("jsonArray=============",jsonArray.toString());
								// The instance lists are emptied first, so a second dialog() call
								// on the same instance lists each template once.
								mlist.clear();
								valuelist.clear();
								idlist.clear();
								// Every element needs msg, value and id. A missing key throws
								// JSONException, which the catch below turns into a toast, and
								// getdate is then skipped.
								for (int i = 0; i < jsonArray.length(); i++) {
									
									String msg = (String) jsonArray.getJSONObject(i).get("msg");// message部分
									mlist.add(msg);
									String value = (String) jsonArray.getJSONObject(i).get("value");// 短信具体数据
									valuelist.add(value);
									int id = jsonArray.getJSONObject(i).getInt("id");// id部分
									idlist.add("" + id);
								}

								Rlog.d("mlist====", mlist.toString());
								Rlog.d("idlist====", idlist.toString());
								Rlog.d("valuelist====", valuelist.toString());
								getdate();

							} else {
								// A nonzero code shows the server's msg and opens no dialog.
								ToastUtils.showToast("获取模板失败\n"
										+ o.getString("msg") + "\n请稍后重试");
							}

						} catch (JSONException e) {
							ToastUtils.showToast("服务器异常，请稍后重试");
							Rlog.d("JSONException e===", e.toString());
							e.printStackTrace();
						}

					}

				});

	}

	/**
	 * 获取数据后填充视图
	 */
	private void getdate() {
		// 将自定义的布局文件添加到alertDialog中
		View dialogView = LayoutInflater.from(mContext).inflate(
				R.layout.sms_dialog_template, null);
		// 获取布局文件控件
		bt_ok = (Button) dialogView.findViewById(R.id.bt_ok);
		bt_cancel = (Button) dialogView.findViewById(R.id.bt_cancel);
		dialogListView = (ListView) dialogView
				.findViewById(R.id.sms_dialog_template_listView);
		// listView数据填充
		dialogadapter = new dialogAdapter(mContext, mlist);
		// The adapter gets mlist itself, the same list the success callback filled.
		dialogListView.setAdapter(dialogadapter);
		// 条目监听
		dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Rlog.d("SMS_Dialog----position====", Integer.valueOf(position));
				// After the tap, the selection map is rewritten so only the tapped index is true,
				// and notifyDataSetChanged redraws the rows from that map.
				mPosition = position;

				dialogAdapter.ViewHolder holder = (dialogAdapter.ViewHolder) view.getTag();
				holder.checkBox.toggle();
				if (mlist != null) {
					for (int i = 0; i < mlist.size(); i++) {
						Rlog.d("================", Integer.valueOf(i));
						if (i == mPosition) {
							Rlog.d("SMS_Dialog----i====", Integer.valueOf(i));
							dialogAdapter.getIsSelected().put(i, true);
						} else {
							Rlog.d("SMS_Dialog++++i====", Integer.valueOf(i));
							dialogAdapter.getIsSelected().put(i, false);

						}
						dialogadapter.notifyDataSetChanged();
					}

				}
			}
		});

		// dialog显示以及相应点击事件监听
		AlertDialog alertDialog = new AlertDialog.Builder(mContext).setView(
				dialogView).create();
		// Button handlers are attached once the dialog is showing, so each handler can dismiss it
		// through the DialogInterface it receives.
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(final DialogInterface dialog) {
				bt_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The callback runs before dismiss and receives values, messages and ids
						// in that order, matching the interface's mValue, mMsg and mId.
						smsdialogClick.btOkClick(dialog, mPosition, valuelist,
								mlist, idlist);
						dialog.dismiss();
					}
				});

				bt_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						smsdialogClick.btCancelClick();
						dialog.dismiss();
					}
				});
			}
		});

		alertDialog.show();
	}

	/**
	 * 接口回调
	 * 
	 */
	public interface smsDialogClick {
		public void btOkClick(DialogInterface d, int position,
				List<String> mValue, List<String> mMsg, List<String> mId);

		public void btCancelClick();

	}

	/**
	 * 
	 * @describe: 开始加载状态
	 */
	public void startLoadingStatus(String str) {
		Rlog.d("startLoadingStatus");
		// Each call builds a new ProgressDialog. setCancelable(false) keeps the back key from
		// closing it, so only stopLoadingStatus does.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(str);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	/**
	 * 
	 * @describe: 加载完成
	 */
	protected void stopLoadingStatus() {
		// Only a dialog that is still showing is dismissed, and the field is then nulled so a
		// repeated call does nothing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			Rlog.d("stopLoadingStatus");
			mProgressDialog.dismiss();
			mProgressDialog = null;
		} 
	}
	
}
