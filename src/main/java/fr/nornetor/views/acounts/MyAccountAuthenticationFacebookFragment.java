/*
 * Runs Facebook sign-in for the account screens. The Facebook login button produces an access
 * token, the token is passed to the authentication client, and the fragment then waits for a login
 * success or failure event on the bus. During view setup it reuses a token the Facebook SDK
 * already holds; if there is none, it presses the login button itself after one second. The SDK's
 * activity result has to reach the callback manager created in onCreate, or none of the button
 * callbacks fire. Both outcome handlers dismiss the loader and report to analytics. A listener set
 * beforehand decides where a successful login leads.
 */
package fr.nornetor.views.acounts;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.squareup.otto.Subscribe;

import fr.nornetor.core.account.webservices.AuthenticationClient;
import fr.nornetor.core.account.webservices.events.OnLoginFailedEvent;
import fr.nornetor.core.account.webservices.events.OnLoginSuccessEvent;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.ExceptionsHandler;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Strings;
import fr.nornetor.core.utils.Toasts;
import fr.nornetor.injects.base.BaseFragment;
import fr.nornetor.views.acounts.exceptions.LoginFailedException;
import fr.nornetor.views.events.PopFragmentEvent;
import fr.nornetor.views.events.ShowRootPlusFragmentEvent;
import fr.geoveloparis.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.Collections;

import javax.inject.Inject;

@EFragment
public class MyAccountAuthenticationFacebookFragment extends BaseFragment
{
	@ViewById(R.id.btnFacebookLogin)
	protected LoginButton		btnFacebookLogin;

	@Inject
	protected AuthenticationClient					authenticationClient;

	/**
	 * Created once in onCreate and used in two places: the button registers its callback against
	 * it in init, and onActivityResult feeds it results. Both must use this same instance.
	 */
	protected CallbackManager							callbackManager;

	/**
	 * Loading dialog built in init. In this class it is only ever dismissed, and dismissLoader
	 * copes with it being null.
	 */
	protected Dialog									loader;

    @Inject
    protected Analytics                     analytics;

    /**
     * When non-null, a successful login posts a pop event and calls this listener once the pop is
     * handled. When null, the my-account screen is shown instead.
     */
    private MyAccountAuthenticationFragment.AuthenticationListener authenticationListener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The SDK is initialised here, before init runs, so the callback manager and the login
		// button are ready when init configures them.
		FacebookSdk.sdkInitialize(this.appContext);
		callbackManager = CallbackManager.Factory.create();
	}

	@AfterViews
	public void init()
	{
        // Made cancelable so a back press can close the dialog even when no login result ever
        // arrives.
        this.loader = Dialogs.loader(this.uiContext);
        this.loader.setCancelable(true);

		this.btnFacebookLogin.setReadPermissions(Collections.singletonList("public_profile, email"));
		// Ties the login flow to this fragment, so the SDK's result comes back through this
		// fragment's onActivityResult.
		this.btnFacebookLogin.setFragment(this);
		this.btnFacebookLogin.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
			{
				@Override
				public void onSuccess(LoginResult loginResult)
				{
					Logs.debug(this, "onSuccess (" + loginResult.getAccessToken() + ")");
					// The fresh token goes straight to the server login. The loader stays up until
					// a success or failure event dismisses it.
					loginWithAccessToken(loginResult.getAccessToken());
				}

				@Override
				public void onCancel()
				{
					Logs.debug(this, "onCancel");
					// Cancelling only clears the loader. No event is posted and the screen stays
					// as it is.
					dismissLoader();
				}

				@Override
				public void onError(FacebookException exception)
				{
					Logs.debug(this, "onError");
					// SDK errors are wrapped as an UNKNOWN failure and sent through the same
					// handler as server failures. They therefore end in the error toast followed
					// by a pop.
					onLoginFailed(new OnLoginFailedEvent(ClientFailure.failureType(ClientFailure.Type.UNKNOWN, "Facebook error : " + exception.getMessage())));
				}

			});

		// A token the SDK kept from an earlier session skips the Facebook dialog entirely. Without
		// one, the button is pressed automatically after the delay.
		AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
		if (currentAccessToken != null)
			loginWithAccessToken(currentAccessToken);
		else
			autoConnect();
	}

	public void loginWithAccessToken(AccessToken accessToken)
	{
		// Only the raw token string is sent. The result arrives later as an OnLoginSuccessEvent or
		// OnLoginFailedEvent handled below.
		this.authenticationClient.loginWithFacebook(accessToken.getToken());
	}

	@UiThread(delay = 1000)
	public void autoConnect()
	{
		Logs.info(this, "autoConnect");
		this.connect();
	}

	@UiThread
	public void connect()
	{
		Logs.info(this, "connect");
		// Fires the button's click handling as if the user had tapped it, which starts the
		// Facebook login flow.
		this.btnFacebookLogin.callOnClick();
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		Logs.debug(this, requestCode + ":" + responseCode + ":" + intent);
		// Without this forwarding, onSuccess, onCancel and onError would never be called.
		callbackManager.onActivityResult(requestCode, responseCode, intent);
	}

	@UiThread
	@Subscribe
	public void onLoginFailed(OnLoginFailedEvent event)
	{
		Logs.info(this, "onLoginFailed");
		dismissLoader();
        this.analytics.signIn("Facebook", event.getFailure());
		ExceptionsHandler.handle(new LoginFailedException(event.getFailure()));
		// Only a BAD_REQUEST failure keeps the user on this screen, with a login-failed toast. Any
		// other type, or a null event or failure, shows the unknown-error toast and posts a pop to
		// leave the screen. For example, the SDK error path above builds an UNKNOWN failure and
		// lands in the else branch.
		if ((event != null) && (event.getFailure() != null) && (event.getFailure().getType() == ClientFailure.Type.BAD_REQUEST))
			Toasts.error(this.uiContext, R.string.account_log_in_failed);
		else
		{
			Toasts.error(this.uiContext, R.string.error_unknown);
			bus.post(new PopFragmentEvent());
		}
	}

	@UiThread
	@Subscribe
	public void onLoginSuccess(OnLoginSuccessEvent event)
	{
		Logs.info(this, "onLoginSuccess");

        dismissLoader();
        this.analytics.signIn("Facebook");
		// Greets the user by username. If the username is null or empty, the email is used
		// instead, followed by an exclamation mark.
		Toasts.show(this.uiContext, getString(R.string.common_welcome) + ' ' + (Strings.isNullOrEmpty(event.user.getUsername()) ? event.user.getEmail() : event.user.getUsername()) + '!');

        if (authenticationListener != null)
        {
            // The listener runs only from the pop event's callback, so it fires after the pop has
            // been handled rather than immediately.
            PopFragmentEvent popEvent = new PopFragmentEvent(2);
            popEvent.listener = new PopFragmentEvent.PopFragmentListener()
            {

                @Override
                public void onFragmentPop()
                {
                    authenticationListener.onUserAuthenticated();
                }
            };

            bus.post(popEvent);
        }
        else
        {
            // Show my account screen.
            bus.post(new ShowRootPlusFragmentEvent(MyAccountFragment_.builder().build()));
        }
	}

	@UiThread
	public void dismissLoader()
	{
		// Tolerates a loader that is null or already hidden. Cancel, failure and success can each
		// call this in any order.
		if ((this.loader != null) && this.loader.isShowing())
			this.loader.dismiss();
	}

    public void setAuthenticationListener(
            MyAccountAuthenticationFragment.AuthenticationListener authenticationListener)
    {
        // Read only in onLoginSuccess, so it must be set before a login succeeds. The chooser
        // screen sets it right after building this fragment.
        this.authenticationListener = authenticationListener;
    }
}
