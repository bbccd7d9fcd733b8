/*
 * Shows the settings screen: onCreate binds the layout's views and wires one click listener per
 * row, and updateView then sets the user label and the log-in/log-out button text from ParseUser's
 * current user. Taps on the log-in row send the user to RegistrationActivity, logging out a
 * non-anonymous user first. Picking a language writes a language code into the model's Setting and
 * saves it in the background, relabelling the row only after the save succeeds. A Facebook login
 * through ParseFacebookUtils is wired to a row that onCreate hides, and it refreshes the labels
 * when it completes.
 */
package com.velvino;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvino.app.AppFacade;
import com.velvino.domain.Setting;
import com.velvino.ui.section.reg.RegEmailActivity;
import com.velvino.ui.section.reg.RegistrationActivity;
import com.facebook.model.GraphUser;
import com.parse.LogInCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Arrays;
import java.util.List;

public class SettingsPlainActivity extends FragmentActivity {
	/**
	 * Holds the activity itself so the anonymous listeners below can use it as a Context when
	 * building intents and toasts.
	 */
	private Context context;
	private RelativeLayout logInUserButton;
	private TextView logInUserButtonText;
	private RelativeLayout regUserButton;
	private RelativeLayout rateAbilicaButton;
	private RelativeLayout feedbackButton;
	private RelativeLayout languageButton;
	private RelativeLayout facebookButton;
	private TextView languageText;
	private GraphUser brukeren;
	private TextView userNameText;
	private View faceFrag;
	private String TAG = "SettingsPlainActivity";
	/**
	 * Assigned by onLoginButtonClicked and dismissed at the start of its login callback, so one
	 * dialog spans each login attempt.
	 */
	private Dialog progressDialog;
	private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Must come before any findViewById call, because the lookups below return null until the
		// layout is inflated.
		setContentView(R.layout.activity_settings_plain);
		logInUserButton = (RelativeLayout) findViewById(R.id.log_in_user_button);
		// logIn is an instance field initializer, so it already exists when onCreate runs and can
		// be passed directly.
		logInUserButton.setOnClickListener(logIn);

		regUserButton = (RelativeLayout) findViewById(R.id.reg_user_button);

		// The listener is attached, but the row is set to GONE a few steps later, so it takes no
		// taps while that holds.
		regUserButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.i(TAG, "trykket i oncreate");
				Intent intent = new Intent(context, RegEmailActivity.class);
				startActivity(intent);
			}

		});
		//back button
		backButton = (ImageView) findViewById(R.id.back_button_setting);

		backButton.setClickable(true);
		backButton.setOnClickListener(goBack);

        rateAbilicaButton = (RelativeLayout) findViewById(R.id.rate_abilica);
        rateAbilicaButton.setOnClickListener(rateApp);

        feedbackButton = (RelativeLayout) findViewById(R.id.feedback);
        feedbackButton.setOnClickListener(feedback);

        facebookButton = (RelativeLayout) findViewById(R.id.facebook_login_button_settings);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onLoginButtonClicked();
            }
        });
        // The listener is wired before the row is hidden; the Facebook login runs only if the row
        // is made visible again.
        facebookButton.setVisibility(View.GONE);

        languageButton = (RelativeLayout) findViewById(R.id.language);
        languageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onLanguageClick();
            }

        });
        languageText = (TextView) findViewById(R.id.language_text);

        String lang = AppFacade.getInstance().getModel().getLanguageString();
        // The "Language: " prefix is repeated in both save callbacks of onLanguageClick, so the
        // label keeps one format after a change.
        languageText.setText("Language: " + lang);

		regUserButton.setVisibility(View.GONE);

		logInUserButtonText = (TextView) findViewById(R.id.log_in_user_button_txt);
		userNameText = (TextView) findViewById(R.id.username_txt);

		faceFrag = (View) findViewById(R.id.facebook_fragment);
		// Runs last because updateView dereferences logInUserButton, userNameText and
		// logInUserButtonText; calling it before they are found would throw a
		// NullPointerException.
		updateView();
	} 
	
	private View.OnClickListener goBack =  new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.i("goBack", "yes");
            // Ends this activity, so the user returns to whatever screen launched it.
            SettingsPlainActivity.this.finish();
        }
    };
	
	private View.OnClickListener logIn = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
				Log.e(TAG, "Trykket på login");
		    // Three cases lead to the same registration screen: no user, an anonymous-linked user,
		    // or a real user who is logged out first.
		    ParseUser currentUser = ParseUser.getCurrentUser();
		    Log.e(TAG, "current: " + currentUser);
		    if (currentUser != null) {
		      if (ParseAnonymousUtils.isLinked(currentUser)) {
		  		Log.e(TAG, "Anonym");
		    	  //var ikke logget inn
			    	Intent intent = new Intent(context, RegistrationActivity.class);
					startActivity(intent);
		      } else {
		    	  //logg ut
					ParseUser.logOut();
			    	Intent intent = new Intent(context, RegistrationActivity.class);
					startActivity(intent);
		    	  updateView();
		      }
		    } else {
		    	Log.e(TAG, "Ikke bruker");
		      	//ikke logget inn
		    	Intent intent = new Intent(context, RegistrationActivity.class);
				startActivity(intent);
		      // show the signup or login screen
		    }
		}
	};
	
	private View.OnClickListener regNy = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Log.i(TAG, "Klikket reg ny");
			Intent intent = new Intent(context, RegistrationActivity.class);
			startActivity(intent);			
		}

	};
	private View.OnClickListener rateApp= new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
                // The market: scheme is handled only by a store app; when none is installed,
                // startActivity throws and the toast is shown instead.
                Uri uri = Uri.parse("market://details?id=com.velvino");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    context.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "Could not load Google Play!", Toast.LENGTH_SHORT).show();
                }
		}

	};
	private View.OnClickListener feedback= new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
    		Intent i = new Intent(Intent.ACTION_SEND);
    		// The rfc822 MIME type limits the chooser to apps that take email, and createChooser
    		// makes the system show a picker rather than a default app.
    		i.setType("message/rfc822");
    		i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"feedback@support.example"});
    		i.putExtra(Intent.EXTRA_SUBJECT, "Feedback Abilica Circle Android App");
    		i.putExtra(Intent.EXTRA_TEXT   , "");
    		try {
    		    startActivity(Intent.createChooser(i, "Send mail..."));
    		} catch (android.content.ActivityNotFoundException ex) {
    		    Toast.makeText(SettingsPlainActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
    		}			
		}

	};

	private void onLanguageClick() {
        // The index of each entry is the item value in the click handler: 0 gives "en", 1 "no", 2
        // "se", 3 "dk", so the order here and there must match.
        final CharSequence[] items = {"English", "Norwegian", "Swedish", "Danish"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Change language");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int item) {
                // With an existing Setting the field is changed in place before saving, so a
                // failed save still leaves the new code in memory; otherwise a fresh Setting is
                // built and handed to the model only after a successful save.
                if(AppFacade.getInstance().getModel().getSetting() != null) {
                    if(item == 0) {
                        AppFacade.getInstance().getModel().getSetting().setLanguage("en");
                    }
                    else if(item == 1) {
                        AppFacade.getInstance().getModel().getSetting().setLanguage("no");
                    }
                    else if(item == 2) {
                        AppFacade.getInstance().getModel().getSetting().setLanguage("se");
                    }
                    else if(item == 3) {
                        AppFacade.getInstance().getModel().getSetting().setLanguage("dk");
                    }

                    AppFacade.getInstance().getModel().getSetting().saveInBackground(new SaveCallback() {

                        @Override
                        public void done(ParseException e) {
                            if(e == null) {
                                Log.i(TAG, "Saved setting");
                                languageText.setText("Language: " + AppFacade.getInstance().getModel().getLanguageString());
                            }
                            else {
                                Log.i(TAG, "Error saving setting: " + e);
                            }
                        }

                    });
                }
                else {
                    final Setting setting = new Setting();
                    // Ties the new Setting to whatever ParseUser.getCurrentUser() returns at the
                    // moment of the tap.
                    setting.setUser(ParseUser.getCurrentUser());
                    if(item == 0) {
                        setting.setLanguage("en");
                    }
                    else if(item == 1) {
                        setting.setLanguage("no");
                    }
                    else if(item == 2) {
                        setting.setLanguage("se");
                    }
                    else if(item == 3) {
                        setting.setLanguage("dk");
                    }
                    setting.saveInBackground(new SaveCallback() {

                        @Override
                        public void done(ParseException e) {
                            if(e == null) {
                                Log.i(TAG, "Saved setting");
                                // Stored in the model only on success, so after a failed save
                                // getSetting stays null and the next pick builds another Setting.
                                AppFacade.getInstance().getModel().setSetting(setting);
                                languageText.setText("Language: " + AppFacade.getInstance().getModel().getLanguageString());
                            }
                            else {
                                Log.i(TAG, "Error saving setting: " + e);
                            }
                        }

                    });
                }
            }
        });
        AlertDialog alert = builder.create();

        alert.show();
    }

    private void onLoginButtonClicked() {
        // The dialog is indeterminate and can't be cancelled by the user, so it stays until the
        // login callback dismisses it.
        progressDialog = ProgressDialog.show(SettingsPlainActivity.this, "", "Logging in...", true);
        // Requests the basic profile and the email permission for the Facebook login.
        List<String> permissions = Arrays.asList("basic_info", "email");
        ParseFacebookUtils.logIn(permissions, this, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException err) {
                progressDialog.dismiss();
                // All three outcomes end in updateView; only the log text differs between a null
                // user, a new sign-up and a returning user.
                if (user == null) {
                    Log.d(TAG, "Uh oh. The user cancelled the Facebook login.");
                    updateView();
                } else if (user.isNew()) {
                    Log.d(TAG, "User signed up and logged in through Facebook!");
                    updateView();
                } else {
                    Log.d(TAG, "User logged in through Facebook!");
                    updateView();
                }
            }
        });
    }

	@Override
	public void onStart() {
	      super.onStart();
	}

	/**
	 * Refreshes the labels from Parse's current user through updateView.
	 */
	public void setBrukeren(GraphUser brukeren2) {
		Log.e(TAG, "setBrukeren");
		updateView();
	}

	/**
	 * Mirrors the logIn listener's branches: no user or an anonymous-linked user shows "Log in",
	 * any other user shows their username and "Log out"; the button is made visible in every case.
	 */
	private void updateView() {
		ParseUser currentUser = ParseUser.getCurrentUser();
	    if (currentUser != null) {
	      if (ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
	    	  //var ikke logget inn
	    	   logInUserButton.setVisibility(View.VISIBLE);
			    userNameText.setText("Not logged in!");
			    logInUserButtonText.setText("Log in");

	      } else {
	    	  //var logget inn
			      userNameText.setText(currentUser.getUsername());
				    logInUserButtonText.setText("Log out");
				    logInUserButton.setVisibility(View.VISIBLE);
	      }
	    } else {
	      	//ikke logget inn
		    userNameText.setText("Not logged in!");
		    logInUserButtonText.setText("Log in");
		    logInUserButton.setVisibility(View.VISIBLE);
		    Log.e(TAG, "ikke logget inn");
	    }
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the settings_plain menu into the action bar; returning true lets it be shown.
		getMenuInflater().inflate(R.menu.settings_plain, menu);
		return true;
	}

}
