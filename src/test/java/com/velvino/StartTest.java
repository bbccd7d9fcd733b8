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
        Intent next = Host.next(splash.get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Host.preparePhone();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // the guide is started last, over the registration screen
        assertEquals(StartGuideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(RegistrationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ShadowTabHost tabs = shadowOf(main.getTabHost());
        assertEquals(AbilicaTypeActivity.class.getName(), shadowOf(tabs.getSpecByTag("abilica")).getContentAsIntent().getComponent().getClassName());
        assertEquals(HistoryActivity.class.getName(), shadowOf(tabs.getSpecByTag("history")).getContentAsIntent().getComponent().getClassName());
        assertEquals(MyPhotoActivity.class.getName(), shadowOf(tabs.getSpecByTag("myPhoto")).getContentAsIntent().getComponent().getClassName());
        Host.attachTabs(main.getTabHost());
        main.getTabHost().setCurrentTab(1);
        assertEquals(R.drawable.navigation_history_active, iconOf(tabs.getSpecByTag("history")));
        assertEquals(R.drawable.navigation_myprograms, iconOf(tabs.getSpecByTag("abilica")));
    }
}
