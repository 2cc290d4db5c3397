/*
 * Stand-in for the Facebook sign-in service (Facebook Android SDK): the outcome of a sign-in.
 * The sign-in is a plain stand-in: it hands over an access token of this device's own, which the backend
 * stand-in checks; no Facebook host is called.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
