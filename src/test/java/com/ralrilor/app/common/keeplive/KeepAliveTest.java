/*
 * Tests KeepWorkHelper's periodic work loop, its interval settings and its screen broadcast
 * callbacks by reading and setting its static and package-visible fields. setUp starts the app
 * through AppStart and clears the registered workers and the last start time. tearDown stops the
 * worker and clears the handler and the lock flag, because Robolectric keeps static state from one
 * test to the next. The work loop is driven by advancing the shadow looper of the helper's work
 * thread, not by real time.
 */
package com.ralrilor.app.common.keeplive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralrilor.app.common.keeplive.callback.BroadcastReceiverCallback;
import com.ralrilor.app.lib.reminder.AppStart;
import com.ralrilor.app.lib.reminder.service.WorkService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
    /**
     * This is the shared singleton, so every test sees the same instance and relies on the resets
     * in setUp and tearDown.
     */
    private final KeepWorkHelper helper = KeepWorkHelper.getInstance();
    private final List<String> ran = new ArrayList<>();
    private Application app;

    /** Records stopWork, which WorkService leaves empty. */
    public static class RecordingWorkService extends WorkService {
        /**
         * Static so that setUp can reset it before any service instance exists.
         */
        static boolean stopped;

        @Override
        public void stopWork() {
            stopped = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = AppStart.start();
        helper.periodWorkers.clear();
        KeepWorkHelper.lastStartTime = 0;
        RecordingWorkService.stopped = false;
    }

    @After
    public void tearDown() {
        helper.stopWorker(null);
        KeepWorkHelper.workHandler = null;
        KeepWorkHelper.lockOpen = false;
    }

    /**
     * Work posted by the loop runs on KeepWorkHelper's own work thread, and the tests advance that
     * thread's looper to run it.
     */
    private ShadowLooper workLooper() {
        return shadowOf(KeepWorkHelper.workThread.getLooper());
    }

    @Test
    public void workServiceRunsLoopEveryIntervalUntilStopped() {
        // Added with 2 and then with 0; the order asserted below shows that the work added with 0
        // runs first.
        helper.addPeriodWork(2, () -> ran.add("second"));
        helper.addPeriodWork(0, () -> ran.add("first"));
        helper.startWorkService(app);
        // startWorkService only requests the service. Robolectric records the intent, and
        // buildService runs create and onStartCommand on it by hand.
        Intent start = shadowOf(app).getNextStartedService();
        RecordingWorkService service = Robolectric.buildService(RecordingWorkService.class, start).create().startCommand(0, 1).get();
        workLooper().idle();
        assertEquals(List.of("first", "second"), ran);
        assertTrue(helper.getPeriodWorkers().containsKey(1));

        // After one interval both works run again, so the count goes from 2 to 4.
        workLooper().idleFor(Duration.ofMillis(KeepWorkHelper.intervalTime));
        assertEquals(4, ran.size());

        // After a pause nothing runs during the first pauseIntervalTime - 1 ms. The final
        // millisecond runs both works once more, taking the count from 4 to 6.
        helper.pauseWorkLoop();
        workLooper().idleFor(Duration.ofMillis(KeepWorkHelper.pauseIntervalTime - 1));
        assertEquals(4, ran.size());
        workLooper().idleFor(Duration.ofMillis(1));
        assertEquals(6, ran.size());

        // The main looper is idled before stopped is checked, so the stop has reached the
        // recording service.
        helper.stopWorker(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RecordingWorkService.stopped);
        // Three full delays pass with no new runs, which shows the loop stayed stopped.
        workLooper().idleFor(Duration.ofMillis(KeepWorkHelper.currentDelay * 3));
        assertEquals(6, ran.size());
        service.onDestroy();
    }

    @Test
    public void lockModeUsesShortIntervalOtherwiseGivenOne() {
        // With both flags true the given intervals are ignored and intervalTime becomes 150 ms.
        // With the second flag false, currentDelay and workValidDuration take the third and fourth
        // arguments.
        helper.setIntervalTime(true, true, 60000, 60000);
        assertEquals(150, KeepWorkHelper.intervalTime);
        helper.setIntervalTime(true, false, 60000, 30000);
        assertEquals(60000, KeepWorkHelper.currentDelay);
        assertEquals(30000, KeepWorkHelper.workValidDuration);
    }

    @Test
    public void screenEventsReachRegisteredCallbacksOnce() {
        BroadcastReceiverCallback callback = new BroadcastReceiverCallback() {
            @Override
            public void onReceiveScreenON() {
                ran.add("on");
            }

            @Override
            public void onReceiveScreenOFF() {
                ran.add("off");
            }
        };
        // The same callback is registered twice, yet each screen event must reach it only once.
        helper.registerReceiverCallback(callback);
        helper.registerReceiverCallback(callback);
        helper.registerScreenReceiver(app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // USER_PRESENT is sent as well but reaches neither callback method, so only "off" and "on"
        // are recorded, in sending order.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("off", "on"), ran);
        helper.unRegisterReceiverCallback(callback);
        helper.unregisterScreenReceiver(app);
    }
}
