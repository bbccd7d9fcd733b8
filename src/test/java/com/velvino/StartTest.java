package com.velvino;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;

import com.parse.ParseReset;
import com.velvino.ui.section.MainActivity;
import com.velvino.ui.section.circle.AbilicaTypeActivity;
import com.velvino.ui.section.history.HistoryActivity;
import com.velvino.ui.section.myPhoto.MyPhotoActivity;
import com.velvino.ui.section.reg.RegistrationActivity;
import com.velvino.ui.section.splash.SplashActivity;
import com.velvino.ui.section.splash.StartGuideActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() throws Exception {
        ParseReset.reset();
    }

    private static int iconOf(TabHost.TabSpec spec) {
        ImageView icon = (ImageView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tab_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void splashOpensMainWhichBuildsTabs() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        long until = System.currentTimeMillis() + 6000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < until) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Robolectric.setupContentProvider(PhoneMedia.class, "media");
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.velvino");
        info.signatures = new Signature[] {new Signature("0102")};
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // the guide is started last, over the registration screen
        assertEquals(StartGuideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(RegistrationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ShadowTabHost tabs = shadowOf(main.getTabHost());
        assertEquals(AbilicaTypeActivity.class.getName(), shadowOf(tabs.getSpecByTag("abilica")).getContentAsIntent().getComponent().getClassName());
        assertEquals(HistoryActivity.class.getName(), shadowOf(tabs.getSpecByTag("history")).getContentAsIntent().getComponent().getClassName());
        assertEquals(MyPhotoActivity.class.getName(), shadowOf(tabs.getSpecByTag("myPhoto")).getContentAsIntent().getComponent().getClassName());
        // the shadowed TabHost keeps no tab views of its own: hand them to its widget as the real one does
        for (String tag : new String[] {"abilica", "history", "myPhoto"}) {
            View indicator = shadowOf(tabs.getSpecByTag(tag)).getIndicatorAsView();
            ((ViewGroup) indicator.getParent()).removeView(indicator);
            main.getTabHost().getTabWidget().addView(indicator);
        }
        main.getTabHost().setCurrentTab(1);
        assertEquals(R.drawable.navigation_history_active, iconOf(tabs.getSpecByTag("history")));
        assertEquals(R.drawable.navigation_myprograms, iconOf(tabs.getSpecByTag("abilica")));
    }
}
