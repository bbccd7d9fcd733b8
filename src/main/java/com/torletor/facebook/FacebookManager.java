/*
 * Fragment activity that declares no members of its own.
 */
package com.torletor.facebook;

import android.support.v4.app.FragmentActivity;

public class FacebookManager extends FragmentActivity {




}
