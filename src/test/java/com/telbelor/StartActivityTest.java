/*
 * Checks the launch activity under Robolectric: splash and SDK setup on launch, the storage
 * request and the answers to it, the notifications it observes, pause and resume reporting, and
 * cleanup on destroy. Most tests start from Launcher.launch and then read what the activity queued
 * through its shadow or logged under the StartActivity tag. The denial test also intercepts
 * System.exit with a security manager so the test JVM survives.
 */
package com.telbelor;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import com.bigfishgames.bfglib.NSNotificationCenter;
import com.bigfishgames.bfglib.bfgManager;

import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * Used both to check what was requested and as the permissions array fed back into
     * onRequestPermissionsResult.
     */
    private static final String[] STORAGE = {READ_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<StartActivity> controller;

    @After
    public void close() {
        // Tests that destroy the activity themselves leave it destroyed, so close skips a second
        // destroy.
        if (!controller.get().isDestroyed()) {
            controller.destroy();
        }
    }

    /** The next activity that the app itself started, past the system's permission requests. */
    private String nextStarted() {
        Intent intent;
        // Loops past any queued intent with no component; a null intent means the queue ran out,
        // and the method then returns null.
        do {
            intent = shadowOf(controller.get()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private boolean logged(String message) {
        // Matches whole messages only, so a log line that merely contains the text does not count.
        return ShadowLog.getLogsForTag("StartActivity").stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void launchShowsSplashSetsUpAndAsksForStorage() {
        controller = Launcher.launch();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertEquals(0xFF1E5AA8, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        assertSame(controller.get(), bfgManager.getParentViewController());
        // PurchaseController and bfgManager keep static state, so these checks read whatever the
        // most recent launch stored.
        assertEquals(Collections.emptyList(), PurchaseController.getInstance().consumableSkus);
        assertEquals(Arrays.asList("ceunlock"), PurchaseController.getInstance().nonConsumableSkus);
        assertTrue(PurchaseController.getInstance().bStarted);
        PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // 198 is the request code the activity uses for storage, and the other tests pass it back
        // to onRequestPermissionsResult.
        assertEquals(198, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        assertNull("not permitted: the cold start shows no game", nextStarted());
    }

    @Test
    public void launchWithStorageGrantedAsksNothingAndColdStartOpensTheGame() {
        // With the permission already held, the launch is expected to skip the request entirely.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        controller = Launcher.launch();
        assertNull(shadowOf(controller.get()).getLastRequestedPermission());
        assertEquals(NeActivity.class.getName(), nextStarted());
    }

    @Test
    public void grantingOpensTheGameWhichHidesTheSplash() {
        controller = Launcher.launch();
        Dialog splash = ShadowDialog.getLatestDialog();
        // Robolectric does not answer permission requests, so the result callback is called
        // directly, as the system would after the user allows storage.
        controller.get().onRequestPermissionsResult(198, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent game = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(NeActivity.class.getName(), game.getComponent().getClassName());
        // Creating the game activity is what hides the splash, so the dialog captured earlier is
        // checked only after this.
        Robolectric.buildActivity(NeActivity.class, game).setup();
        assertFalse(splash.isShowing());
    }

    @Test
    public void denyingShowsTheFailedDialogWhoseOkEndsTheApp() throws InterruptedException {
        controller = Launcher.launch();
        StartActivity activity = controller.get();
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // With the rationale flag true the plain message is expected. With it false, as after a
        // never-ask-again denial, the message adds a pointer to the Application Manager.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(198, STORAGE, denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Storage access denied", shadowOf(dialog).getTitle());
        assertEquals("Access to storage was denied, so the game cannot read its files.", shadowOf(dialog).getMessage());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, false);
        activity.onRequestPermissionsResult(198, STORAGE, denied);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Access to storage was denied, so the game cannot read its files."
                + " Go to the Application Manager and allow the permission for this game", shadowOf(dialog).getMessage());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());

        CountDownLatch exited = new CountDownLatch(1);
        // Turns System.exit into a SecurityException so the test JVM keeps running, and releases
        // the latch only for status 0. checkPermission is emptied so every other check passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                if (status == 0) {
                    exited.countDown();
                }
                // Throwing for every status blocks the exit whatever code is passed.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // AlertDialog posts the click to the main looper, so idling is needed before the
            // listener has run and finished the activity.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
            controller.destroy();
            // Waiting up to five seconds lets an exit that happens after destroy returns, or on
            // another thread, still count.
            assertTrue(exited.await(5, TimeUnit.SECONDS));
        } finally {
            // Removing the manager in finally keeps it from outliving this test even when an
            // assertion fails.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void sdkNotificationsReachTheirHandlers() {
        controller = Launcher.launch();
        NSNotificationCenter center = NSNotificationCenter.defaultCenter();
        // Posting on the default center calls the observers the launch registered; branding
        // completion is expected to open the game.
        center.postNotification("BFGBRANDING_NOTIFICATION_COMPLETED", null);
        assertEquals(NeActivity.class.getName(), nextStarted());

        center.postNotification("BFGPROMODASHBOARD_NOTIFICATION_MAINMENU", null);
        Intent menu = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(NeActivity.class.getName(), menu.getComponent().getClassName());
        // Masking compares only the reorder-to-front bit, so other flags on the intent don't
        // affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, menu.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // The posted object is the SKU, which the purchase-started handler is expected to log.
        center.postNotification("NOTIFICATION_PURCHASE_STARTED", "ceunlock");
        assertTrue(logged("_handlePurchaseStarted sku = ceunlock"));
    }

    @Test
    public void warmStartOpensTheGameOnlyWhenStoppedBeforePermissionAndNowPermitted() {
        controller = Launcher.launch();
        controller.pause().resume();
        assertNull("not stopped", nextStarted());
        // A full stop and restart counts as a warm start, unlike the pause and resume above, yet
        // without storage nothing may open.
        controller.pause().stop().restart().resume();
        assertNull("not permitted", nextStarted());
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        controller.pause().stop().restart().resume();
        assertEquals(NeActivity.class.getName(), nextStarted());
    }

    @Test
    public void sdkPauseAndResumeReachTheDelegate() {
        controller = Launcher.launch();
        // Launching already resumed the activity and logged a resume, so clearing first makes sure
        // the entry found below comes from this resume.
        ShadowLog.clear();
        controller.pause();
        assertTrue(logged("bfgManagerShouldPauseGame: paused"));
        controller.resume();
        assertTrue(logged("bfgManagerShouldPauseGame: resumed"));
    }

    @Test
    public void closeRemovesObserversAndCleansUp() {
        controller = Launcher.launch();
        controller.destroy();
        assertFalse(PurchaseController.getInstance().bStarted);
        assertNull(PurchaseController.getInstance().activity);
        assertNull(bfgManager.getParentViewController());
        // Posted after destroy, this notification would still be logged if the activity had not
        // removed itself as an observer.
        NSNotificationCenter.defaultCenter().postNotification("NOTIFICATION_PURCHASE_STARTED", "ceunlock");
        assertFalse(logged("_handlePurchaseStarted sku = ceunlock"));
    }
}
