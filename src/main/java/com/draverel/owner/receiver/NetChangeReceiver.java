/*
 * Calls checkIMEI whenever a broadcast arrives while NetUtils reports that the device is
 * connected.
 */
package com.draverel.owner.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draverel.owner.netUtil.NetUtils;

public class NetChangeReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(NetUtils.isConnected(context)){
			checkIMEI();
		}
	}

	private void checkIMEI() {
	}
}
