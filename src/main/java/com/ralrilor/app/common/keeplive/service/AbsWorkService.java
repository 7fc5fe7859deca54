/*
 * Base for the keep-alive service: subclasses supply the work, and the base registers a private
 * receiver so a broadcast can stop that work without stopping the service; onServiceKilled runs
 * when the service is destroyed.
 */
package com.ralrilor.app.common.keeplive.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

/**
 * The service that KeepWorkHelper starts and binds: each start runs startWork(), and the
 * ACTION_STOP_WORK broadcast sent by KeepWorkHelper.stopWorker runs stopWork().
 */
public abstract class AbsWorkService extends Service {
    public static final String ACTION_STOP_WORK = "com.ralrilor.game.pbn.common.keepalive.KeepWorkHelper.ACTION_STOP_WORK";

    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopWork();
        }
    };

    public abstract void startWork();

    public abstract void stopWork();

    public abstract void onServiceKilled();

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(ACTION_STOP_WORK);
        // From Android 13 on, the receiver is registered as not exported, so other apps'
        // broadcasts do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stopReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stopReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startWork();
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // startWork again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public void onDestroy() {
        // Unregistering can throw when the receiver is not registered; the exception is swallowed
        // so onServiceKilled still runs.
        try {
            unregisterReceiver(stopReceiver);
        } catch (Exception ignored) {
        }
        onServiceKilled();
        super.onDestroy();
    }
}
