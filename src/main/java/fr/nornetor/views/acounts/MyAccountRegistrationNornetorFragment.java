/*
 * Runs e-mail sign-up as a modal form inside a fragment. init builds and shows a dialog whose
 * confirm button checks the fields, shows a loader and sends the e-mail and password to the
 * registration client. The client reports back through registrationCallback, which shares the
 * dialog and loader fields with init. On success it either returns to the screen that asked for
 * authentication and notifies its listener, or opens the account screen. On failure it shows a
 * toast and leaves the form open for another try.
 */
package fr.nornetor.views.acounts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import fr.nornetor.core.account.webservices.RegistrationClient;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.user.User;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.Emails;
import fr.nornetor.core.utils.ExceptionsHandler;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.utils.Toasts;
import fr.nornetor.injects.base.BaseFragment;
import fr.nornetor.views.acounts.exceptions.SignUpFailedException;
import fr.nornetor.views.common.Titlable;
import fr.nornetor.views.events.PopFragmentEvent;
import fr.nornetor.views.events.ShowRootPlusFragmentEvent;
import fr.geoveloparis.R;

import javax.inject.Inject;

public class MyAccountRegistrationNornetorFragment extends BaseFragment implements Titlable {

    @Inject
    protected Analytics analytics;

    @Inject
    protected RegistrationClient registrationClient;

    protected MaterialDialog dialog;

    /**
     * Read only in onSuccess: when it is set, success pops back and then notifies it; when it is
     * null, the account screen is opened.
     */
    private MyAccountAuthenticationFragment.AuthenticationListener authenticationListener;

    protected EditText edtEmail;
    protected EditText edtPassword;
    protected EditText edtPasswordConfirm;

    protected TextView txtEmail;
    protected TextView txtPassword;
    protected TextView txtPasswordConfirm;

    protected Dialog loader;

    /**
     * Used only to prefill the form in init; the locals of the same names in onPositive shadow
     * these, so submitting never updates them.
     */
    protected String email = null;
    protected String password = null;

    @Override
    public String getTitle() {
        return appContext.getString(R.string.account_sign_in);
    }

    /**
     * The injected members and uiContext must be ready before this is called; each call builds and
     * shows a new dialog.
     */
    public void init() {

        analytics.view("AuthenticationEmailSignUp");

        dialog = new MaterialDialog.Builder(uiContext)
                .customView(R.layout.dlg_my_account_registration_nornetor, true)
                .title(R.string.account_sign_in)
                .positiveText(R.string.common_validate)
                .autoDismiss(false)
                .cancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the dialog, for example with the back key, pops this
                                // fragment as well.
                                bus.post(new PopFragmentEvent());
                            }
                        }
                )
                .theme(Theme.LIGHT)
                .callback(
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {

                                // Every label is reset to black on each attempt, so only the field
                                // that fails this time turns red.
                                if (Internet.isAvailable(appContext)) {
                                    txtEmail.setTextColor(ContextCompat.getColor(appContext, R.color.black));
                                    txtPassword.setTextColor(ContextCompat.getColor(appContext, R.color.black));
                                    txtPasswordConfirm.setTextColor(ContextCompat.getColor(appContext, R.color.black));

                                    String email = edtEmail.getText().toString().replace(" ", "");
                                    String password = edtPassword.getText().toString().replace(" ", "");

                                    // Test de l'Email
                                    if (!Emails.isValid(email)) {
                                        txtEmail.setTextColor(ContextCompat.getColor(appContext, R.color.nornetor_red));
                                        edtEmail.requestFocus();
                                        // Test du Password
                                    } else if (TextUtils.isEmpty(password)) {
                                        txtPassword.setTextColor(ContextCompat.getColor(appContext, R.color.nornetor_red));
                                        edtPassword.requestFocus();
                                        // Test de la confirmation du Password
                                    } else if (TextUtils.isEmpty(edtPasswordConfirm.getText().toString().replace(" ", ""))) {
                                        txtPasswordConfirm.setTextColor(ContextCompat.getColor(appContext, R.color.nornetor_red));
                                        edtPasswordConfirm.requestFocus();
                                        // Test des deux Passwords
                                    } else if (!edtPassword.getText().toString().equals(edtPasswordConfirm.getText().toString())) {
                                        txtPassword.setTextColor(ContextCompat.getColor(appContext,  R.color.nornetor_red));
                                        txtPasswordConfirm.setTextColor(ContextCompat.getColor(appContext,  R.color.nornetor_red));
                                        edtPassword.setText("");
                                        edtPasswordConfirm.setText("");
                                        edtPassword.requestFocus();
                                    } else {
                                        // The loader is stored so that the callback can close it
                                        // through dismissLoader.
                                        loader = Dialogs.loader(uiContext);
                                        registrationClient.registerWithNornetor(email, password, registrationCallback);
                                        super.onPositive(dialog);
                                    }
                                } else {
                                    // Without a network connection nothing is sent and the form
                                    // stays open.
                                    Dialogs.notifyInternetNeeded(uiContext);
                                }
                            }
                        }
                )
                .build();

        // These views are looked up before show, and the positive callback depends on them being
        // set.
        txtEmail = dialog.getCustomView().findViewById(R.id.txtEmail);
        edtEmail = dialog.getCustomView().findViewById(R.id.edtEmail);
        edtEmail.setText(email);

        txtPassword = dialog.getCustomView().findViewById(R.id.txtPassword);
        edtPassword = dialog.getCustomView().findViewById(R.id.edtPassword);
        edtPassword.setText(password);

        txtPasswordConfirm = dialog.getCustomView().findViewById(R.id.txtPasswordConfirm);
        edtPasswordConfirm = dialog.getCustomView().findViewById(R.id.edtPasswordConfirm);

        dialog.show();

    } //init()

    /**
     * Interception des resultats de l'inscription avec Nornetor
     */
    NornetorCallback registrationCallback = new NornetorCallback<User>() {

        @Override
        public void onSuccess(User object) {
            // The loader and the form are closed before navigating away.
            dismissLoader();
            dialog.dismiss();
            Analytics.signUp("Nornetor", true);

            if (authenticationListener != null) {
                // The listener fires from onFragmentPop, so the caller is told about the
                // authentication only after the pop has been handled.
                PopFragmentEvent popFragmentEvent = new PopFragmentEvent(2);
                popFragmentEvent.listener = new PopFragmentEvent.PopFragmentListener() {

                    @Override
                    public void onFragmentPop() {
                        authenticationListener.onUserAuthenticated();
                    }

                };

                bus.post(popFragmentEvent);

            } else {
                // Built through MyAccountFragment_.builder so that the class with view binding and
                // thread dispatch is shown.
                MyAccountFragment fragment = MyAccountFragment_.builder().build();
                bus.post(new ShowRootPlusFragmentEvent(fragment));
            }
        }

        @Override
        public void onFailure(ClientFailure failure) {
            // Bad-request and conflict failures only show a specific toast; any other failure is
            // also recorded as a failed sign-up and reported through a SignUpFailedException. In
            // every case the form stays open.
            if (failure.getType() == ClientFailure.Type.BAD_REQUEST) {
                Toasts.error(uiContext, R.string.account_sign_in_failed);

            } else if (failure.getType() == ClientFailure.Type.CONFLICT) {
                Toasts.error(uiContext, R.string.account_already_exists);

            } else {
                Toasts.error(uiContext, R.string.error_unknown);
                Analytics.signUp("Nornetor", false);
                ExceptionsHandler.handle(new SignUpFailedException(failure));
            }
            // Runs after every failure branch, so the loader never outlives the request.
            dismissLoader();
        }
    };

    public void dismissLoader() {
        // The loader is null until a valid submission has been made, and the isShowing check
        // prevents closing it twice.
        if (loader != null && loader.isShowing()) {
            loader.dismiss();
        }
    }

    /**
     * Must be set before the registration succeeds, since onSuccess reads it only at that moment.
     */
    public void setAuthenticationListener(MyAccountAuthenticationFragment.AuthenticationListener authenticationListener) {
        this.authenticationListener = authenticationListener;
    }
}
