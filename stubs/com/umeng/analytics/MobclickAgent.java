// Stand-in for Umeng's MobclickAgent: no analytics service can be had here, so events are not recorded.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}
}
