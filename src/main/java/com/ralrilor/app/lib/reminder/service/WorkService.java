/*
 * The work service that the provider registers with KeepWorkHelper. startWork adds one periodic
 * job that calls ReminderUtil.startTask and then starts the periodic work. onServiceKilled and
 * stopWork do nothing.
 */
package com.ralrilor.app.lib.reminder.service;

import android.util.Log;

import com.ralrilor.app.common.keeplive.KeepWorkHelper;
import com.ralrilor.app.common.keeplive.callback.KeepWorker;
import com.ralrilor.app.common.keeplive.service.AbsWorkService;
import com.ralrilor.app.lib.reminder.ReminderUtil;

public class WorkService extends AbsWorkService {

    @Override
    public void startWork() {
        KeepWorkHelper.getInstance().addPeriodWork(1
                , new KeepWorker() {
                    @Override
                    public void onWork() {
                        Log.w("keeplive", "执行周期任务了========================");
                        // Each periodic run calls ReminderUtil.startTask, which ties the
                        // keep-alive schedule to the reminders.
                        ReminderUtil.startTask();
                    }
                });
        KeepWorkHelper.getInstance().startPeriodWork();
    }

    @Override
    public void onServiceKilled() {

    }

    @Override
    public void stopWork() {
    }
}
