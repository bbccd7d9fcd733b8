/*
 * Starts the app as a tab host and sets up its services in one long onCreate. It initializes the
 * Parse backend and Facebook login, then either links the signed-in user's installation and loads
 * that user's Setting objects into the shared model in the background, or opens registration.
 * Afterwards it logs signing key hashes, shows the start guide once, loads config and managers,
 * builds three tabs whose icons swap on selection, and starts a Flurry session that onDestroy
 * ends.
 */
package com.velvino.ui.section;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.velvino.R;
import com.velvino.app.AppConstants;
import com.velvino.app.AppFacade;
import com.velvino.domain.Setting;
import com.velvino.managers.FontsManager;
import com.velvino.managers.MusicManager;
import com.velvino.managers.ObscuredSharedPreferences;
import com.velvino.managers.SettingsManager;
import com.velvino.sound.SoundEngine;
import com.velvino.ui.section.circle.AbilicaTypeActivity;
import com.velvino.ui.section.history.HistoryActivity;
import com.velvino.ui.section.myPhoto.MyPhotoActivity;
import com.velvino.ui.section.reg.RegistrationActivity;
import com.velvino.ui.section.splash.StartGuideActivity;
import com.flurry.android.FlurryAgent;
import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseAnalytics;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class MainActivity extends TabActivity {

    private static final String TAG = "MainActivity";

    private Context context = this;
	private TabHost tabHost;


	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);

        // Registering the Setting subclass before Parse.initialize lets the query below return
        // Setting objects for the "Setting" class.
        ParseObject.registerSubclass(Setting.class);

        Parse.initialize(new Parse.Configuration.Builder(this).applicationId("YOUR_PARSE_APPLICATION_ID")
                .clientKey("YOUR_PARSE_CLIENT_KEY").server(getString(R.string.parse_server_url)).build());

        // An ACL with no public access becomes the default for new objects; the true flag also
        // grants the current user read and write access on each.
        ParseACL defaultACL = new ParseACL();
        ParseACL.setDefaultACL(defaultACL, true);
        ParseAnalytics.trackAppOpenedInBackground(getIntent());

        // Set up the Parse SDK to perform Facebook authorizations.
        ParseFacebookUtils.initialize(getString(R.string.app_id));

        // The instance is not kept; only its constructor runs, over the "noiventabilicaPrefs"
        // preferences file.
        new ObscuredSharedPreferences(
                context, context.getApplicationContext ().getSharedPreferences ("noiventabilicaPrefs", 0));



        // getCurrentUser gives the user cached on the device, or null when no one is signed in.
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {
            // Associate the current installation with the logged-in user
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            installation.put("user", ParseUser.getCurrentUser());
            installation.saveInBackground();


            Log.e(TAG, "logget inn: " + currentUser.getUsername() + " " + currentUser.getObjectId());
            // Anonymous users get a greeting without their username.
            if(ParseAnonymousUtils.isLinked(currentUser)) {
                Toast.makeText(context, "Welcome ", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context, "Welcome " + currentUser.getUsername(), Toast.LENGTH_SHORT).show();
            }

            ParseQuery<Setting> query = ParseQuery.getQuery("Setting");
            query.whereEqualTo("user", ParseUser.getCurrentUser());
            // The callback runs after the query finishes, so the model may still hold no Setting
            // while the rest of onCreate runs; with several results each is set in turn and the
            // last one stays, and with none the model is left as it was.
            query.findInBackground(new FindCallback<Setting>() {
                @Override
                public void done(List<Setting> settings, ParseException e) {
                    if (e == null) {
                        if(settings.size() == 0){
                            Log.e(TAG, "Ingen settings ");

                        }else{
                            for (int i = 0; i < settings.size(); i++) {
                                Setting setting = settings.get(i);
                                Log.i(TAG, "Fant object: " + setting.getLanguage());
                                AppFacade.getInstance ().getModel ().setSetting(setting);

                            }

                        }
                    } else {
                        Log.e(TAG, "Feil i henting av setting: " + e);
                    }
                }
            });

        } else {
            Log.e(TAG, "ikke logget inn");
            Intent intent;
            // Registration is opened on top, but this method carries on, so the tabs below are
            // still built underneath it.
            intent = new Intent(this, RegistrationActivity.class);
            startActivity(intent);
        }


        // Each signing certificate is hashed with SHA-1 and logged in Base64, the key hash form
        // that Facebook login setups use; both lookup failures are ignored.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.velvino",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        Log.e(TAG, "start");
        setContentView(R.layout.main_tabhost_view);


            // FIRST_RUN reads true when the key is absent, so the guide opens on the first launch
            // only; commit writes false synchronously before moving on.
            SharedPreferences settings = getSharedPreferences(AppConstants.PREFS, Context.MODE_PRIVATE);
            boolean firstRun = settings.getBoolean( AppConstants.FIRST_RUN, true );
            if(firstRun) {
                Intent intent;
                intent = new Intent(this, StartGuideActivity.class);
                this.startActivity(intent);
                Log.e(TAG, AppConstants.FIRST_RUN);
                settings.edit().putBoolean(AppConstants.FIRST_RUN, false).commit();
            }else{
                Log.e(TAG, "not firstRun");
            }


        // The "regview" flag is only logged and cleared here; nothing else in this activity reads
        // it.
        SharedPreferences settings2 = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        boolean regView= settings2.getBoolean("regview", true );
        if(regView) {
            Log.e(TAG, "regView");
            settings2.edit().putBoolean("regview", false).commit();

        }




		load ();

		tabHost = getTabHost ();

		// The add order fixes the indexes 0, 1 and 2 that changeTab maps to icons; the first tab
		// starts with its active icon and the others with inactive ones.
		tabHost.addTab (createTab (AbilicaTypeActivity.class, "abilica", "Programs", R.drawable.navigation_myprograms_active));
		tabHost.addTab (createTab (HistoryActivity.class, "history", getString (R.string.tab_mycolor_name), R.drawable.navigation_history));
		tabHost.addTab (createTab (MyPhotoActivity.class, "myPhoto", getString (R.string.tab_photos_name), R.drawable.navigation_myphotos));			
		
		// Every tab is reset to its inactive icon, then the current one is set active, so exactly
		// one of the three icons shows as active after each change.
		tabHost.setOnTabChangedListener (new TabHost.OnTabChangeListener() {			
			@Override
			public void onTabChanged (String tabId) {
				for (int i=0; i<tabHost.getTabWidget ().getChildCount (); i++) {
					changeTab (tabHost.getTabWidget ().getChildAt (i), i, false);
				}

				changeTab (tabHost.getTabWidget ().getChildAt (tabHost.getCurrentTab ()), tabHost.getCurrentTab (), true);
			}
		});
		// The shared model keeps the tab host so code outside this activity can reach it.
		AppFacade.getInstance ().getModel ().setMainTabHost (tabHost);

		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");


		
		// Loading the beep sample now means a later playEffect with R.raw.beep finds it already in
		// the engine's cache.
		SoundEngine.sharedEngine ().preloadEffect (this, R.raw.beep);
	}

	@Override
	protected void onDestroy() {
		// Flurry end session
		FlurryAgent.onEndSession(this);
		super.onDestroy();
	}
	
	/**
	 * A failed settings load is only logged, leaving the SettingsManager getters to return null.
	 * AppFacade must load before setVolume, since the music volume is read from its model.
	 */
	private void load () {
		// Load all config data
		try {
			SettingsManager.getInstance ().load (this);
		} catch (Exception e) {
			Log.e (AppConstants.TAG, "Cann't download settings");
		}

		AppFacade.getInstance ().load (this);
		
		MusicManager.getInstance ().init (getContentResolver ());
		MusicManager.getInstance ().load (this);
		MusicManager.getInstance ().setVolume (AppFacade.getInstance ().getModel ().getAudioVolume ());
		
		FontsManager.getInstance ().init (this);
	}
	
	/**
	 * Builds a tab whose indicator is the inflated tab layout showing the given text and icon, and
	 * whose content is the given activity class started by intent.
	 */
	private TabHost.TabSpec createTab (Class<?> cls, String tag, String name, int drawable) {
		Intent intent = new Intent ().setClass (MainActivity.this, cls);
		 
		View tabView = LayoutInflater.from (getTabHost ().getContext ()).inflate (R.layout.tab, null);
				
		TextView tabMenuText = (TextView) tabView.findViewById (R.id.tab_text);
		tabMenuText.setText (name);
	 
		ImageView tabMenuIcon = (ImageView) tabView.findViewById (R.id.tab_icon);
		tabMenuIcon.setImageResource (drawable);
		
		return getTabHost ().newTabSpec (tag).setIndicator (tabView).setContent (intent);
	}

    /**
     * Picks the active or inactive icon by tab index; an index outside 0 to 2 leaves the icon as
     * it is before the redraw.
     */
    private void changeTab (View tab, int index, boolean active) {
        ImageView tabMenuIcon = (ImageView) tab.findViewById (R.id.tab_icon);

        switch (index) {
            case 0:
                if (active)
                    tabMenuIcon.setImageResource (R.drawable.navigation_myprograms_active);
                else
                    tabMenuIcon.setImageResource (R.drawable.navigation_myprograms);
                break;
            case 1:
                if (active)
                    tabMenuIcon.setImageResource (R.drawable.navigation_history_active);
                else
                    tabMenuIcon.setImageResource (R.drawable.navigation_history);
                break;
            case 2:
                if (active)
                    tabMenuIcon.setImageResource (R.drawable.navigation_myphotos_active);
                else
                    tabMenuIcon.setImageResource (R.drawable.navigation_myphotos);
                break;
        }

        tabMenuIcon.invalidate ();
    }
}
