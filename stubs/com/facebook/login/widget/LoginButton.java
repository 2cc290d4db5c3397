/*
 * Stand-in for the Facebook sign-in service (Facebook Android SDK): the sign-in button; a tap signs in and answers the fragment as the sign-in activity would.
 * The sign-in is a plain stand-in: it hands over an access token of this device's own, which the backend
 * stand-in checks; no Facebook host is called.
 */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;
import java.util.UUID;

public class LoginButton extends Button {

    private Fragment fragment;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the account of this device signs in and gets a new token
                Intent answer = new Intent().putExtra(CallbackManager.EXTRA_TOKEN, "EAA" + UUID.randomUUID().toString().replace("-", ""));
                fragment.onActivityResult(CallbackManager.REQUEST_CODE, Activity.RESULT_OK, answer);
            }
        });
    }

    /** Every permission is granted */
    public void setReadPermissions(List<String> permissions) {
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(callback);
    }
}
