/*
 * Settings screen for navigation options: the auto-next-section switch, voice guide, notification
 * sounds and the default display mode. init() hides the auto-next switch when fewer than two
 * transport modes are configured and fills in the display-mode summary. The switch and click
 * handlers are invoked by SettingsNavigationFragment_, which also binds the preference fields
 * before init() runs and routes the voice-data check result to onTtsAvailabilityChecked. The
 * display mode is stored as an enum name string, which updateNavigationDisplayMode and updateUI
 * both parse back with valueOf.
 */
package fr.nornetor.views.settings;

import android.speech.tts.TextToSpeech;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;

import fr.nornetor.Prefs;
import fr.nornetor.core.map.NavigationDisplayMode;
import fr.nornetor.core.speeches.Speecher;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.base.BasePreferenceFragment;
import fr.nornetor.views.common.Titlable;
import fr.nornetor.views.events.EnableVoiceGuideEvent;
import fr.geoveloparis.R;

import javax.inject.Inject;

/**
 * User preferences during navigation : auto next section, voice guide,
 * navigation notification sounds and default display mode.
 */
public class SettingsNavigationFragment extends BasePreferenceFragment implements Titlable {

  // UI

  SwitchPreferenceCompat prefsAutoNextSection;
  SwitchPreferenceCompat prefsVoiceGuide;
  SwitchPreferenceCompat prefsNavigationNotificationSound;
  /**
   * Plain preference whose click opens the display-mode dialog and whose summary shows the stored
   * mode.
   */
  Preference prefsNavigationDefaultDisplayMode;


  // Injected attributes

  @Inject protected Speecher speecher;

  @Override public String getTitle() {
    return appContext.getString(R.string.common_navigation);
  }

  void init() {
    Logs.info(this, "init");

    // Hide a settings item for auto-next section if there is only one transport mode
    final String[] availableTransportModes = appContext.getResources().getStringArray(R.array.available_transport_modes);
    // With zero or one configured mode the switch is hidden; nothing in this class makes it
    // visible again.
    if (availableTransportModes.length < 2) {
      prefsAutoNextSection.setVisible(false);
    }

    updateUI();
  }

  // USER

  void onNavigationNotificationSoundEnabled(boolean enabled, Preference preference) {
    if (enabled) {
      Logs.debug(this, "enable");

      // Only switching sounds on is checked: if the voice guide preference is already true, the
      // sounds switch is unchecked at once and the user is told why.
      final boolean isVoiceGuideEnabled = Prefs.getBoolean(appContext, appContext.getString(R.string.prefs_navigation_voice_guide_value));
      if (isVoiceGuideEnabled) {
        disableNavigationNotificationSounds();
      }
    }
  }

  public void disableNavigationNotificationSounds() {
    prefsNavigationNotificationSound.setChecked(false);
    Dialogs.notify(uiContext, appContext.getString(R.string.prefs_navigation_notifications_sounds_voice_guide_message));
  }

  void onVoiceGuidance(boolean enabled, Preference preference) {
    // Only posts the new state on the bus; storing the switch value is left to the change listener
    // returning true.
    bus.post(new EnableVoiceGuideEvent(enabled));
  }

  /**
   * @param resultCode TextToSpeech.Engine.CHECK_VOICE_DATA_PASS if voice guide is available
   */
  public void onTtsAvailabilityChecked(int resultCode) {
    Logs.method(this);
    // Any other result unchecks the voice guide switch.
    if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
      prefsVoiceGuide.setChecked(false);
    }
  }

  protected void updateNavigationDisplayMode() {
    // valueOf throws IllegalArgumentException if the stored string is not a constant name, so the
    // preference must hold MAP, TEXTUAL or COMPASS.
    final NavigationDisplayMode currentValue = NavigationDisplayMode.valueOf(Prefs.getString(appContext, appContext.getString(R.string.prefs_navigation_default_display_mode_value)));
    int selected = 0;
    switch(currentValue) {
      case MAP: selected = 0; break;
      case TEXTUAL: selected = 1; break;
      case COMPASS: selected = 2; break;
    }
    // Labels follow the same order as the switch above: 0 map, 1 textual, 2 compass. For example,
    // a stored TEXTUAL preselects index 1.
    final String[] values = {
        appContext.getString(R.string.navigation_display_mode_map),
        appContext.getString(R.string.navigation_display_mode_textual),
        appContext.getString(R.string.navigation_display_mode_compass),
    };
    Dialogs.select(uiContext, appContext.getString(R.string.prefs_navigation_default_display_mode_title), values, selected, new Dialogs.DialogSelectListener() {
      @Override
      public void onItemSelected(int position) {
        // Starts from the old mode, so a position outside 0 to 2 just rewrites the current value;
        // picking 2 stores COMPASS and refreshes the summary.
        NavigationDisplayMode mode = currentValue;
        switch (position) {
          case 0: mode = NavigationDisplayMode.MAP; break;
          case 1: mode = NavigationDisplayMode.TEXTUAL; break;
          case 2: mode = NavigationDisplayMode.COMPASS; break;
        }
        Prefs.editString(appContext, appContext.getString(R.string.prefs_navigation_default_display_mode_value), mode.name());
        updateUI();
      }
    });
  }

  protected void updateUI() {
    final NavigationDisplayMode navigationDisplayMode = NavigationDisplayMode.valueOf(Prefs.getString(appContext, appContext.getString(R.string.prefs_navigation_default_display_mode_value)));
    String navigationDisplayModeTitle;
    switch(navigationDisplayMode) {
      case MAP: navigationDisplayModeTitle = appContext.getString(R.string.navigation_display_mode_map); break;
      case TEXTUAL: navigationDisplayModeTitle = appContext.getString(R.string.navigation_display_mode_textual); break;
      case COMPASS: navigationDisplayModeTitle = appContext.getString(R.string.navigation_display_mode_compass); break;
      // Falls back to the map label for any other constant.
      default: navigationDisplayModeTitle = appContext.getString(R.string.navigation_display_mode_map); break;
    }
    prefsNavigationDefaultDisplayMode.setSummary(navigationDisplayModeTitle);
  }

}
