/*
 * Covers start-up: the splash leads to the main tab screen, which on a first start opens sign-in
 * and the guide and builds three tabs. It also checks that screens receiving their data through
 * static fields finish themselves when those fields are empty. A logged-in user with a saved
 * Setting skips sign-in, gets their language and is linked to the Parse installation. Backend rows
 * are read as JSON through backend and awaited, because the app saves them asynchronously.
 */
package com.velvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TabHost;

import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.velvino.app.AppFacade;
import com.velvino.domain.Setting;
import com.velvino.ui.section.MainActivity;
import com.velvino.ui.section.circle.AbilicaTypeActivity;
import com.velvino.ui.section.circle.myPrograms.createProgram.selectExercise.SelectExerciseActivity;
import com.velvino.ui.section.circle.programs.exercises.AbilicaExercisesActivity;
import com.velvino.ui.section.circle.programs.exercises.endTraining.myColor.MyColorActivity;
import com.velvino.ui.section.circle.programs.exercises.info.video.AbilicaVideoInfoActivity;
import com.velvino.ui.section.circle.programs.exercises.loseTraining.LoseTrainingActivity;
import com.velvino.ui.section.history.HistoryActivity;
import com.velvino.ui.section.history.historyInfo.HistoryInfoActivity;
import com.velvino.ui.section.myPhoto.MyPhotoActivity;
import com.velvino.ui.section.reg.RegistrationActivity;
import com.velvino.ui.section.splash.SplashActivity;
import com.velvino.ui.section.splash.StartGuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;

import java.lang.reflect.Field;

public class StartTest extends AppTest {

    private static int iconOf(TabHost.TabSpec spec) {
        // Reads the icon from the tab's indicator view; the resource it was created from tells the
        // active icon from the plain one.
        ImageView icon = (ImageView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tab_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void splashOpensMainWhichBuildsTabs() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Host.next returns the intent the splash started, which must name MainActivity.
        Intent next = Host.next(splash.get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // the guide is started last, over the registration screen
        assertEquals(StartGuideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(RegistrationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ShadowTabHost tabs = shadowOf(main.getTabHost());
        assertEquals(AbilicaTypeActivity.class.getName(), shadowOf(tabs.getSpecByTag("abilica")).getContentAsIntent().getComponent().getClassName());
        assertEquals(HistoryActivity.class.getName(), shadowOf(tabs.getSpecByTag("history")).getContentAsIntent().getComponent().getClassName());
        assertEquals(MyPhotoActivity.class.getName(), shadowOf(tabs.getSpecByTag("myPhoto")).getContentAsIntent().getComponent().getClassName());
        // Host.attachTabs runs before setCurrentTab. Tab 1 is history, which then shows its active
        // icon while abilica keeps its plain one.
        Host.attachTabs(main.getTabHost());
        main.getTabHost().setCurrentTab(1);
        assertEquals(R.drawable.navigation_history_active, iconOf(tabs.getSpecByTag("history")));
        assertEquals(R.drawable.navigation_myprograms, iconOf(tabs.getSpecByTag("abilica")));

        // left with back before its three seconds, the splash opens nothing
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back before the delay, followed by pause, stop, destroy and 3500 ms passing, leaves no
        // started activity.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        Host.pass(3500);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void screensRebuiltAfterTheProcessEndedCloseThemselves() throws Exception {
        startMain();
        // Each pair names an activity and the static field through which it is handed its data.
        Object[][] screens = {{SelectExerciseActivity.class, "program"}, {AbilicaVideoInfoActivity.class, "videoFile"},
                {LoseTrainingActivity.class, "training"}, {HistoryInfoActivity.class, "history"},
                {AbilicaExercisesActivity.class, "parentActivityName"}, {MyColorActivity.class, "photoet"}};
        for (Object[] screen : screens) {
            Class<? extends Activity> type = (Class<? extends Activity>) screen[0];
            // getDeclaredField finds only fields declared in that class, and set with a null
            // target works only on static fields, so a renamed or non-static field fails here.
            Field handedOver = type.getDeclaredField((String) screen[1]);
            handedOver.setAccessible(true);
            handedOver.set(null, null); // as a new process holds it
            // Creating the activity with the field empty must end in finish; the class name serves
            // as the failure message.
            assertTrue(type.getSimpleName(), Robolectric.buildActivity(type).create().get().isFinishing());
        }
    }

    @Test
    public void aLoggedInUserIsLinkedToTheInstallationAndGetsTheirLanguage() throws Exception {
        startMain();
        ParseUser user = new ParseUser();
        user.setUsername("sven" + System.nanoTime());
        user.setPassword("secret1");
        // A user with a unique name signs up, and a Setting with language se is saved for them
        // before the app restarts.
        user.signUp();
        Setting setting = new Setting();
        setting.setUser(user);
        setting.setLanguage("se");
        setting.save();

        MainActivity main = restartMain();
        assertEquals(null, shadowOf(main).getNextStartedActivity()); // no sign-in screen, no guide
        // The language string Svensk is what the saved code se must turn into.
        assertTrue(await(() -> "Svensk".equals(AppFacade.getInstance().getModel().getLanguageString())));
        String installationId = ParseInstallation.getCurrentInstallation().getInstallationId();
        // The installation row found by this device's installationId must contain the user's
        // objectId, which shows the installation is linked to that user.
        assertTrue(await(() -> backend("installations?where={\"installationId\":\"" + installationId + "\"}")
                .contains("\"objectId\":\"" + user.getObjectId() + "\"")));
    }
}
