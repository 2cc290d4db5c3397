/*
 * Handles taps on the contribute settings screen. Each handler logs the call, records an analytics
 * event, then opens an outside target (a URL, the rate or share flow, or a message dialog) and
 * usually thanks the user with a toast. The bug and idea-box handlers first check connectivity;
 * when offline they only show a notice, so no analytics event is sent and nothing is launched. The
 * click wiring lives in the subclass SettingsContributeFragment_, which calls these
 * package-private handlers and calls init once the preference XML is loaded.
 */
package fr.nornetor.views.settings;

import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.IncentiveUtils;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Toasts;
import fr.nornetor.core.utils.Urls;
import fr.nornetor.injects.base.BasePreferenceFragment;
import fr.nornetor.views.common.Titlable;
import fr.geoveloparis.R;

import javax.inject.Inject;

public class SettingsContributeFragment extends BasePreferenceFragment implements Titlable
{
	/**
	 * Injected. Every handler except init dereferences it, so it must be set before any click
	 * arrives.
	 */
	@Inject
	protected Analytics analytics;

	@Override
	public String getTitle()
	{
		return appContext.getString(R.string.prefs_contribute_title);
	}

	void showBugs()
	{
		Logs.method(this);

		// Connectivity is checked at tap time, not when the screen opens, so a network change
		// while the screen is open is taken into account.
		if (!Internet.isAvailable(appContext))
		{
			Dialogs.notifyInternetNeeded(uiContext);
		}
		else
		{
			analytics.menuClick("MenuSliderBugs");
			IncentiveUtils.launchBugs(appContext);
		}
	}

	void showIdeaBox()
	{
		Logs.method(this);

		if (!Internet.isAvailable(appContext))
		{
			Dialogs.notifyInternetNeeded(uiContext);
		}
		else
		{
			analytics.menuClick("MenuSliderIdeaBox");
			IncentiveUtils.launchIdeaBox(appContext);
		}
	}

	void showBetaTest()
	{
		Logs.method(this);
		// Records both a goal through the static Analytics call and a click through the injected
		// instance, before the browser is opened.
		Analytics.goal("BecomeBetaTester");
		analytics.click("SettingsContributeBeta");
		Urls.goTo(uiContext, uiContext.getString(R.string.url_beta_test));
		Toasts.showThanks(uiContext);
	}

	void rateApp()
	{
		Logs.method(this);
		analytics.click("SettingsContributeRate");
		IncentiveUtils.launchRate(uiContext);
		Toasts.showThanks(uiContext);
	}

	void shareApp()
	{
		Logs.method(this);
		analytics.click("SettingsContributeShare");
		Analytics.share("normal");
		IncentiveUtils.launchShare(uiContext);
		Toasts.showThanks(uiContext);
	}

	/**
	 * The four social-link handlers share one shape: a goal and a click event, a URL read from a
	 * string resource, then the thanks toast.
	 */
	public void displayFacebook()
	{
		Logs.method(this);
		analytics.click("SettingsContributeFacebook");
		Analytics.goal("GoToFacebook");
		Urls.goTo(uiContext, appContext.getString(R.string.url_facebook));
		Toasts.showThanks(uiContext);
	}

	public void displayInstagram()
	{
		Logs.method(this);
		Analytics.goal("GoToInstagram");
		analytics.click("SettingsContributeInstagram");
		Urls.goTo(uiContext, appContext.getString(R.string.url_instagram));
		Toasts.showThanks(uiContext);
	}

	public void displayTwitter()
	{
		Logs.method(this);
		Analytics.goal("GoToTwitter");
		analytics.click("SettingsContributeTwitter");
		Urls.goTo(uiContext, appContext.getString(R.string.url_twitter));
		Toasts.showThanks(uiContext);
	}

	public void displayGooglePlus()
	{
		Logs.method(this);
		Analytics.goal("GoToGooglePlus");
		analytics.click("SettingsContributeGooglePlus");
		Urls.goTo(uiContext, appContext.getString(R.string.url_google_plus));
		Toasts.showThanks(uiContext);
	}

	public void displayTalkAboutUs()
	{
		Logs.method(this);
		analytics.menuClick("SettingsContributeTalkAboutUs");
		// Shows a message dialog instead of opening a link; the thanks toast is requested right
		// after the dialog is shown.
		Dialogs.notify(uiContext, appContext.getString(R.string.prefs_contribute_talk_about_us_message));
		Toasts.showThanks(uiContext);
	}

	public void displayCommunicationTools()
	{
		Logs.method(this);
		analytics.menuClick("SettingsContributeCommunicationTools");
		Urls.goTo(uiContext, appContext.getString(R.string.url_communication_tools));
		Toasts.showThanks(uiContext);
	}

	/**
	 * Only logs; it is the hook the subclass calls after the preference click listeners are bound.
	 */
	void init()
	{
		Logs.method(this);
	}
}
