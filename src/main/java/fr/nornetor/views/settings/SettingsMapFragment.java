package fr.nornetor.views.settings;

import android.support.v7.preference.ListPreference;
import android.support.v7.preference.SwitchPreferenceCompat;

import fr.nornetor.Prefs;
import fr.nornetor.core.common.AppFeature;
import fr.nornetor.core.map.MapMode;
import fr.nornetor.injects.base.BasePreferenceFragment;
import fr.nornetor.views.SplashScreenActivity_;
import fr.nornetor.views.common.Titlable;
import fr.nornetor.views.events.ReplaceActivityEvent;
import fr.geoveloparis.R;

/**
 * Map settings: tile source and the layers shown. Each switch's key is the show_* preference the map
 * reads, so a switch is stored where the map looks.
 */
public class SettingsMapFragment extends BasePreferenceFragment implements Titlable
{
	// --- FIELDS ------------------------------------------------------------------------------------------------------------------------------------------------ //

	ListPreference prefsMapMode;
	SwitchPreferenceCompat prefsMapUserPlaces;
	SwitchPreferenceCompat prefsMapWeather;
	SwitchPreferenceCompat prefsMapFacilities;
	SwitchPreferenceCompat prefsMapCyclability;
	SwitchPreferenceCompat prefsMapVls;
	SwitchPreferenceCompat prefsMapReports;
	SwitchPreferenceCompat prefsMapParking;

	// --- METHODS ----------------------------------------------------------------------------------------------------------------------------------------------- //

	@Override
	public String getTitle()
	{
		return appContext.getString(R.string.prefs_map_title);
	}

	void init()
	{
		prefsMapWeather.setVisible(AppFeature.WEATHER.isAvailable(getContext()));
		prefsMapFacilities.setVisible(AppFeature.FACILITY.isAvailable(getContext()));
		prefsMapCyclability.setVisible(AppFeature.CYCLABILITY.isAvailable(getContext()));
		prefsMapVls.setVisible(AppFeature.BSS.isAvailable(getContext()));
		onMapModeChanged(Prefs.getString(getContext(), getString(R.string.prefs_map_mode)));
	}

	void onMapModeChanged(String value)
	{
		prefsMapMode.setSummary(MapMode.getValueOf(value) == MapMode.Offline ? R.string.prefs_map_mode_offline : R.string.prefs_map_mode_online);
	}

	/**
	 * The base data is reloaded by the splash screen's data refresh (manual refresh mode).
	 */
	void mapReloadDataClicked()
	{
		Prefs.editBoolean(appContext, "base_data_needs_reloading", true);
		bus.post(new ReplaceActivityEvent(SplashScreenActivity_.intent(uiContext).get()));
	}
}
