package com.velvino;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the phone and the Android host do for the app under Robolectric: the installed package's
 * signature, the media library, the tab views of the shadowed TabHost, and time passing.
 */
public final class Host {
    public static final String[] TABS = {"abilica", "history", "myPhoto"};

    public static void preparePhone() {
        Robolectric.setupContentProvider(PhoneMedia.class, "media");
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.velvino");
        info.signatures = new Signature[] {new Signature("0102")};
    }

    /** The shadowed TabHost keeps no tab views of its own: hand them to its widget as the real one does. */
    public static void attachTabs(TabHost tabHost) {
        for (String tag : TABS) {
            View indicator = shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getIndicatorAsView();
            ((ViewGroup) indicator.getParent()).removeView(indicator);
            indicator.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            tabHost.getTabWidget().addView(indicator);
        }
        tabHost.getTabWidget().setCurrentTab(0);
    }

    /** Runs the main looper while background work (Parse, timers) goes on. */
    public static void pass(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the given one started, waiting up to ten seconds for it. */
    public static Intent next(Activity activity) throws InterruptedException {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        for (int i = 0; intent == null && i < 200; i++) {
            pass(50);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    public static Activity build(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
