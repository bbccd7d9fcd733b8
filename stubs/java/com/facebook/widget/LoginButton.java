/*
 * Stand-in for the Facebook SDK 3 login button (a sign-in service that is not rebuilt here): a plain view.
 */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LoginButton extends Button {
    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
