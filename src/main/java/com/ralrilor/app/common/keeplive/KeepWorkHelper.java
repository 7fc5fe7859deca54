/*
 * Coordinates a background work loop and a bound work service, mostly through static fields shared
 * with the singleton from getInstance. init records the service class and timings, and
 * startWorkService starts and binds that service. The binding's callbacks rebind it after a
 * disconnect unless stopWorker has set workStopped. startPeriodWork creates a dedicated
 * HandlerThread and ThreadHandler once and posts message 100; scheduleWork, restartWorkLoop and
 * pauseWorkLoop clear pending messages and repost 100 after intervalTime or pauseIntervalTime. A
 * screen receiver can be registered on the application context, and dispatchScreenEvent passes
 * screen on/off codes to the registered callbacks.
 */
package com.ralrilor.app.common.keeplive;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.ralrilor.app.common.keeplive.callback.BroadcastReceiverCallback;
import com.ralrilor.app.common.keeplive.callback.KeepWorker;
import com.ralrilor.app.common.keeplive.receiver.ScreenReceiver;
import com.ralrilor.app.common.keeplive.service.AbsWorkService;
import com.ralrilor.app.common.keeplive.worker.ThreadHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeepWorkHelper {
    /**
     * Filled in onServiceConnected and cleared by onServiceDisconnected or
     * unbindServiceConnection; bindWorkService binds only when no entry exists for the class.
     */
    public static final Map<Class<? extends Service>, ServiceConnection> serviceConnections = new HashMap<>();
    public static boolean notiOpen;
    public static boolean lockOpen;
    public static HandlerThread workThread;
    public static ThreadHandler workHandler;
    public static Class<? extends AbsWorkService> workServiceClass;
    /**
     * Loop period in milliseconds, 15 minutes by default (15 * 60 * 1000 = 900000); init and
     * setIntervalTime replace it.
     */
    public static volatile long intervalTime = 15 * 60 * 1000;
    /**
     * Delay used by the next post in scheduleWork; it starts equal to intervalTime.
     */
    public static volatile long currentDelay = intervalTime;
    /**
     * Set by startPeriodWork and reset to 0 by stopWorker; hasStartWork measures elapsed time from
     * it.
     */
    public static volatile long lastStartTime;
    public static long workValidDuration = 10 * 60 * 1000L;
    /**
     * Delay that pauseWorkLoop schedules, one minute (60000 ms) by default.
     */
    public static volatile long pauseIntervalTime = 1 * 60 * 1000;

    public KeepWorkHelper() {
    }

    /**
     * Removes every pending message and callback on the handler before reposting message 100, so
     * repeated calls replace the scheduled tick instead of stacking it; does nothing until
     * startPeriodWork has created the handler.
     */
    public final void scheduleWork(long delay) {
        currentDelay = delay;
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler.sendEmptyMessageDelayed(100, currentDelay);
        }
    }

    /**
     * Swallows any exception from startService so callers still go on to bind.
     */
    public static void startServiceSafely(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }

    public static boolean isHelperStopped(KeepWorkHelper helper) {
        return helper.workStopped;
    }

    public static Map getServiceConnections() {
        return serviceConnections;
    }

    public static KeepWorkHelper getInstance() {
        return KeepWorkHelper.InstanceHolder.getHelper();
    }

    /**
     * initial work service
     */
    public void init(Class<? extends AbsWorkService> cls) {
        if (cls != null) {
            workServiceClass = cls;
        }
    }

    public void init(Class<? extends AbsWorkService> cls, long intervalMills, long pauseMills) {
        intervalTime = intervalMills;
        currentDelay = intervalMills;
        pauseIntervalTime = pauseMills;
        init(cls);
    }

    public void setIsNotiOpen(boolean open) {
        notiOpen = open;
    }

    public boolean isIsNotiOpen() {
        return notiOpen;
    }

    public void setIsLockOpen(boolean open) {
        lockOpen = open;
    }

    public boolean isIsLockOpen() {
        return lockOpen;
    }

    /**
     * True while no more than workValidDuration has passed since lastStartTime; with the default
     * 600000 ms, a start at time T counts until T + 600000. After stopWorker zeroes lastStartTime
     * it is false for any current clock value.
     */
    public static boolean hasStartWork() {
        return System.currentTimeMillis() - lastStartTime <= workValidDuration;
    }

    public boolean isStopped() {
        return workStopped;
    }

    /**
     * Code 1 calls onReceiveScreenON and code 0 calls onReceiveScreenOFF on every callback in list
     * order; any other code does nothing.
     */
    public void dispatchScreenEvent(int what) {
        if (receiverCallbacks == null || receiverCallbacks.isEmpty()) {
            return;
        }
        for (BroadcastReceiverCallback callback : receiverCallbacks) {
            switch (what) {
                // 1: screen on
                case 1:
                    callback.onReceiveScreenON();
                    break;
                // 0: screen off
                case 0:
                    callback.onReceiveScreenOFF();
                    break;
            }
        }
    }

    public List<BroadcastReceiverCallback> receiverCallbacks = new ArrayList<>();

    public void registerReceiverCallback(BroadcastReceiverCallback callback) {

        // The field is public and may have been set to null, so the list is recreated before use.
        if (receiverCallbacks == null) {
            receiverCallbacks = new ArrayList<>();
        }

        // Null and duplicate callbacks (by equals) are ignored, so each callback gets an event
        // only once.
        if (callback != null && !receiverCallbacks.contains(callback)) {
            receiverCallbacks.add(callback);
        }
    }

    public void unRegisterReceiverCallback(BroadcastReceiverCallback callback) {

        if (receiverCallbacks == null) {
            receiverCallbacks = new ArrayList<>();
        }

        if (callback != null && receiverCallbacks.contains(callback)) {
            receiverCallbacks.remove(callback);
        }
    }

    /**
     * A null service or a class with no stored connection returns at once. The entry is removed
     * before unbinding, so the class can be bound again even if unbindService throws.
     */
    public void unbindServiceConnection(Service context, Class<? extends Service> serviceClazz) {
        if (context == null || serviceConnections == null || serviceConnections.isEmpty() || !serviceConnections.containsKey(serviceClazz)) {
            // nothing bound for this service class
            return;
        }

        try {
            ServiceConnection connection = serviceConnections.get(serviceClazz);
            serviceConnections.remove(serviceClazz);
            if (connection != null) {
                context.unbindService(connection);
            }
        } catch (Exception ignored) {
        }

    }

    public ScreenReceiver screenReceiver;

    public void registerScreenReceiver(Context context) {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
            screenReceiver = new ScreenReceiver();
            // Registered on the application context so it is not tied to the caller's lifetime;
            // each call creates a new receiver and overwrites the field.
            context.getApplicationContext().registerReceiver(screenReceiver, intentFilter);
        } catch (Exception ignored) {
        }
    }

    public void unregisterScreenReceiver(Context context) {
        try {
            if (screenReceiver != null) {
                // registered on the application context, so unregister there too
                context.getApplicationContext().unregisterReceiver(screenReceiver);
            }
        } catch (Exception ignored) {
        }
    }

    public HashMap<Integer, KeepWorker> periodWorkers = new HashMap<>();

    public KeepWorkHelper addPeriodWork(int sortId, KeepWorker keepWorker) {
        // Keeps the first worker for each sortId; a null worker or a later add with an existing id
        // is ignored.
        if (keepWorker != null && (periodWorkers.isEmpty() || !periodWorkers.containsKey(sortId))) {
            periodWorkers.put(sortId, keepWorker);
        }
        return this;
    }

    public HashMap<Integer, KeepWorker> getPeriodWorkers() {
        return periodWorkers;
    }

    public void startPeriodWork() {
        if (periodWorkers == null || periodWorkers.isEmpty()) {
            return;
        }
        // A start recorded within workValidDuration, with the thread and handler present, only
        // reschedules, so lastStartTime is not refreshed.
        if (hasStartWork() && workHandler != null && workThread != null) {
            // already running: just reschedule the loop
            scheduleWork(intervalTime);
            return;
        }

        lastStartTime = System.currentTimeMillis();
        if (workThread == null) {
            // Created once and reused across starts; it must be started before getLooper below,
            // which waits until the thread's looper exists.
            workThread = new HandlerThread("KeepWorker", Process.THREAD_PRIORITY_URGENT_AUDIO);
            workThread.start();
        }

        if (workHandler == null) {
            Looper looper = workThread.getLooper();
            workHandler = new ThreadHandler(looper);
        }

        // Clears any earlier stop flag and stale messages, then posts message 100 for immediate
        // handling.
        workHandler.setStopWork(false);
        workHandler.removeCallbacksAndMessages(null);
        workHandler.sendEmptyMessage(100);

    }

    /**
     * starts and binds the work service
     */
    public void startWorkService(Context context) {
        // Clears the stop flag even when it then returns for a missing context or service class,
        // so later bindWorkService calls are no longer blocked.
        workStopped = false;
        if (context == null || workServiceClass == null) {
            return;
        }
        bindWorkService(context.getApplicationContext(), workServiceClass);
    }

    public void bindWorkService(Context context, final Class<? extends Service> serviceClazz) {
        if (context == null || serviceClazz == null || workStopped) {
            return;
        }

        final Context appContext = context.getApplicationContext();
        final Intent intent = new Intent(appContext, serviceClazz);
        // The service is started as well as bound, so it keeps running after the binding ends.
        startServiceSafely(appContext, intent);


        // A connection is stored only after onServiceConnected runs, and a new bind is made only
        // when none is stored for this class.
        final ServiceConnection previousConnection = serviceConnections.get(serviceClazz);
        if (previousConnection == null) {
            try {
                appContext.bindService(intent, new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        // Records this connection so unbindServiceConnection can release it later.
                        getServiceConnections().put(serviceClazz, this);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        // Drops the stored connection, then, unless workStopped is set, starts the
                        // service again and rebinds with this same connection object.
                        getServiceConnections().remove(serviceClazz);
                        if (!isHelperStopped(KeepWorkHelper.this)) {
                            startServiceSafely(appContext, intent);
                            try {
                                appContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
                            } catch (Exception e) {
                                // do nothing
                            }
                        }
                    }

                    @Override
                    public void onBindingDied(ComponentName name) {
                        if (!isHelperStopped(KeepWorkHelper.this)) {
                            // A dead binding is treated as a disconnect, so it rebinds unless
                            // stopped; Android calls onBindingDied only from API 26 on.
                            onServiceDisconnected(name);
                        }
                    }
                }, Context.BIND_AUTO_CREATE);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * restart work
     */
    public void restartWorkLoop() {
        scheduleWork(intervalTime);
    }

    /**
     * pause work
     */
    public void pauseWorkLoop() {
        // Posts the next tick after pauseIntervalTime instead of intervalTime; restartWorkLoop
        // returns to the normal period.
        scheduleWork(pauseIntervalTime);
    }

    /**
     * isLock picks which flag open updates. If lockOpen is true after that, the loop period
     * becomes 150 ms and a start stays valid for 5000 ms, ignoring the passed values; otherwise
     * they are used. For example, (false, true, 60000, 30000) sets intervalTime to 60000 when
     * lockOpen is false, but 150 when it is true. Nothing is rescheduled here; the values apply
     * from the next scheduleWork or startPeriodWork.
     */
    public void setIntervalTime(boolean isLock, boolean open, long intervalMills, long workValidDurationMills) {
        if (isLock) {
            lockOpen = open;
        } else {
            notiOpen = open;
        }

        if (lockOpen) {
            intervalTime = 150;
            currentDelay = 150;
            workValidDuration = 5 * 1000L;
        } else {
            intervalTime = intervalMills;
            currentDelay = intervalMills;
            workValidDuration = workValidDurationMills;
        }
    }

    public boolean workStopped = false;

    /**
     * Sets workStopped first so disconnect callbacks stop rebinding, zeroes lastStartTime so
     * hasStartWork turns false, flags the handler to stop and broadcasts ACTION_STOP_WORK; the
     * thread and handler are kept for a later start.
     */
    public void stopWorker(Context context) {
        workStopped = true;
        lastStartTime = 0;
        ThreadHandler handler = workHandler;
        if (handler != null) {
            handler.setStopWork(true);
        }
        if (context != null) {
            try {
                Context applicationContext = context.getApplicationContext();
                applicationContext.sendBroadcast(new Intent(AbsWorkService.ACTION_STOP_WORK));
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * The JVM creates instance when InstanceHolder is first initialized, so the singleton is built
     * lazily, and class initialization makes that thread-safe.
     */
    public static class InstanceHolder {
        public static final KeepWorkHelper instance = new KeepWorkHelper();

        public static KeepWorkHelper getHelper() {
            return instance;
        }
    }
}
