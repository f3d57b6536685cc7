/*
 * Receives the broadcasts delivered to this receiver and only writes each intent's action to the
 * debug log; it starts no work and keeps no state.
 */
package com.drarolia.metroshare.express.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarolia.metroshare.express.utils.Log;

/**
 * 推送广播接收(推送为替身,只记录收到的广播)
 */
public class JpushReceiver extends BroadcastReceiver {

	private static final String TAG = "JpushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive - " + intent.getAction());
	}
}
