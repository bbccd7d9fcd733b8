/*
 * Login screen with three ways out: a username and password login, an anonymous login, and opening
 * e-mail sign-up. Both logins share one dialog field and one callback, which dismisses the dialog
 * and closes the screen once a user comes back. onResume also closes the screen when a
 * non-anonymous user is already signed in, which covers the return from sign-up.
 */
package com.velvino.ui.section.reg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.velvino.R;
import com.velvino.app.AppFacade;
import com.parse.LogInCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseUser;

/**
 * Log in with username and password, continue without an account as an anonymous user, or go on
 * to register by e-mail. Closes once a user is logged in.
 */
public class RegistrationActivity extends Activity {

	private EditText usernameText;
	private EditText passwordText;
	/**
	 * Shared by both login buttons. Each assigns it just before its background call, so the shared
	 * callback always dismisses the dialog of the last started login.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_view);

		usernameText = (EditText) findViewById(R.id.username_edit_text);
		passwordText = (EditText) findViewById(R.id.password_edit_text);

		RelativeLayout logInButton = (RelativeLayout) findViewById(R.id.log_in_button);
		logInButton.setOnClickListener(onLogIn);

		RelativeLayout anonymousButton = (RelativeLayout) findViewById(R.id.anonymous_button);
		anonymousButton.setOnClickListener(onAnonymous);

		RelativeLayout registerButton = (RelativeLayout) findViewById(R.id.register_button);
		registerButton.setOnClickListener(onRegister);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from a successful sign-up closes this screen too.
		ParseUser user = ParseUser.getCurrentUser();
		// An anonymous user does not close the screen here, so someone signed in anonymously can
		// still log in or register.
		if (user != null && !ParseAnonymousUtils.isLinked(user)) {
			finish();
		}
	}

	/**
	 * A single callback serves both the password and the anonymous login.
	 */
	private LogInCallback onLoggedIn = new LogInCallback() {
		@Override
		public void done(ParseUser user, ParseException e) {
			progressDialog.dismiss();
			// A null user means the login failed, and the exception then supplies the message
			// shown.
			if (user != null) {
				finish();
			} else {
				AppFacade.getInstance().showMessage(RegistrationActivity.this, getString(R.string.error), e.getMessage());
			}
		}
	};

	private View.OnClickListener onLogIn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			progressDialog = ProgressDialog.show(RegistrationActivity.this, "", "Logging in...", true);
			ParseUser.logInInBackground(usernameText.getText().toString(), passwordText.getText().toString(), onLoggedIn);
		}
	};

	private View.OnClickListener onAnonymous = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			progressDialog = ProgressDialog.show(RegistrationActivity.this, "", "Logging in...", true);
			// Signs in as an anonymous user; on success the shared callback closes the screen just
			// as it does for a password login.
			ParseAnonymousUtils.logIn(onLoggedIn);
		}
	};

	private View.OnClickListener onRegister = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sign-up is a separate screen; this one stays underneath and checks again in onResume
			// when it returns.
			startActivity(new Intent(RegistrationActivity.this, RegEmailActivity.class));
		}
	};
}
