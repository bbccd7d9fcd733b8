/*
 * Reads the installed Facebook app's version when the activity is created and picks a click
 * handler for the login button from it. Below major version 3 the button logs the parsed version.
 * From 3 upward it gets an empty handler. When the package is not installed, only a stack trace is
 * printed and no handler is set.
 */
package com.torletor.facebook;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.velvino.R;
import com.facebook.widget.LoginButton;

public class FacebookActivity extends FragmentActivity {

    private String TAG = "FacebookActivity";
    private LoginButton loginButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        loginButton = (LoginButton) findViewById(R.id.facebookAuthButton);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo("com.facebook.katana", 0);
            Log.e(TAG, "facebook versjonCode: " + pInfo.versionCode);
            Log.e(TAG, "facebook versjonName: " + pInfo.versionName);
            // Major version taken from the first two characters of the version name
            final double versjon = Double.parseDouble(pInfo.versionName.substring(0, 2));
            // For example, a version name "2.3.1" gives "2." and 2.0, so it takes the logging
            // branch. "31.0" gives 31.0, and "3.0" gives exactly 3.0; both get the empty handler.
            if (versjon < 3.0) {
                loginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e(TAG, "facebook versjonName: " +versjon);
                    }

                });
            } else {
                loginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Only a missing package is caught here, and in that case the button keeps whatever
            // handler it already had.
            e.printStackTrace();
        }
    }

}
