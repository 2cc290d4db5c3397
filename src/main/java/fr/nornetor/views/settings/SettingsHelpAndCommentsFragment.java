/*
 * Help-and-comments preference screen, with each preference click bound to one method. Feedback
 * and bug reports open through IncentiveUtils, and About opens when a ShowFragmentEvent is posted
 * on the bus.
 */
package fr.nornetor.views.settings;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.PreferenceClick;
import org.androidannotations.annotations.PreferenceScreen;

import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.IncentiveUtils;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.injects.base.BasePreferenceFragment;
import fr.nornetor.views.AboutFragment_;
import fr.nornetor.views.common.Titlable;
import fr.nornetor.views.events.ShowFragmentEvent;
import fr.geoveloparis.R;

/**
 * The menu's help and comments screen: send a comment, report a bug, about.
 */
@EFragment
@PreferenceScreen(R.xml.settings_help_and_comments)
public class SettingsHelpAndCommentsFragment extends BasePreferenceFragment implements Titlable
{
	@Override
	public String getTitle()
	{
		return appContext.getString(R.string.prefs_help_and_comments_title);
	}

	@PreferenceClick(R.string.prefs_feedback_screen)
	void sendFeedback()
	{
		IncentiveUtils.launchFeedback(uiContext);
	}

	@PreferenceClick(R.string.prefs_bug_screen)
	void showBugs()
	{
		// Bug reporting needs a connection: without one, the user is told so and nothing is
		// launched, while feedback has no such check.
		if (!Internet.isAvailable(appContext))
		{
			Dialogs.notifyInternetNeeded(uiContext);
			return;
		}
		IncentiveUtils.launchBugs(uiContext);
	}

	@PreferenceClick(R.string.prefs_about_screen)
	void showAbout()
	{
		// A new About fragment is built on every click.
		bus.post(new ShowFragmentEvent(AboutFragment_.builder().build()));
	}
}
