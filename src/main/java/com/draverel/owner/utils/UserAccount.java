/*
 * Holds the logged-in user and company as a lazily created singleton, keeping both in memory and
 * reparsing them from the JSON stored under "accounts_user_pref" and "accounts_company_pref"
 * whenever the in-memory copy is null. cacheLoginStatus writes a login response into those
 * preferences and clears the memory copies so the next getter reparses them; updateLocalUser and
 * updateLocalCompany write memory and preferences together. Logout asks for confirmation, then
 * clears push registration, preferences, order cache, stored push records and image caches before
 * returning to the entrance screen. The role and authentication helpers read fields of the current
 * user.
 */
package com.draverel.owner.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.draverel.owner.activities.AuthenticationActivity;
import com.draverel.owner.activities.FirstTimeEntranceActivity;
import com.draverel.owner.application.KamoApplication;
import com.draverel.owner.beans.Company;
import com.draverel.owner.beans.DBPushBean;
import com.draverel.owner.beans.User;
import com.draverel.owner.dialog.NomalDialogWithStringContent;
import com.draverel.owner.utils.log.Rlog;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccount {
	private static UserAccount mInstance;
	Company company;
	User mUser;
	public static final String TAG = "login";

	public static UserAccount getInstance() {
		if (mInstance == null) {
			mInstance = new UserAccount();
		}
		return mInstance;
	}

	private UserAccount() {
	}

	public boolean isLogin() {
		// A user counts as logged in only when one can be loaded and its id is positive, so an id
		// of 0 reads as logged out.
		return getUser() != null && getUser().getId() > 0;
	}

	private void clean() {
		mUser = null;
	}

	public void logout(final Activity activity, final String phone) {
		NomalDialogWithStringContent content = new NomalDialogWithStringContent(
				activity, "提示", "确认退出账号吗？", "取消", "确认",
				new NomalDialogWithStringContent.DialogClickListener() {

					@Override
					public void onOKClick(DialogInterface dialog) {
						dialog.dismiss();
					}

					@Override
					public void onCancelClick(DialogInterface dialog) {
						dialog.dismiss();
						// doLogout runs first, while the user and its phone are still readable,
						// before caches are cleared and screens are closed.
						doLogout();
						ImageLoader.getInstance().clearDiscCache();
						ImageLoader.getInstance().clearMemoryCache();
						Toast.makeText(activity, "退出账号成功!", Toast.LENGTH_LONG).show();
						// 转到登录
						Intent intent = new Intent(activity,
								FirstTimeEntranceActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						// The phone passed in is handed to the entrance screen as the "phone"
						// extra.
						intent.putExtra("phone", phone);
						// 结束主界面
						activity.finish();
						// The current activity and the earlier ones tracked by the activity
						// manager are finished before the entrance screen starts.
						KamoActivityManager.getInstance()
								.finishPreActivities();
						activity.startActivity(intent);
					}
				});
		content.setDailDialog();
	}

	private void doLogout() {

		// Unbinding must precede SPUtils.clear: after the clear, getUser would find no stored user
		// and this phone lookup would fail.
		GetuiUtils.unbindAlias(UserAccount.getInstance().getUser().getPhone());
		GetuiUtils.stopService();

		SPUtils.clear(KamoApplication.newInstance());
		mUser = null;
		company = null;
		// 清空订单列表缓存
		CustomerList.cleanDate();
		// 清除本地推送信息
		try {
			// All stored push records are loaded, and deletion runs only when that result is
			// non-null; a database error is printed and logout continues.
			List<DBPushBean> mDBPushBeans = DBUtils.newInstance().findAll(
					DBPushBean.class);
			if (mDBPushBeans != null) {
				DBUtils.newInstance().deleteAll(DBPushBean.class);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		clean();
	}

	public void setUser(User user) {
		mUser = user;
	}

	public User getUser() {
		// Lazy load: when parsing throws, null is returned and mUser stays null, so every later
		// call tries preferences again.
		if (mUser == null) {
			try {
				final String usrString = (String) SPUtils
						.get(KamoApplication.newInstance(),
								"accounts_user_pref", "");
				Rlog.d("getUser user --> " + usrString);
				mUser = GsonBeanFactory.getBean(usrString, User.class);
				return mUser;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return mUser;
		}
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	public Company getCompany() {
		// Unlike getUser, no exception is caught here, so a parse failure reaches the caller.
		if (company == null) {
			final String companyString = (String) SPUtils.get(
					KamoApplication.newInstance(),
					"accounts_company_pref", "");
			Rlog.d("getCompany company --> " + companyString);
			company = GsonBeanFactory.getBean(companyString, Company.class);
			return company;
		} else {
			return company;
		}
	}

	public String getUserName() {
		return getUser() != null ? getUser().getName() : "";
	}

	public String getUserId() {
		// Returns null with no user, whereas getUserName and getAvater return an empty string.
		return getUser() != null ? String.valueOf(getUser().getId()) : null;
	}

	public String getAvater() {
		return getUser() != null ? getUser().getHeadPic() : "";
	}

	@SuppressWarnings("rawtypes")
	public void cacheLoginStatus(Context context, ResponseInfo response) {
		try {
			// The response must carry "object" with both "user" and "company"; a missing key
			// throws JSONException after any earlier put has already been saved.
			JSONObject j = new JSONObject((String) response.result);
			Rlog.i((String) response.result);
			SPUtils.put(context, "accounts_user_pref",
					j.optJSONObject("object").getJSONObject(
							"user"));
			SPUtils.put(context, "accounts_company_pref",
					j.optJSONObject("object").getJSONObject(
							"company"));
			// Clearing both memory copies makes the next getter reparse what was just stored.
			mUser = null;
			company = null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void updateLocalUser(User user) {
		mUser = user;
		Rlog.d(user.toString());
		// Stored with fastjson and read back through GsonBeanFactory, so both must agree on the
		// field names of User.
		String userstr = com.alibaba.fastjson.JSONObject.toJSONString(user);
		SPUtils.put(KamoApplication.newInstance(), "accounts_user_pref",
				userstr);
	}

	public void updateLocalCompany(Company company) {
		this.company = company;
		Rlog.d(company.toString());
		String companystr = com.alibaba.fastjson.JSONObject.toJSONString(company);
		SPUtils.put(KamoApplication.newInstance(), "accounts_company_pref",
				companystr);
	}

	public boolean isMyself(long id) {
		// Not null-guarded: this and the helpers below require getUser() to return a user.
		return id == getUser().getId();
	}

	public boolean isAuthed() {
		// Only state 3 counts as authenticated; checkAuthState uses the same test.
		return getUser().getState() == 3;
	}

	/**
	 * Role 6 gives 2 when title is 2 and 1 otherwise; any other role gives 9999.
	 */
	public int getUserRole() {
		if (getUser().getRole() == 6) {
			return getUser().getTitle() == 2 ? 2 : 1;
		} else {
			return 9999;
		}
	}

	public void checkAuthState(final Activity activity, final boolean finish) {

		// The dialog appears only when the state is not 3; its onCancelClick opens
		// AuthenticationActivity, its onOKClick only dismisses.
		if (getUser().getState() != 3) {
			NomalDialogWithStringContent dialogWithStringContent = new NomalDialogWithStringContent(activity,
					"提示", "亲，您还未认证，请快去认证吧", "取消", "确定",
					new NomalDialogWithStringContent.DialogClickListener() {


						@Override
						public void onOKClick(DialogInterface dialog) {
							dialog.dismiss();
						}

						@Override
						public void onCancelClick(DialogInterface dialog) {
							Intent intent = new Intent();
							intent.setClass(activity, AuthenticationActivity.class);
							activity.startActivity(intent);
							dialog.dismiss();

						}

					});
			dialogWithStringContent.setDailDialog();
		}
	}
}
