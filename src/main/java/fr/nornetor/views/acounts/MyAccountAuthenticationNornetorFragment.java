/*
 * Signs in with e-mail and password through AuthenticationClient, then either pops itself and the
 * chooser and calls the caller's listener, or opens the account screen over the root. Offline,
 * only a dialog is shown. "Sign up" moves what was typed into a new registration screen, which
 * takes this one's place on the stack and also gets the listener.
 */
package fr.nornetor.views.acounts;

import android.widget.EditText;

import fr.nornetor.core.account.webservices.AuthenticationClient;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.user.User;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.utils.Toasts;
import fr.nornetor.injects.base.BaseFragment;
import fr.nornetor.views.common.Titlable;
import fr.nornetor.views.events.PopFragmentEvent;
import fr.nornetor.views.events.ShowFragmentEvent;
import fr.nornetor.views.events.ShowRootPlusFragmentEvent;
import fr.geoveloparis.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import javax.inject.Inject;

/**
 * E-mail sign-in; "sign up" replaces it with the registration, which gets what was typed.
 */
@EFragment(R.layout.frg_my_account_authentication_nornetor)
public class MyAccountAuthenticationNornetorFragment extends BaseFragment implements Titlable {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Inject
    protected AuthenticationClient authenticationClient;

    @Inject
    protected Analytics analytics;

    @ViewById(R.id.edtEmail)
    protected EditText edtEmail;

    @ViewById(R.id.edtPassword)
    protected EditText edtPassword;

    private MyAccountAuthenticationFragment.AuthenticationListener authenticationListener;

    // --- METHODS ---------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Override
    public String getTitle() {
        // The title is read by MainActivity's refreshActionBar.
        return appContext.getString(R.string.account_log_in);
    }

    @AfterViews
    public void init() {
        analytics.view("AuthenticationEmailLogIn");
    }

    @Click(R.id.btnLogIn)
    public void logIn() {
        // Checked before the waiter, so offline nothing needs hiding.
        if (!Internet.isAvailable(appContext)) {
            Dialogs.notifyInternetNeeded(uiContext);
            return;
        }
        showWaiter();
        // Spaces are removed from the e-mail only; the password is sent as typed.
        authenticationClient.loginWithNornetor(edtEmail.getText().toString().replace(" ", ""), edtPassword.getText().toString(), new NornetorCallback<User>() {
            @Override
            public void onSuccess(User user) {
                // The waiter is hidden on both paths before anything else.
                hideWaiter();
                analytics.signIn("Nornetor");
                Toasts.show(uiContext, getString(R.string.common_welcome) + ' ' + user.getShortUsername() + '!');
                if (authenticationListener != null) {
                    // this screen and the chooser go, then the caller goes on
                    PopFragmentEvent event = new PopFragmentEvent(2);
                    // Runs after the two pops, once the caller is on top again.
                    event.listener = () -> authenticationListener.onUserAuthenticated();
                    bus.post(event);
                } else {
                    // With no caller waiting, the stack is cleared to the map and the account
                    // screen is shown on it.
                    bus.post(new ShowRootPlusFragmentEvent(MyAccountFragment_.builder().build()));
                }
            }

            @Override
            public void onFailure(ClientFailure failure) {
                hideWaiter();
                analytics.signIn("Nornetor", failure);
                // A BAD_REQUEST means the credentials were refused; every other failure gets the
                // generic message.
                Toasts.error(uiContext, failure.getType() == ClientFailure.Type.BAD_REQUEST ? R.string.account_log_in_failed : R.string.error_unknown);
            }
        });
    }

    @Click(R.id.btnSignUp)
    public void signUp() {
        // Filled before it is shown, so the registration starts with the e-mail and password
        // already typed.
        MyAccountRegistrationNornetorFragment registration = new MyAccountRegistrationNornetorFragment();
        registration.email = edtEmail.getText().toString();
        registration.password = edtPassword.getText().toString();
        registration.setAuthenticationListener(authenticationListener);
        // Pop first and show second, so the registration replaces this screen instead of stacking
        // on it.
        bus.post(new PopFragmentEvent());
        bus.post(new ShowFragmentEvent(registration));
        registration.init();
    }

    public void setAuthenticationListener(MyAccountAuthenticationFragment.AuthenticationListener authenticationListener) {
        this.authenticationListener = authenticationListener;
    }
}
