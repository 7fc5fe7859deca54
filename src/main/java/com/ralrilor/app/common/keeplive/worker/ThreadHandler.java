/*
 * Each tick reads KeepWorkHelper's workers and delay afresh, so changes made there take effect on
 * the next tick.
 */
package com.ralrilor.app.common.keeplive.worker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralrilor.app.common.keeplive.KeepWorkHelper;
import com.ralrilor.app.common.keeplive.callback.KeepWorker;

import java.util.Map;
import java.util.TreeMap;

/**
 * Runs the keep-alive loop: message 100 runs the period workers in sortId order, then posts the
 * next tick after KeepWorkHelper.currentDelay, until setStopWork(true).
 */
public class ThreadHandler extends Handler {
    /**
     * Volatile because the stop flag may be set from a thread other than the looper's.
     */
    private volatile boolean stopWork;

    public ThreadHandler(Looper looper) {
        super(looper);
    }

    public void setStopWork(boolean stop) {
        stopWork = stop;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 100 || stopWork) {
            return;
        }
        // A sorted copy: workers run in ascending key order, and changes to the helper's map
        // during the tick do not affect this pass.
        Map<Integer, KeepWorker> workers = new TreeMap<>(KeepWorkHelper.getInstance().getPeriodWorkers());
        for (KeepWorker worker : workers.values()) {
            try {
                worker.onWork();
            } catch (Exception ignored) {
            }
        }
        // Checked again so that a stop set while the workers ran posts no further tick.
        if (!stopWork) {
            sendEmptyMessageDelayed(100, KeepWorkHelper.currentDelay);
        }
    }
}
