/*
 * Subclass of SettingsNavigationFragment that supplies its lifecycle wiring and thread handling.
 * onCreate swaps in a per-instance notifier and registers this fragment with it. It then inflates
 * settings_navigation, which binds the four preference fields, attaches listeners that call the
 * parent's handlers, and runs init(). After the view is created, the notifier calls onViewChanged,
 * which runs baseAfterView(). onActivityResult passes the result for request code 2011 to
 * onTtsAvailabilityChecked, and disableNavigationNotificationSounds and updateUI are overridden so
 * that their bodies run on the main thread.
 */
package fr.nornetor.views.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.geoveloparis.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsNavigationFragment_
    extends SettingsNavigationFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in init_ goes to whichever notifier is current, so the swap must come
        // first, and the old notifier is restored only after inflation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_navigation);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, that is, before onCreateView or after onDestroyView.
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
        // Dropping the reference makes internalFindViewById return null once the view is gone.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on this fragment, which registered itself during onCreate, now that
        // the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SettingsNavigationFragment_ .FragmentBuilder_ builder() {
        return new SettingsNavigationFragment_ .FragmentBuilder_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2011 is acted on; any other code reaches super and nothing else.
        switch (requestCode) {
            case 2011:
                onTtsAvailabilityChecked(resultCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        baseAfterView();
    }

    public void addPreferencesFromResource(int preferencesResId) {
        super.addPreferencesFromResource(preferencesResId);
        prefsAutoNextSection = ((SwitchPreferenceCompat) findPreference(getString(R.string.prefs_navigation_autonext_section_value)));
        prefsVoiceGuide = ((SwitchPreferenceCompat) findPreference(getString(R.string.prefs_navigation_voice_guide_value)));
        prefsNavigationNotificationSound = ((SwitchPreferenceCompat) findPreference(getString(R.string.prefs_navigation_notifications_sounds_value)));
        // The display-mode entry is a plain Preference, so it is not cast; a key missing from the
        // XML leaves its field null and skips its listener below.
        prefsNavigationDefaultDisplayMode = findPreference(getString(R.string.prefs_navigation_default_display_mode_value));
        {
            Preference preference = prefsNavigationNotificationSound;
            if (((preference) != null)) {
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // newValue is unboxed from Boolean before reaching the handler; returning
                        // true keeps the user's change.
                        onNavigationNotificationSoundEnabled(((Boolean) newValue), preference);
                        return true;
                    }

                });
            }
        }
        {
            Preference preference = prefsVoiceGuide;
            if (((preference) != null)) {
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        onVoiceGuidance(((Boolean) newValue), preference);
                        return true;
                    }

                });
            }
        }
        {
            Preference preference = prefsNavigationDefaultDisplayMode;
            if (((preference) != null)) {
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The click only opens a dialog; the value is written later by the dialog
                        // callback, not by this listener.
                        updateNavigationDisplayMode();
                        return true;
                    }

                });
            }
        }
        // init() uses prefsAutoNextSection and prefsNavigationDefaultDisplayMode, so it runs only
        // after all the lookups.
        init();
    }

    @SuppressWarnings({
        "unchecked"
    })
    public void disableNavigationNotificationSounds() {
        // Because these overrides replace the parent's methods, calls from the parent's init() and
        // its dialog callback also pass through this thread check.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.disableNavigationNotificationSounds();
        } else {
            // Off the main thread, the body is queued on the UI thread with zero delay and an
            // empty id, so it runs after this method returns.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SettingsNavigationFragment_.super.disableNavigationNotificationSounds();
                }
            }, 0L);
        }
    }

    @SuppressWarnings({
        "unchecked"
    })
    protected void updateUI() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateUI();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    SettingsNavigationFragment_.super.updateUI();
                }
            }, 0L);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SettingsNavigationFragment>
    {


        @Override
        public SettingsNavigationFragment build() {
            // Building through this class yields the subclass with the wiring above rather than a
            // bare SettingsNavigationFragment.
            SettingsNavigationFragment_ fragment_ = new SettingsNavigationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
