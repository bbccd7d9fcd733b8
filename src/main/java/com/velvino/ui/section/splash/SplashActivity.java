/*
 * Fades a splash image from transparent to opaque over three seconds, then opens "MainActivity"
 * through ActivityManager and finishes. One timer recomputes the alpha every 50 ms on the UI
 * thread from the time elapsed since onCreate. A second, one-shot timer fires after
 * SHOW_SPALSH_TIME. onDestroy cancels both timers.
 */
package com.velvino.ui.section.splash;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.velvino.R;
import com.velvino.managers.ActivityManager;
import com.crashlytics.android.Crashlytics;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
    /**
     * Milliseconds used both as the length of the fade and as the delay before the next screen
     * opens.
     */
    private final static int SHOW_SPALSH_TIME = 3000;

    private ImageView splashImage;
    private long startTime;
    private Timer changeAlphaTimer;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Crashlytics.start(this);
        this.setContentView(R.layout.splash_view);
        this.splashImage = (ImageView) this.findViewById(R.id.splash_image);
        // The image starts fully transparent so that the first tick fades it in from nothing.
        this.splashImage.setAlpha(0);

        this.startTime = System.currentTimeMillis();

        // Both timers stop when the splash is destroyed, so leaving it early opens nothing.
        changeAlphaTimer = new Timer();
        changeAlphaTimer.schedule(new TimerTask(){
            @Override
            public void run(){
                // The timer runs on its own thread, so the view change is posted to the UI thread.
                SplashActivity.this.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        // Alpha comes from the real elapsed time rather than a tick count, so late
                        // ticks do not slow the fade. At 1500 ms, 0.5 × 255 gives 127, and from
                        // 3000 ms on the value is capped at 255.
                        int aplpha = Math.min((int)((System.currentTimeMillis()-SplashActivity.this.startTime)/(float)SHOW_SPALSH_TIME*255), 255);
                        SplashActivity.this.splashImage.setAlpha(aplpha);
                    }
                });
            }
        },50, 50);

        timer = new Timer();
        timer.schedule(new StartLoginActivityTask(),SHOW_SPALSH_TIME);
    }

    @Override
    protected void onDestroy() {
        changeAlphaTimer.cancel();
        timer.cancel();
        super.onDestroy();
    }

    private class StartLoginActivityTask extends TimerTask {
        @Override
        public void run(){
            // This runs on the timer thread. finish removes the splash, so going back does not
            // return to it.
            ActivityManager.startActivity(SplashActivity.this, "MainActivity");
            SplashActivity.this.finish();
        }
    }

}
