/*
 * Service whose only work is to schedule a single alarm when it is created, which broadcasts to
 * JpushReceiver. It cannot be bound, since onBind returns null.
 */
package com.drarolia.metroshare.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.drarolia.metroshare.express.receiver.JpushReceiver;

/**
 * Jpush拉活service
 */
public class PushService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent mAlarmSender  = new Intent(this,JpushReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new creation
        // replaces the earlier pending alarm.
        PendingIntent pit=PendingIntent.getBroadcast(this,0,mAlarmSender,PendingIntent.FLAG_UPDATE_CURRENT);
        long total= SystemClock.currentThreadTimeMillis();
        // ELAPSED_REALTIME measures time since boot and does not wake the device. A trigger time
        // that has already passed fires at once.
        am.set(AlarmManager.ELAPSED_REALTIME,total,pit);

    }

}
