/*
 * Subclass of SettingsContributeFragment that builds the preference screen from
 * R.xml.settings_contribute and connects each preference key to its handler through click
 * listeners. During onCreate it installs its own OnViewChangedNotifier so that its listener
 * registration lands there, then puts the previous notifier back. Once the view is created, that
 * notifier calls back into onViewChanged, which runs baseAfterView. The root view returned by
 * onCreateView is kept for view lookups until onDestroyView clears it, and builder() creates
 * instances with the collected argument bundle attached.
 */
package fr.nornetor.views.settings;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.geoveloparis.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsContributeFragment_ extends SettingsContributeFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier whose only listener is this fragment, registered in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the static current notifier makes the registration in init_ go to this
        // fragment's own notifier. The previous one is restored at the end so registrations made
        // elsewhere are not redirected here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registers the listener before super.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Inflates the screen and, through the override below, binds the click listeners and calls
        // init. It comes after super.onCreate because the preference manager of the support
        // preference fragment is set up there.
        addPreferencesFromResource(R.xml.settings_contribute);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Root view from onCreateView; null before that runs and again after onDestroyView.
     */
    private View contentView_;

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null instead of throwing when no view exists, so callers must handle a null
        // result; the cast to T is unchecked.
        return (contentView_ == null)?(null):((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference after super.onDestroyView stops the fragment from holding the
        // destroyed view hierarchy; later lookups return null.
        contentView_ = null;
    }

    /**
     * Entry point for creating the fragment with arguments.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
        // Adds this fragment to whichever notifier is current, which onCreate has set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Reached from onViewCreated through the notifier, once per view creation.
        baseAfterView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies after super.onViewCreated, so the base class has handled the view before
        // baseAfterView runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void addPreferencesFromResource(int preferencesResId) {
        // Listeners can only be attached once the XML is inflated, so super runs first.
        super.addPreferencesFromResource(preferencesResId);
        // Looks the preference up by its key string resource. A key absent from the XML yields
        // null, and that entry is left without a listener.
        Preference preference_prefs_bug_screen = (Preference)findPreference(getString(R.string.prefs_bug_screen));
        if (preference_prefs_bug_screen!= null) {
            preference_prefs_bug_screen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {


                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showBugs();
                    // Returning true marks the click as handled; each listener below follows the
                    // same pattern for its own handler.
                    return true;
                }

            }
            );
        }
        Preference preference_prefs_idea_box_screen = (Preference)findPreference(getString(R.string.prefs_idea_box_screen));
        if (preference_prefs_idea_box_screen!= null) {
            preference_prefs_idea_box_screen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {


                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showIdeaBox();
                    return true;
                }

            }
            );
        }
        Preference preference_prefs_betatest_screen = (Preference)findPreference(getString(R.string.prefs_betatest_screen));
        if (preference_prefs_betatest_screen!= null) {
            preference_prefs_betatest_screen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {


                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showBetaTest();
                    return true;
                }

            }
            );
        }
        Preference preference_prefs_contribute_rate_screen = (Preference)findPreference(getString(R.string.prefs_contribute_rate_screen));
        if (preference_prefs_contribute_rate_screen!= null) {
            preference_prefs_contribute_rate_screen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {


                @Override
                public boolean onPreferenceClick(Preference preference) {
                    rateApp();
                    return true;
                }

            }
            );
        }
        Preference preference_prefs_contribute_share_screen = (Preference)findPreference(getString(R.string.prefs_contribute_share_screen));
        if (preference_prefs_contribute_share_screen!= null) {
            preference_prefs_contribute_share_screen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {


                @Override
                public boolean onPreferenceClick(Preference preference) {
                    shareApp();
                    return true;
                }

            }
            );
        }
        Preference preference_prefs_contribute_facebook_screen = (Preference)findPreference(getString(R.string.prefs_contribute_facebook_screen));
        if (preference_prefs_contribute_facebook_screen!= null) {
            preference_prefs_contribute_facebook_screen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {


                @Override
                public boolean onPreferenceClick(Preference preference) {
                    displayFacebook();
                    return true;
                }

            }
            );
        }
        Preference preference_prefs_contribute_instagram_screen = (Preference)findPreference(getString(R.string.prefs_contribute_instagram_screen));
        if (preference_prefs_contribute_instagram_screen!= null) {
            preference_prefs_contribute_instagram_screen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {


                @Override
                public boolean onPreferenceClick(Preference preference) {
                    displayInstagram();
                    return true;
                }

            }
            );
        }
        Preference preference_prefs_contribute_twitter_screen = (Preference)findPreference(getString(R.string.prefs_contribute_twitter_screen));
        if (preference_prefs_contribute_twitter_screen!= null) {
            preference_prefs_contribute_twitter_screen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {


                @Override
                public boolean onPreferenceClick(Preference preference) {
                    displayTwitter();
                    return true;
                }

            }
            );
        }
        Preference preference_prefs_contribute_google_plus_screen = (Preference)findPreference(getString(R.string.prefs_contribute_google_plus_screen));
        if (preference_prefs_contribute_google_plus_screen!= null) {
            preference_prefs_contribute_google_plus_screen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {


                @Override
                public boolean onPreferenceClick(Preference preference) {
                    displayGooglePlus();
                    return true;
                }

            }
            );
        }
        Preference preference_prefs_contribute_talk_about_us_screen = (Preference)findPreference(getString(R.string.prefs_contribute_talk_about_us_screen));
        if (preference_prefs_contribute_talk_about_us_screen!= null) {
            preference_prefs_contribute_talk_about_us_screen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {


                @Override
                public boolean onPreferenceClick(Preference preference) {
                    displayTalkAboutUs();
                    return true;
                }

            }
            );
        }
        Preference preference_prefs_contribute_communication_tools_screen = (Preference)findPreference(getString(R.string.prefs_contribute_communication_tools_screen));
        if (preference_prefs_contribute_communication_tools_screen!= null) {
            preference_prefs_contribute_communication_tools_screen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {


                @Override
                public boolean onPreferenceClick(Preference preference) {
                    displayCommunicationTools();
                    return true;
                }

            }
            );
        }
        // Called after all listeners are set. It runs again each time this method is invoked with
        // another resource.
        init();
    }

    /**
     * Builder whose args bundle is filled by the base FragmentBuilder methods.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SettingsContributeFragment>
    {


        @Override
        public SettingsContributeFragment build() {
            SettingsContributeFragment_ fragment_ = new SettingsContributeFragment_();
            // Arguments are attached before the fragment is returned, so they are readable from
            // onCreate onward.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
