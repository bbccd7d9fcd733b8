/*
 * Signs up and logs in through the registration screens against a live Parse backend, checking the
 * current ParseUser after each step. Each test types into the form, clicks, runs the main looper
 * with idle, then awaits either the activity finishing or an error dialog, because the result
 * arrives asynchronously. Emails carry nanoTime, so each run signs up a new account.
 */
package com.velvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;
import com.velvino.ui.section.reg.RegEmailActivity;
import com.velvino.ui.section.reg.RegistrationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInTest extends AppTest {

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void signUpByEmailThenLogInAgain() throws Exception {
        startMain();
        String email = "anna" + System.nanoTime() + "@example.com";
        RegEmailActivity signUp = Robolectric.buildActivity(RegEmailActivity.class).setup().get();
        type(signUp, R.id.email_edit_text, email);
        type(signUp, R.id.password_edit_text, "secret1");
        signUp.findViewById(R.id.sign_up_button).performClick();
        idle();
        // On success, sign-up finishes the screen and makes the new account the current user, with
        // the email as its username.
        assertTrue(await(signUp::isFinishing));
        assertEquals(email, ParseUser.getCurrentUser().getUsername());

        // Logging out first means only the log-in below can make the email current again.
        ParseUser.logOut();
        RegistrationActivity logIn = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(logIn, R.id.username_edit_text, email);
        type(logIn, R.id.password_edit_text, "secret1");
        logIn.findViewById(R.id.log_in_button).performClick();
        idle();
        assertTrue(await(logIn::isFinishing));
        assertEquals(email, ParseUser.getCurrentUser().getUsername());
        // A log-in with email and password is not linked to an anonymous account.
        assertFalse(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));
    }

    @Test
    public void continueWithoutAnAccountGivesAnAnonymousUser() throws Exception {
        startMain();
        RegistrationActivity logIn = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        logIn.findViewById(R.id.anonymous_button).performClick();
        idle();
        assertTrue(await(logIn::isFinishing));
        // Continuing without an account leaves a Parse anonymous user as the current user.
        assertTrue(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() throws Exception {
        startMain();
        RegistrationActivity logIn = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(logIn, R.id.username_edit_text, "nobody@example.com");
        type(logIn, R.id.password_edit_text, "wrong");
        logIn.findViewById(R.id.log_in_button).performClick();
        idle();
        assertTrue(await(() -> dialogMessage() != null));
        // The dialog shows the server's own error text, while the screen stays open with no
        // current user.
        assertEquals("Invalid username/password.", dialogMessage());
        assertFalse(logIn.isFinishing());
        assertEquals(null, ParseUser.getCurrentUser());
    }

    @Test
    public void emptyEmailShowsTheServersError() throws Exception {
        startMain();
        RegEmailActivity signUp = Robolectric.buildActivity(RegEmailActivity.class).setup().get();
        type(signUp, R.id.password_edit_text, "secret1");
        signUp.findViewById(R.id.sign_up_button).performClick();
        idle();
        // The error text for an empty email comes from the server and is not fixed, so only its
        // presence is asserted.
        assertTrue(await(() -> dialogMessage() != null));
        assertNotNull(dialogMessage());
        assertFalse(signUp.isFinishing());
    }
}
