/*
 * Preference fragment that extends SettingsMapFragment with the lifecycle wiring it relies on.
 * onCreate inflates the settings_map XML through addPreferencesFromResource. That call looks up
 * the map preferences by their string keys, stores them in the inherited fields, attaches
 * listeners that forward to the parent's handlers, and then calls init(). When the view is later
 * created, the notifier installed during onCreate calls back onViewChanged, which runs
 * baseAfterView(). contentView_ holds the view from onCreateView until onDestroyView, so view
 * lookups return null outside that span.
 */
package fr.nornetor.views.settings;

import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.geoveloparis.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsMapFragment_
    extends SettingsMapFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; onViewCreated fires it so that this fragment's onViewChanged runs
     * once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one while onCreate runs, so the registration
        // in init_ lands on it; the previous notifier is put back as the last step.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Preferences are inflated after super.onCreate, and this call also binds the fields and
        // runs init(), so init() sees non-null fields only for keys present in settings_map.
        addPreferencesFromResource(R.xml.settings_map);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView.
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SettingsMapFragment_.FragmentBuilder_ builder() {
        return new SettingsMapFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        baseAfterView();
    }

    public void addPreferencesFromResource(int preferencesResId) {
        super.addPreferencesFromResource(preferencesResId);
        // findPreference returns null for a key absent from the loaded XML and the cast keeps that
        // null, so code using these fields must tolerate a missing preference.
        prefsMapMode = ((ListPreference) findPreference(getString(R.string.prefs_map_mode)));
        prefsMapUserPlaces = ((SwitchPreferenceCompat) findPreference(getString(R.string.prefs_map_user_places_value)));
        prefsMapWeather = ((SwitchPreferenceCompat) findPreference(getString(R.string.prefs_map_weather_value)));
        prefsMapFacilities = ((SwitchPreferenceCompat) findPreference(getString(R.string.prefs_map_facilities_value)));
        prefsMapCyclability = ((SwitchPreferenceCompat) findPreference(getString(R.string.prefs_map_cyclability_value)));
        prefsMapVls = ((SwitchPreferenceCompat) findPreference(getString(R.string.prefs_map_vls_value)));
        prefsMapReports = ((SwitchPreferenceCompat) findPreference(getString(R.string.prefs_map_reports_value)));
        prefsMapParking = ((SwitchPreferenceCompat) findPreference(getString(R.string.prefs_map_parking_value)));
        {
            Preference preference = prefsMapMode;
            // The listener is attached only when the mode list exists; returning true lets the
            // preference keep the new value after onMapModeChanged has run.
            if (((preference) != null)) {
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        onMapModeChanged(((String) newValue));
                        return true;
                    }

                });
            }
        }
        {
            // The reload entry is not kept in a field; it is looked up only to attach its click
            // handler.
            Preference preference_prefs_map_reload_data_value = findPreference(getString(R.string.prefs_map_reload_data_value));
            if (((preference_prefs_map_reload_data_value) != null)) {
                preference_prefs_map_reload_data_value.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        mapReloadDataClicked();
                        return true;
                    }

                });
            }
        }
        // init() runs last, after every field has been assigned and every listener attached.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SettingsMapFragment_.FragmentBuilder_, SettingsMapFragment>
    {


        @Override
        public SettingsMapFragment build() {
            // The builder creates this subclass rather than the plain parent, so the wiring above
            // is in place; args come from the FragmentBuilder base class.
            SettingsMapFragment_ fragment_ = new SettingsMapFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
