/*
 * Holds app-wide constants: preference names, numeric bounds for repetitions and rest breaks,
 * Facebook message templates, and nine-entry arrays indexed by point level that give the gradient
 * drawables, point thresholds, progress-bar shares and colour names. AppFacade reads the level
 * arrays with one shared index, so their lengths and order must stay aligned. visRating shows a
 * RateMeMaybe prompt with fixed texts.
 */
package com.velvino.app;

import android.app.Activity;
import android.util.Log;

import com.velvino.R;
import com.kopfgeldjaeger.ratememaybe.RateMeMaybe;

public class AppConstants {
    public static String TAG = "com.tv2.abilica";

    ///Version
    public static final int APP_VERSION                     = 37;
    /**
     * Carries the same number as APP_VERSION, written as a string.
     */
    public static final String APP_VERSION_STRING           = "37";

    public static final String PREFS                        = "noiventabilica";
    public static final String FIRST_RUN                    = "noiventabilicafirst_run003";
    public static final String FLURRY_API_KEY               = "YOUR_FLURRY_API_KEY";

    /**
     * Repetition bounds: the range 1..20 with step 1 gives 20 choices, and the default 1 lies at
     * the low end.
     */
    public static final int DEFAULT_TIMES                = 1;
    public static final int MIN_TIMES                    = 1;
    public static final int MAX_TIMES                    = 20;
    public static final int STEP_TIMES                      = 1;

    /**
     * Break bounds in seconds: 0..50 with step 5 gives 11 choices (0, 5, ..., 50), and the default
     * 30 is one of them.
     */
    public static final int DEFAULT_SECOND_BREAKS           = 30;
    public static final int MIN_SECOND_BREAK                = 0;
    public static final int MAX_SECOND_BREAK                = 50;
    public static final int STEP_SECOND_BREAK               = 5;

    ///facebook 
    public static final String FACEBOOK_POST_SUCCESS_MESSAGE=   "The results were uploaded to Facebook";
    public static final String FACEBOOK_POST_FAIL_MESSAGE  =   "The results were not uploaded to Facebook, please try again";
    /**
     * Templates for String.format: %s takes a text and each %d an integer, for example minutes 12
     * and seconds 5 give "12 min 5 sec".
     */
    public static final String FACEBOOK_POST_HISTORY_MESSAGE=  "Yohoo, I am %s\n";
    public static final String FACEBOOK_POST_PHOTO_MESSAGE =   "I just worked out for %d min %d sec with VelviNo:\n";
    public static final String FACEBOOK_POST_TRAINING_MESSAGE= "Just worked out.. These are my colours today!\n";
    public static final String FACEBOOK_POST_LEVEL_UP_MESSAGE= "I reached %s\n";
    public static final String FACEBOOK_POST_ABILICA_LINK=     "http://www.brand.example/";


    public static final Long     EX_SIZE=354575448L;
    public static String PACKAGE_NAME   ="";

    /**
     * Each constant's stored value equals its declaration position, 0 to 3, and getValue returns
     * that stored value.
     */
    public enum MusicTypeStatus
    {
        eMusicPlayListStatus  			(0),
        eMusicAlbumStatus    			(1),
        eMusicLibraryStatus 			(2),
        eMusicDisabledStatus 			(3);
        private int value;
        private MusicTypeStatus(int value){
            this.value = value;
        }
        public int getValue(){
            return this.value;
        }
    }
//for timer
    public static final int SECONDS_IN_HOUR = 3600;

    /**
     * Indexed by point level 0..8, parallel to PROGRESS_GRADIENTS, POINTS_LEVEL,
     * VERTICAL_PROGRESS_PERCENT and COLOR_LEVEL_NAME, so adding a level means adding an entry to
     * every one of them.
     */
    public static final int[] COLOR_GRADIENTS = new int[] {
            R.drawable.color_gradient_1,
            R.drawable.color_gradient_2,
            R.drawable.color_gradient_3,
            R.drawable.color_gradient_4,
            R.drawable.color_gradient_5,
            R.drawable.color_gradient_6,
            R.drawable.color_gradient_7,
            R.drawable.color_gradient_8,
            R.drawable.color_gradient_9
    };

    public static final int[] PROGRESS_GRADIENTS = new int[] {
            R.drawable.progress_gradient_1,
            R.drawable.progress_gradient_22,
            R.drawable.progress_gradient_3,
            R.drawable.progress_gradient_4,
            R.drawable.progress_gradient_5,
            R.drawable.progress_gradient_6,
            R.drawable.progress_gradient_7,
            R.drawable.progress_gradient_8,
            R.drawable.progress_gradient_9
    };

    /**
     * Minimum points for each level, in ascending order; AppFacade reads the next entry as the
     * upper bound of the current level.
     */
    public static final int[] POINTS_LEVEL = new int[] {
            0,
            1,
            10,
            30,
            60,
            120,
            240,
            360,
            500
    };

    /**
     * Each level's share of the vertical progress bar; the nine shares add up to 1.000 (0.048 +
     * 0.051 + ... + 0.078), so a full bar is 100 percent.
     */
    public static final float[] VERTICAL_PROGRESS_PERCENT = new float[] {
            0.048f,
            0.051f,
            0.068f,
            0.074f,
            0.113f,
            0.156f,
            0.199f,
            0.213f,
            0.078f
    };

    public static final String[] COLOR_LEVEL_NAME = new String[] {
            "BLACK",
            "GREY",
            "GREEN",
            "BLUE",
            "VIOLET",
            "PINK",
            "RED",
            "ORANGE",
            "YELLOW"

    };

    /**
     * Builds a fresh RateMeMaybe prompt for the given activity each time it is called; the
     * %totalLaunchCount% token is passed as written inside the message text.
     */
    public static final void visRating(final Activity activity) {
        Log.e(TAG, "visRating");

        RateMeMaybe rmm = new RateMeMaybe(activity);
        // Set the minimums BEFORE calling run().
        rmm.setPromptMinimums(0, 0, 0, 0);

        rmm.setDialogMessage("You really seem to like this app, since you have already used it %totalLaunchCount% times! It would be great if you took a moment to rate it.");
        rmm.setDialogTitle("Rate this app");
        rmm.setPositiveBtn("Yeeha!");
        rmm.run();
    }
}
