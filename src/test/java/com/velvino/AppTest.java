package com.velvino;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseReset;
import com.parse.ParseUser;
import com.velvino.app.AppFacade;
import com.velvino.app.AppModel;
import com.velvino.ui.section.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Base of the tests that run the app as it starts: a fresh phone and model, MainActivity
 * initialising Parse against the local backend, and Parse's statics cleared afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Runs before each test. The phone is prepared first, then a fresh model replaces whatever an
     * earlier test in this process left in the facade.
     */
    @Before
    public void newPhone() {
        Host.preparePhone();
        AppFacade.getInstance().setModel(new AppModel());
    }

    @After
    public void resetParse() throws Exception {
        // Parse keeps its setup in statics. Clearing them lets the next test's MainActivity
        // initialise it again.
        ParseReset.reset();
    }

    /** Starts the app's main screen as the splash does; Parse is initialised there. */
    protected MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the app and continues without an account, as a first-time user does. */
    protected MainActivity startSignedIn() throws Exception {
        MainActivity main = startMain();
        // This call gives no callback, so the await below polls for the current user instead.
        ParseAnonymousUtils.logIn(null);
        await(() -> ParseUser.getCurrentUser() != null);
        // Screens that MainActivity starts after the login are dropped, so a test's first
        // getNextStartedActivity sees only what the test itself opened.
        drainStarted();
        return main;
    }

    /** Forgets the screens started so far. */
    protected static void drainStarted() {
        // Each call removes one started intent, so the loop stops once none are left.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** A later start of the app in the same phone: the SDK and the model start over, the disk stays. */
    protected MainActivity restartMain() throws Exception {
        drainStarted();
        // Intents are drained before the SDK is reset. A new model is set before the start so it
        // is read from disk, not carried over from memory.
        ParseReset.reset();
        AppFacade.getInstance().setModel(new AppModel());
        return startMain();
    }

    /** Waits, running the main looper, until the condition holds (at most ten seconds). */
    protected static boolean await(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 20 ms is ten seconds. After the last pass the condition is checked once
        // more.
        for (int i = 0; i < 500; i++) {
            if (condition.call()) return true;
            Host.pass(20);
        }
        return condition.call();
    }

    /** The message of the alert dialog on screen, or null. */
    protected static String dialogMessage() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is an AlertDialog too. It is excluded so a spinner is not taken for
            // the message. The first showing alert wins.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return shadowOf((AlertDialog) dialog).getMessage().toString();
            }
        }
        return null;
    }

    /** Reads the backend's data with the master key, as its operator would. */
    protected static String backend(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/" + path).openConnection();
        connection.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        connection.setRequestProperty("X-Parse-Master-Key", "local-master-key");
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The delimiter "\A" makes the whole body one token. An empty body makes next() throw.
            return scanner.useDelimiter("\\A").next();
        }
    }

    /**
     * Runs only the main-looper tasks already due. The clock does not move.
     */
    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
