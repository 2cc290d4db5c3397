package fr.nornetor.views.acounts;

import fr.nornetor.injects.base.BaseFragment;

import org.androidannotations.annotations.EFragment;

/**
 * Google sign-in screen. Google sign-in is not offered (AppFeature.ACCOUNT_SSO_GOOGLE is off), so
 * the chooser never opens it.
 */
@EFragment
public class MyAccountAuthenticationGoogleFragment extends BaseFragment {

    protected MyAccountAuthenticationFragment.AuthenticationListener authenticationListener;

    public void setAuthenticationListener(MyAccountAuthenticationFragment.AuthenticationListener authenticationListener) {
        this.authenticationListener = authenticationListener;
    }
}
