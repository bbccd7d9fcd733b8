/*
 * Checks the settings screen opened from the program types screen: the account row, the language
 * picker, and the rate, feedback and back buttons. Picking a language writes a Setting row for the
 * current user on the backend. settingRows reads that row back as JSON through a Parse pointer
 * query, and restartMain shows the saved language is loaded at the next start. Users get nanoTime
 * in their names so that runs against the same backend do not collide.
 */
package com.velvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageButton;

import com.parse.ParseUser;
import com.velvino.app.AppFacade;
import com.velvino.ui.section.circle.AbilicaTypeActivity;
import com.velvino.ui.section.reg.RegistrationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

    private static SettingsPlainActivity openSettings() throws Exception {
        AbilicaTypeActivity types = Robolectric.buildActivity(AbilicaTypeActivity.class).setup().get();
        ((ImageButton) types.findViewById(R.id.settings_button)).performClick();
        // The settings button starts the settings activity, which is built from the intent the
        // types screen started.
        return (SettingsPlainActivity) Host.build(shadowOf(types).getNextStartedActivity());
    }

    private static void pickLanguage(SettingsPlainActivity settings, int item) {
        settings.findViewById(R.id.language).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Items are chosen by index in the dialog's list: 3 gives Dansk with code dk, and 2 gives
        // Svensk with code se.
        shadowOf(dialog).clickOnItem(item);
    }

    private static String settingRows() throws Exception {
        // The where clause matches the user field as a Parse pointer to _User with the current
        // user's objectId, so only this user's settings come back.
        return backend("classes/Setting?where={\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\""
                + ParseUser.getCurrentUser().getObjectId() + "\"}}");
    }

    @Test
    public void logInStateAndLogOut() throws Exception {
        startSignedIn();
        SettingsPlainActivity settings = openSettings();
        // Under startSignedIn the settings still show Not logged in and offer Log in, which opens
        // the registration screen.
        assertEquals("Not logged in!", WorkoutTest.text(settings, R.id.username_txt));
        assertEquals("Log in", WorkoutTest.text(settings, R.id.log_in_user_button_txt));
        settings.findViewById(R.id.log_in_user_button).performClick();
        assertEquals(RegistrationActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        ParseUser user = new ParseUser();
        user.setUsername("ola" + System.nanoTime());
        user.setPassword("secret1");
        user.signUp();
        // The settings screen is opened again after signUp so that it reads the new current user.
        SettingsPlainActivity again = openSettings();
        assertEquals(user.getUsername(), WorkoutTest.text(again, R.id.username_txt));
        assertEquals("Log out", WorkoutTest.text(again, R.id.log_in_user_button_txt));
        // Log out clears the current Parse user, opens registration and resets the username text
        // on the same screen.
        again.findViewById(R.id.log_in_user_button).performClick();
        assertNull(ParseUser.getCurrentUser());
        assertEquals(RegistrationActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Not logged in!", WorkoutTest.text(again, R.id.username_txt));
    }

    @Test
    public void theLanguageIsSavedForTheUserAndReadAtTheNextStart() throws Exception {
        startSignedIn();
        SettingsPlainActivity settings = openSettings();
        assertEquals("Language: English", WorkoutTest.text(settings, R.id.language_text));
        pickLanguage(settings, 3);
        // The label is updated asynchronously, so it is awaited rather than read at once.
        assertTrue(await(() -> WorkoutTest.text(settings, R.id.language_text).equals("Language: Dansk")));
        assertTrue(settingRows().contains("\"language\":\"dk\""));
        pickLanguage(settings, 2);
        assertTrue(await(() -> WorkoutTest.text(settings, R.id.language_text).equals("Language: Svensk")));
        // the same row, changed
        String rows = settingRows();
        // indexOf equal to lastIndexOf means the key appears once, so the second pick changed the
        // existing row instead of adding another. The rows text serves as the failure message.
        assertEquals(rows, rows.indexOf("\"language\""), rows.lastIndexOf("\"language\""));
        assertTrue(rows.contains("\"language\":\"se\""));

        restartMain();
        // After a restart the model loads se from the backend, and the program names of the first
        // category come out in Swedish.
        assertTrue(await(() -> "se".equals(AppFacade.getInstance().getModel().getLanguage())));
        assertEquals("Överkropp;Starka ben;", ProgramsTest.names(ProgramsTest.openCategory(0)));
    }

    @Test
    public void rateFeedbackAndBack() throws Exception {
        startSignedIn();
        SettingsPlainActivity settings = openSettings();
        // With checkActivities on, Robolectric throws when no activity can handle an intent, and
        // the app answers that with a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settings.findViewById(R.id.rate_abilica).performClick();
        // no store app on this phone
        assertEquals("Could not load Google Play!", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        settings.findViewById(R.id.rate_abilica).performClick();
        // With the check off, the store intent is recorded and points at the app's market page.
        assertEquals(Uri.parse("market://details?id=com.velvino"), shadowOf(settings).getNextStartedActivity().getData());
        settings.findViewById(R.id.feedback).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Feedback wraps a mail intent of type message/rfc822 in a chooser.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        settings.findViewById(R.id.back_button_setting).performClick();
        assertTrue(settings.isFinishing());
    }
}
