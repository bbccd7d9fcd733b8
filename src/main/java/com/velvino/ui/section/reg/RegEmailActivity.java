/*
 * E-mail sign-up screen. One tap builds a new ParseUser from both fields and signs it up in the
 * background while a progress dialog shows. The callback closes the dialog, then either closes the
 * screen on success or shows the error message.
 */
package com.velvino.ui.section.reg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.velvino.R;
import com.velvino.app.AppFacade;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

/**
 * Signs up a new user with e-mail and password; the e-mail is also the username.
 */
public class RegEmailActivity extends Activity {

	private EditText emailText;
	private EditText passwordText;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_email_view);

		emailText = (EditText) findViewById(R.id.email_edit_text);
		passwordText = (EditText) findViewById(R.id.password_edit_text);

		RelativeLayout signUpButton = (RelativeLayout) findViewById(R.id.sign_up_button);
		signUpButton.setOnClickListener(onSignUp);
	}

	private View.OnClickListener onSignUp = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ParseUser user = new ParseUser();
			// The same text serves as both username and e-mail, so logging in later uses the
			// e-mail address as the username.
			user.setUsername(emailText.getText().toString());
			user.setEmail(emailText.getText().toString());
			user.setPassword(passwordText.getText().toString());

			// The dialog is shown before the background call and dismissed in its callback on both
			// success and failure.
			progressDialog = ProgressDialog.show(RegEmailActivity.this, "", "Signing up...", true);
			user.signUpInBackground(new SignUpCallback() {
				@Override
				public void done(ParseException e) {
					progressDialog.dismiss();
					if (e == null) {
						// Finishing returns to the login screen, whose onResume then sees a
						// signed-in user and closes as well.
						finish();
					} else {
						// Shows the exception's own message under the error title; the screen
						// stays open for another try.
						AppFacade.getInstance().showMessage(RegEmailActivity.this, getString(R.string.error), e.getMessage());
					}
				}
			});
		}
	};
}
