/*
 * Main settings menu: each of its four entries (navigation, map, user traces and about) opens its
 * screen by posting a ShowFragmentEvent with a newly built fragment on the bus, so this fragment
 * never shows a screen itself.
 */
package fr.nornetor.views.settings;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.PreferenceClick;
import org.androidannotations.annotations.PreferenceScreen;

import fr.nornetor.injects.base.BasePreferenceFragment;
import fr.nornetor.views.AboutFragment_;
import fr.nornetor.views.common.Titlable;
import fr.nornetor.views.events.ShowFragmentEvent;
import fr.geoveloparis.R;

/**
 * The menu's settings screen: navigation, map and user-traces settings, and about.
 */
@EFragment
@PreferenceScreen(R.xml.settings_main)
public class SettingsMainFragment extends BasePreferenceFragment implements Titlable
{
	@Override
	public String getTitle()
	{
		return appContext.getString(R.string.prefs_settings_title);
	}

	@PreferenceClick(R.string.prefs_navigation_screen)
	void showNavigationSettings()
	{
		// A fresh fragment is built on every click.
		bus.post(new ShowFragmentEvent(SettingsNavigationFragment_.builder().build()));
	}

	@PreferenceClick(R.string.prefs_map_screen)
	void showMapSettings()
	{
		bus.post(new ShowFragmentEvent(SettingsMapFragment_.builder().build()));
	}

	@PreferenceClick(R.string.prefs_user_traces_screen)
	void showUserTracesSettings()
	{
		bus.post(new ShowFragmentEvent(SettingsUserTracesFragment_.builder().build()));
	}

	@PreferenceClick(R.string.prefs_about_screen)
	void showAbout()
	{
		bus.post(new ShowFragmentEvent(AboutFragment_.builder().build()));
	}
}
