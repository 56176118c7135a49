// Stand-in for Getui's PushManager: no push service can be had here. It keeps the bound alias;
// a push reaches the app as the broadcast Getui would send (extras "action" 10001, "payload" bytes).
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager instance = new PushManager();

	private String alias;

	public static PushManager getInstance() {
		return instance;
	}

	/**
	 * Does nothing here, where Getui's initialize starts its push service.
	 */
	public void initialize(Context context) {
	}

	public synchronized boolean bindAlias(Context context, String alias) {
		this.alias = alias;
		return true;
	}

	public synchronized boolean unBindAlias(Context context, String alias, boolean isSelf) {
		if (alias != null && alias.equals(this.alias)) {
			this.alias = null;
		}
		return true;
	}

	public void stopService(Context context) {
	}
}
