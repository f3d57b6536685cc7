/*
 * Empty abstract BroadcastReceiver subclass with no members of its own; SystemServiceReceiver
 * extends it and supplies onReceive.
 */
package com.drarolia.metroshare.express.receiver;

import android.content.BroadcastReceiver;

public abstract class BaseReceiver extends BroadcastReceiver {

}
