/*
 * Runs the app under Robolectric and captures each screen. start opens the splash, then the main
 * screen built from the intent the splash hands over, then every activity the main screen started,
 * then each tab's content and the program list opened from the first category. show lets the given
 * time pass, lays the screen out, prints its visible texts through collectTexts, and saves a
 * fixed-size PNG.
 */
package com.velvino;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velvino.ui.section.MainActivity;
import com.velvino.ui.section.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's host under Robolectric (the start command, not a test): starts the launcher, follows
 * the screens it opens and the three tabs, prints each screen's texts and writes a PNG of it under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost {

    @Test
    public void start() throws Exception {
        Host.preparePhone();
        // The splash is given 3500 ms of simulated time before it is captured and its next intent
        // is taken.
        Activity splash = show(Robolectric.buildActivity(SplashActivity.class).setup().get(), 3500);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Host.next(splash)).setup().get();
        // Tabs are attached before the main screen is shown so its captured layout includes them.
        Host.attachTabs(main.getTabHost());
        show(main, 2000);
        // Drains every activity the main screen started, one at a time in start order, until none
        // is left.
        for (Intent opened; (opened = shadowOf(main).getNextStartedActivity()) != null; ) {
            show(Host.build(opened), 2000);
        }
        ShadowTabHost tabs = shadowOf(main.getTabHost());
        for (String tag : Host.TABS) {
            // Builds each tab's activity from the intent stored in its tab spec, in the order of
            // Host.TABS.
            Activity tab = show(Host.build(shadowOf(tabs.getSpecByTag(tag)).getContentAsIntent()), 2000);
            if (tag.equals("abilica")) {
                // a tap on the first category shows its programs
                ListView list = (ListView) tab.findViewById(R.id.programs_list);
                // Clicks position 0 with id 0 using a freshly made row view, so the list holds at
                // least one category.
                list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
                // The program list opened by that click gets 3000 ms, longer than the tabs.
                show(Host.build(Host.next(tab)), 3000);
            }
        }
    }

    /**
     * Returns the activity it was given, so callers can chain further steps on it.
     */
    private static Activity show(Activity activity, long settleMillis) throws Exception {
        Host.pass(settleMillis);
        Host.layOut(activity);
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        String name = activity.getClass().getSimpleName();
        System.out.println("SCREEN " + activity.getClass().getName() + ":" + texts);

        // Draws onto a fixed 720 by 1280 bitmap whatever the screen's own size.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The file is named by the activity's simple class name, so two captures of the same class
        // overwrite each other.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Text views with empty text add nothing; each other text gets its own indented line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
