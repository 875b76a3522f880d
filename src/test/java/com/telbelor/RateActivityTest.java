/*
 * Drives the rating screen as the game would: it launches, builds the game activity, requests a
 * rating and builds the rating activity from the queued intent. Then it presses alert buttons or
 * sends focus changes and checks when that activity finishes.
 */
package com.telbelor;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RateActivityTest {
    private ActivityController<StartActivity> start;
    private ActivityController<RateActivity> rate;

    @After
    public void close() {
        // Both controllers are assigned only in openRating, so a test that skips it would throw
        // here.
        rate.destroy();
        start.destroy();
    }

    /** Launches the app with storage granted, brings up the game, and has the game ask for a rating. */
    private AlertDialog openRating(String command) {
        // Without the grant the cold start queues no game intent, as StartActivityTest shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        start = Launcher.launch();
        Robolectric.buildActivity(NeActivity.class, shadowOf(start.get()).getNextStartedActivity()).setup();
        ExternalTools.showRating(command);
        // showRating starts RateActivity from the game activity, so the intent sits in that
        // activity's queue, not the start activity's.
        Intent intent = shadowOf(NeActivity.getInstance()).getNextStartedActivity();
        assertEquals(command, intent.getStringExtra(ExternalTools.EXTRA_MESSAGE));
        rate = Robolectric.buildActivity(RateActivity.class, intent).setup();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(AlertDialog alert, int button) {
        alert.getButton(button).performClick();
        // AlertDialog delivers button clicks through a message on the main looper, so the
        // listeners run only once it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feedbackAlertOpensAndDecliningItFinishes() {
        AlertDialog alert = openRating("mainMenuGiveFeedback");
        assertTrue(alert.isShowing());
        assertEquals("Tell us what you think of the game.", shadowOf(alert).getMessage());
        click(alert, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(rate.get().isFinishing());
    }

    @Test
    public void afterRatingTheEventAlertFinishesOnlyWhenFocusReturnsAgain() {
        AlertDialog alert = openRating("levelCompleted");
        assertEquals("Enjoying the game? Please rate it.", shadowOf(alert).getMessage());
        // onWindowFocusChanged is called by hand because no real window regains focus here, and
        // the first call after Rate must be ignored.
        click(alert, AlertDialog.BUTTON_POSITIVE);
        assertFalse(rate.get().isFinishing());
        rate.get().onWindowFocusChanged(true);
        assertFalse(rate.get().isFinishing());
        rate.get().onWindowFocusChanged(true);
        assertTrue(rate.get().isFinishing());
    }

    @Test
    public void startingAnActivityLocksOneFinishWhileTheAlertIsOpen() {
        openRating("levelCompleted");
        // Called while the alert is still open, this is expected to make the activity ignore
        // exactly one focus gain, so only the second call finishes it.
        RateActivity.OnStartActivity();
        rate.get().onWindowFocusChanged(true);
        assertFalse(rate.get().isFinishing());
        rate.get().onWindowFocusChanged(true);
        assertTrue(rate.get().isFinishing());
    }
}
