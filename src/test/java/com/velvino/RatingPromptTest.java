/*
 * Checks the rating prompt's launch and day minimums: each prompted() call counts one launch, and
 * the test moves stored timestamps back instead of waiting for days.
 */
package com.velvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;

import com.kopfgeldjaeger.ratememaybe.RateMeMaybe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rating prompt as FacebookPopup sets it up: 10 launches and 14 days, then 10 launches and 30 days. */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    /**
     * One day in milliseconds, used to shift the stored launch and prompt times back.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static boolean prompted(Activity activity) {
        // Resetting first means a dialog found afterwards came from this run alone.
        ShadowAlertDialog.reset();
        RateMeMaybe rmm = new RateMeMaybe(activity);
        // At least 10 launches and 14 days before the first prompt, then 10 launches and 30 days
        // between prompts.
        rmm.setPromptMinimums(10, 14, 10, 30);
        rmm.setDialogMessage("used it %totalLaunchCount% times");
        rmm.setPositiveBtn("Rate!");
        rmm.run();
        return ShadowAlertDialog.getLatestAlertDialog() != null;
    }

    @Test
    public void thePromptWaitsForLaunchesAndDaysThenOpensTheStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Launches 1 to 9 are under the launch minimum.
        for (int i = 0; i < 9; i++) assertTrue(!prompted(activity));
        // ten launches, but the first was today
        assertTrue(!prompted(activity));
        // Moving the first launch back 14 days meets the day minimum, so launch 11 prompts.
        activity.getSharedPreferences("rate_me_maybe", 0).edit()
                .putLong("first_launch", System.currentTimeMillis() - 14 * DAY).commit();
        assertTrue(prompted(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The launch count fills the message placeholder: 11 runs so far.
        assertEquals("used it 11 times", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=com.velvino"), shadowOf(activity).getNextStartedActivity().getData());

        // after a prompt, ten more launches and thirty days
        for (int i = 0; i < 10; i++) assertTrue(!prompted(activity));
        // Ten more launches were counted above; moving the last prompt back 30 days meets the day
        // minimum again.
        activity.getSharedPreferences("rate_me_maybe", 0).edit()
                .putLong("last_prompt", System.currentTimeMillis() - 30 * DAY).commit();
        assertTrue(prompted(activity));
    }
}
