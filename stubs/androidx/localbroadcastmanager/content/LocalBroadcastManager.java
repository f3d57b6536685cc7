/*
 * Stand-in for AndroidX's LocalBroadcastManager (androidx.localbroadcastmanager:localbroadcastmanager, served only
 * by Google's Maven repository), which the served Nordic DFU library (no.nordicsemi.android:dfu) calls for its
 * progress broadcasts. The members it calls, passed to the support library's LocalBroadcastManager (28.0.0), the
 * same class before AndroidX.
 */
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final android.support.v4.content.LocalBroadcastManager manager;

    private LocalBroadcastManager(Context context) {
        manager = android.support.v4.content.LocalBroadcastManager.getInstance(context);
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcastManager(context);
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
