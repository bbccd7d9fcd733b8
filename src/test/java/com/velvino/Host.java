package com.velvino;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/**
 * What the phone and the Android host do for the app under Robolectric: the installed package's
 * signature, the media library, the tab views of the shadowed TabHost, and time passing.
 */
public final class Host {
    /**
     * Tag order is the order of the tabs. The first one is made current.
     */
    public static final String[] TABS = {"abilica", "history", "myPhoto"};

    public static void preparePhone() {
        // "media" is the MediaStore authority, so the app's media queries reach PhoneMedia's
        // lists.
        Robolectric.setupContentProvider(PhoneMedia.class, "media");
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.velvino");
        // The installed package gets a single signature, so code that reads it finds one.
        info.signatures = new Signature[] {new Signature("0102")};
        // the manifest's permissions, granted at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The phone has an accelerometer for the app to find.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // External storage reads as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the phone's media player reads every song and video as a minute long
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** The shadowed TabHost keeps no tab views of its own: hand them to its widget as the real one does. */
    public static void attachTabs(TabHost tabHost) {
        for (String tag : TABS) {
            View indicator = shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getIndicatorAsView();
            ((ViewGroup) indicator.getParent()).removeView(indicator);
            // A width of 0 with weight 1 makes the tabs share the widget's width equally.
            indicator.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            tabHost.getTabWidget().addView(indicator);
        }
        tabHost.getTabWidget().setCurrentTab(0);
    }

    /** Lets time pass: the main looper's clock keeps up with the background work (Parse, timers). */
    public static void pass(long millis) throws InterruptedException {
        // Background threads need real time. Each round moves the looper clock 20 ms and sleeps 20
        // ms, so that clock never runs ahead of real time. Zero or less still idles once.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Runs whatever fell due during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the given one started, waiting up to ten seconds for it. */
    public static Intent next(Activity activity) throws InterruptedException {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // 200 passes of 50 ms is ten seconds. Null comes back if nothing was started by then.
        for (int i = 0; intent == null && i < 200; i++) {
            pass(50);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /** The phone's video player has loaded the view's video: its prepared listener is told. */
    public static void prepareVideo(VideoView video) throws Exception {
        // A fresh player on the view's URI. The info provider makes prepare see a 60 s video.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(shadowOf(video).getVideoURIString());
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
    }

    /** Lays the screen out as a 720 x 1280 display would, so rows have their places. */
    public static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    public static Activity build(Intent intent) throws ClassNotFoundException {
        // The intent must name its component. asSubclass throws if the class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
