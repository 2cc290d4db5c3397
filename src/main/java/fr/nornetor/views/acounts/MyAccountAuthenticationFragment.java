/*
 * Sign-in chooser screen that offers Facebook, Google Plus, Twitter and Nornetor login. Buttons
 * whose provider feature is unavailable are hidden when the views are set up. Each click logs an
 * analytics event and then checks connectivity. The three social buttons also check that the build
 * is a release one, and Facebook and Google Plus then open their provider fragment through a
 * ShowFragmentEvent on the bus. The listener held here is handed to the provider fragment before
 * it is shown, so that fragment can notify the caller after a successful login.
 */
package fr.nornetor.views.acounts;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.nornetor.core.account.webservices.AuthenticationClient;
import fr.nornetor.core.common.AppFeature;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.AppUtils;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.utils.Urls;
import fr.nornetor.injects.base.BaseFragment;
import fr.nornetor.views.common.Titlable;
import fr.nornetor.views.events.ShowFragmentEvent;
import fr.geoveloparis.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import javax.inject.Inject;

@EFragment
public class MyAccountAuthenticationFragment extends BaseFragment implements Titlable
{
    /**
     * Called by a provider fragment once the user is signed in. The Facebook fragment calls it
     * only after its pop event has been handled.
     */
    public interface AuthenticationListener
    {
        public void onUserAuthenticated();
    }


	@Inject
	protected AuthenticationClient	authenticationClient;

	@ViewById(R.id.btnFacebook)
	protected ViewGroup				btnFacebook;

	@ViewById(R.id.btnGooglePlus)
	protected ViewGroup				btnGooglePlus;

	@ViewById(R.id.btnTwitter)
	protected ViewGroup				btnTwitter;

	@ViewById(R.id.txtPrivacyPolicy)
	protected TextView				txtPrivacyPolicy;

    @Inject
    protected Analytics analytics;


    /**
     * Null unless a caller sets it. It is passed as-is to each provider fragment; for Facebook,
     * null means the my-account screen is shown after login.
     */
    protected AuthenticationListener authenticationListener;

	@Override
	public String getTitle()
	{
		return this.appContext.getString(R.string.menu_my_account);
	}

	@AfterViews
	public void init()
	{
        // Logged every time the views are set up, including when the view is rebuilt.
        this.analytics.view("AuthenticationMain");

        // GONE removes a hidden button from the layout, so the remaining buttons close the gap.
        if (!AppFeature.ACCOUNT_SSO_FACEBOOK.isAvailable(this.appContext))
			this.btnFacebook.setVisibility(View.GONE);
		if (!AppFeature.ACCOUNT_SSO_TWITTER.isAvailable(this.appContext))
			this.btnTwitter.setVisibility(View.GONE);
		if (!AppFeature.ACCOUNT_SSO_GOOGLE.isAvailable(this.appContext))
			this.btnGooglePlus.setVisibility(View.GONE);

		// Html.fromHtml renders the markup in the string resource. The whole text view is
		// clickable and opens the url_about address.
		this.txtPrivacyPolicy.setText(Html.fromHtml(getString(R.string.account_information_acceptation)));
	}

	@Click({ R.id.btnGooglePlus })
	public void connectWithGooglePlus()
	{
        this.analytics.click("AuthenticationGooglePlus");

		// The order of checks matters: missing internet is reported first, then a non-release
		// build. The provider fragment is opened only when both checks pass.
		if (!Internet.isAvailable(this.appContext))
			Dialogs.notifyInternetNeeded(this.uiContext);
		else if (!AppUtils.isRelease(this.appContext))
			Dialogs.notifyReleaseVersionNeeded(this.uiContext);
		else
            {
            // The listener is set before the event is posted, so the new fragment already has it
            // when it is shown.
            MyAccountAuthenticationGoogleFragment f = MyAccountAuthenticationGoogleFragment_.builder().build();
                f.setAuthenticationListener(this.authenticationListener);
                this.bus.post(new ShowFragmentEvent(f));
            }
	}

	@Click({ R.id.btnFacebook })
	public void connectWithFacebook()
	{
        this.analytics.click("AuthenticationFacebook");

        if (!Internet.isAvailable(this.appContext))
            Dialogs.notifyInternetNeeded(this.uiContext);
        else if (!AppUtils.isRelease(this.appContext))
            Dialogs.notifyReleaseVersionNeeded(this.uiContext);
        else
        {
            // Same hand-off for Facebook. The listener value at click time is what the new
            // fragment keeps.
            MyAccountAuthenticationFacebookFragment f = MyAccountAuthenticationFacebookFragment_.builder().build();
        f.setAuthenticationListener(this.authenticationListener);
            this.bus.post(new ShowFragmentEvent(f));
		}
	}

	@Click({ R.id.btnTwitter })
	public void connectWithTwitter()
	{
        this.analytics.click("AuthenticationTwitter");


		if (!Internet.isAvailable(this.appContext))
			Dialogs.notifyInternetNeeded(this.uiContext);
		else if (!AppUtils.isRelease(this.appContext))
			Dialogs.notifyReleaseVersionNeeded(this.uiContext);
	}

	@Click({ R.id.txtPrivacyPolicy })
	public void showPrivacyPolicy()
	{
        this.analytics.click("AuthenticationPrivacyPolicy");

        Urls.goTo(this.uiContext, getString(R.string.url_about));
	}

	@Click({ R.id.btnNornetor })
	public void connectWithNornetor()
	{
        this.analytics.click("AuthenticationEmail");

		// This path needs only connectivity; unlike the social buttons, it skips the release-build
		// check.
		if (!Internet.isAvailable(this.appContext))
			Dialogs.notifyInternetNeeded(this.uiContext);
		else
			this.showPopupLogInOrSignIn();
	}

    public void setAuthenticationListener(
            AuthenticationListener authenticationListener)
    {
        // Only the value present when a provider button is clicked gets passed on. Setting it
        // later does not reach a fragment that is already open.
        this.authenticationListener = authenticationListener;
    }

    public void showPopupLogInOrSignIn()
    {
        // The Nornetor login screen receives the same listener as the social providers.
        MyAccountAuthenticationNornetorFragment frag = MyAccountAuthenticationNornetorFragment_.builder().build();
        frag.setAuthenticationListener(this.authenticationListener);

        this.bus.post(new ShowFragmentEvent(frag));
    }
}
