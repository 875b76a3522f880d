/*
 * Checks that a broadcast addressed to the alarm receiver starts the downloader service, and that
 * the service logs the licence refusal and stops itself.
 */
package com.telbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NotAlarmReceiverTest {
    @Test
    public void alarmStartsTheDownloaderWhoseLicenceIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent().setClassName(app, NotAlarmReceiver.class.getName()));
        // Broadcasts are delivered on the main looper, so it must be drained before the started
        // service can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotDownloaderService.class.getName(), started.getComponent().getClassName());
        // Builds the service from the captured intent and runs onCreate, then onStartCommand with
        // flags 0 and start id 1.
        NotDownloaderService service = Robolectric.buildService(NotDownloaderService.class, started).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(ShadowLog.getLogsForTag("DownloaderService").stream()
                .anyMatch(log -> log.msg.equals("The app is not licensed: nothing is downloaded")));
    }
}
