/*
 * Replacement for the small RateMeMaybe library (not served by any registry), written from the
 * app's two callers. Each run() counts one launch in SharedPreferences and shows the rating
 * dialog once the prompt minimums are met: before the first prompt, launches and days since the
 * first launch; after it, launches and days since the last prompt.
 */
package com.kopfgeldjaeger.ratememaybe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateMeMaybe {

    private static final String PREFS = "rate_me_maybe";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Activity activity;
    private int minLaunchesUntilInitialPrompt;
    private int minDaysUntilInitialPrompt;
    private int minLaunchesUntilNextPrompt;
    private int minDaysUntilNextPrompt;
    private String dialogMessage = "";
    private String dialogTitle = "";
    private String positiveBtn = "OK";

    public RateMeMaybe(Activity activity) {
        this.activity = activity;
    }

    public void setPromptMinimums(int minLaunchesUntilInitialPrompt, int minDaysUntilInitialPrompt,
                                  int minLaunchesUntilNextPrompt, int minDaysUntilNextPrompt) {
        this.minLaunchesUntilInitialPrompt = minLaunchesUntilInitialPrompt;
        this.minDaysUntilInitialPrompt = minDaysUntilInitialPrompt;
        this.minLaunchesUntilNextPrompt = minLaunchesUntilNextPrompt;
        this.minDaysUntilNextPrompt = minDaysUntilNextPrompt;
    }

    public void setDialogMessage(String dialogMessage) {
        this.dialogMessage = dialogMessage;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public void setPositiveBtn(String positiveBtn) {
        this.positiveBtn = positiveBtn;
    }

    public void run() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        int totalLaunchCount = prefs.getInt("total_launch_count", 0) + 1;
        int launchesSincePrompt = prefs.getInt("launches_since_prompt", 0) + 1;
        long firstLaunch = prefs.getLong("first_launch", now);
        long lastPrompt = prefs.getLong("last_prompt", 0);

        boolean show;
        if (lastPrompt == 0) {
            show = totalLaunchCount >= minLaunchesUntilInitialPrompt
                    && now - firstLaunch >= minDaysUntilInitialPrompt * DAY;
        } else {
            show = launchesSincePrompt >= minLaunchesUntilNextPrompt
                    && now - lastPrompt >= minDaysUntilNextPrompt * DAY;
        }
        if (show) {
            launchesSincePrompt = 0;
            lastPrompt = now;
        }
        prefs.edit().putInt("total_launch_count", totalLaunchCount)
                .putInt("launches_since_prompt", launchesSincePrompt)
                .putLong("first_launch", firstLaunch)
                .putLong("last_prompt", lastPrompt).commit();

        if (show) {
            // This stub offers only a rating button and a fixed "Not now" button, with no choice
            // to stop future prompts, which the RateMeMaybe library does offer.
            new AlertDialog.Builder(activity)
                    .setTitle(dialogTitle)
                    .setMessage(dialogMessage.replace("%totalLaunchCount%", String.valueOf(totalLaunchCount)))
                    .setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + activity.getPackageName())));
                            } catch (ActivityNotFoundException e) {
                                dialog.dismiss();
                            }
                        }
                    })
                    .setNegativeButton("Not now", null)
                    .show();
        }
    }
}
