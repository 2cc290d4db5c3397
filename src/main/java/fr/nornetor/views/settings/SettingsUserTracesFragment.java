/*
 * Preference screen for the activity recognition behind user traces. It covers whether detection
 * runs, its interval, confidence and stop delay, plus a shortcut to exempt the app from battery
 * optimisation. Annotations bind each field to a preference key and route changes and clicks to
 * the handlers; init() runs once the preferences are loaded. Each handler reads the stored value,
 * offers a dialog or system screen, writes the choice back through Prefs and then calls updateUI,
 * which rebuilds every summary from Prefs. Intervals and delays are stored as seconds and shown
 * through secondsToString.
 */
package fr.nornetor.views.settings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.text.Html;

import fr.nornetor.Prefs;
import fr.nornetor.core.activitytracker.managers.ActivityRecognitionManager;
import fr.nornetor.core.common.AppFeature;
import fr.nornetor.core.utils.AppUtils;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.base.BasePreferenceFragment;
import fr.nornetor.views.common.Titlable;
import fr.geoveloparis.R;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterPreferences;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.PreferenceByKey;
import org.androidannotations.annotations.PreferenceChange;
import org.androidannotations.annotations.PreferenceClick;
import org.androidannotations.annotations.PreferenceScreen;
import org.androidannotations.annotations.SystemService;

@EFragment
@PreferenceScreen(R.xml.settings_user_traces)
public class SettingsUserTracesFragment extends BasePreferenceFragment implements Titlable {

  // UI

  @PreferenceByKey(R.string.prefs_user_traces_enable_activity_detection_value)
  SwitchPreferenceCompat prefsActivityRecognition;
  @PreferenceByKey(R.string.prefs_user_traces_activity_detection_interval_value)
  Preference prefsActivityDetectionInterval;
  @PreferenceByKey(R.string.prefs_user_traces_activity_detection_confidence_value)
  Preference prefsActivityDetectionConfidence;
  @PreferenceByKey(R.string.prefs_user_traces_activity_detection_stop_delay_value)
  Preference prefsActivityDetectionStopDelay;
  /**
   * Shown only while detection is enabled and the app is not exempt from battery optimisation; see
   * updateUI.
   */
  @PreferenceByKey(R.string.prefs_user_traces_battery_optimisation_key)
  Preference prefsActivityRecognitionDisabledBatteryOptimization;

  // Injected attributes

  @Inject protected ActivityRecognitionManager activityRecognitionManager;

  @SystemService
  protected PowerManager powerManager;

  @Override public String getTitle() {
    return appContext.getString(R.string.prefs_user_traces_screen_title);
  }

  @AfterPreferences
  void init() {
    Logs.method(this);
    updateUI();
  }

  // USER

  @PreferenceChange(R.string.prefs_user_traces_enable_activity_detection_value)
  void onActivityRecognitionChanged(boolean enabled, Preference preference) {
    // The new value is saved first; the manager is then restarted or stopped according to its own
    // isEnabled() result, not according to enabled directly.
    Prefs.editBoolean(appContext, appContext.getString(R.string.prefs_user_traces_enable_activity_detection_value), enabled);
    if (activityRecognitionManager.isEnabled()) {
      activityRecognitionManager.restart();
    } else {
      activityRecognitionManager.stop();
    }
    updateUI();
  }

  @PreferenceClick(R.string.prefs_user_traces_activity_detection_confidence_value)
  protected void updateDetectionConfidence() {
    final int currentConfidence = Prefs.getInt(appContext, appContext.getString(R.string.prefs_user_traces_activity_detection_confidence_value));
    // The stored confidence and the literals 50 and 95 go to the picker; the picked number is
    // saved as is, with no restart of the manager.
    Dialogs.numberPicker(uiContext, appContext.getString(R.string.prefs_user_traces_activity_detection_confidence_title), currentConfidence, 50, 95, new Dialogs.DialogNumberPickerListener() {
      @Override
      public void onNumberPicked(int number) {
        Prefs.editInt(appContext, appContext.getString(R.string.prefs_user_traces_activity_detection_confidence_value), number);
        updateUI();
      }
    });
  }

  @PreferenceClick(R.string.prefs_user_traces_activity_detection_interval_value)
  protected void updateDetectionInterval() {
    final int currentValue = Prefs.getInt(appContext, appContext.getString(R.string.prefs_user_traces_activity_detection_interval_value));
    int selected = 0;
    // Maps the stored seconds to a list index: 5, 30, 60 and 300 give 0 to 3. Any other value
    // leaves index 0, which preselects 5s.
    switch (currentValue) {
      case 5: selected = 0; break;
      case 30: selected = 1; break;
      case 60: selected = 2; break;
      case 300: selected = 3; break;
    }
    final String[] values = {
        secondsToString(5),
        secondsToString(30),
        secondsToString(60),
        secondsToString(300),
    };
    Dialogs.select(uiContext, appContext.getString(R.string.prefs_user_traces_activity_detection_interval_title), values, selected, new Dialogs.DialogSelectListener() {
      @Override
      public void onItemSelected(int position) {
        // Position 3 stores 300, and a position outside 0 to 3 rewrites the old value; the manager
        // is then restarted before the summary is refreshed.
        int interval = currentValue;
        switch (position) {
          case 0: interval = 5; break;
          case 1: interval = 30; break;
          case 2: interval = 60; break;
          case 3: interval = 300; break;
        }
        Prefs.editInt(appContext, appContext.getString(R.string.prefs_user_traces_activity_detection_interval_value), interval);
        activityRecognitionManager.restart();
        updateUI();
      }
    });
  }

  @PreferenceClick(R.string.prefs_user_traces_activity_detection_stop_delay_value)
  protected void updateDetectionStopDelay() {
    final int currentValue = Prefs.getInt(appContext, appContext.getString(R.string.prefs_user_traces_activity_detection_stop_delay_value));
    int selected = 0;
    // Same scheme with five choices: 30, 60, 90, 120 and 300 seconds map to indexes 0 to 4. For
    // example, a stored 90 preselects 1min30.
    switch (currentValue) {
      case 30: selected = 0; break;
      case 60: selected = 1; break;
      case 90: selected = 2; break;
      case 120: selected = 3; break;
      case 300: selected = 4; break;
    }
    final String[] values = {
        secondsToString(30),
        secondsToString(60),
        secondsToString(90),
        secondsToString(120),
        secondsToString(300),
    };
    Dialogs.select(uiContext, appContext.getString(R.string.prefs_user_traces_activity_detection_stop_delay_title), values, selected, new Dialogs.DialogSelectListener() {
      @Override
      public void onItemSelected(int position) {
        int delay = currentValue;
        switch (position) {
          case 0: delay = 30; break;
          case 1: delay = 60; break;
          case 2: delay = 90; break;
          case 3: delay = 120; break;
          case 4: delay = 300; break;
        }
        Prefs.editInt(appContext, appContext.getString(R.string.prefs_user_traces_activity_detection_stop_delay_value), delay);
        updateUI();
      }
    });
  }

  @PreferenceClick(R.string.prefs_user_traces_battery_optimisation_key)
  protected void ignoreBatteryOptimization() {
    // Below Android 6.0 the click does nothing. If the permission is denied, it is requested with
    // code 1028; otherwise the system request screen for this package opens, unless the app is
    // already exempt.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) == PackageManager.PERMISSION_DENIED) {
        ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS}, 1028);
      } else if (!powerManager.isIgnoringBatteryOptimizations(AppUtils.getPackage(appContext))) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The data URI takes the form package: followed by the package name.
        intent.setData(Uri.parse("package:" + AppUtils.getPackage(appContext)));
        startActivity(intent);
      }
    }
  }

  protected void updateUI() {
    // Hidden when the device lacks the feature; this method never makes it visible again.
    if (!AppFeature.ACTIVITY_RECOGNITION.isAvailable(appContext)) {
      prefsActivityRecognition.setVisible(false);
    }

    // Activity recognition confidence
    int confidence = Prefs.getInt(appContext, appContext.getString(R.string.prefs_user_traces_activity_detection_confidence_value));
    // Each summary template carries a placeholder that is swapped for the stored value. For
    // example, a confidence of 75 replaces [CONFIDENCE_VALUE] with 75.
    String confidenceSummary = appContext.getString(R.string.prefs_user_traces_activity_detection_confidence_summary).replace("[CONFIDENCE_VALUE]", "" + confidence);
    prefsActivityDetectionConfidence.setSummary(confidenceSummary);

    // Activity recognition interval
    int interval = Prefs.getInt(appContext, appContext.getString(R.string.prefs_user_traces_activity_detection_interval_value));
    // Seconds are formatted first, so a stored 60 appears as 1min.
    String intervalSummary = appContext.getString(R.string.prefs_user_traces_activity_detection_interval_summary).replace("[DETECTION_INTERVAL]", "" + secondsToString(interval));
    prefsActivityDetectionInterval.setSummary(intervalSummary);

    // Activity recognition stop delay
    int stopDelay = Prefs.getInt(appContext, appContext.getString(R.string.prefs_user_traces_activity_detection_stop_delay_value));
    String stopDelaySummary = appContext.getString(R.string.prefs_user_traces_activity_detection_stop_delay_summary).replace("[STOP_DELAY]", "" + secondsToString(stopDelay));
    prefsActivityDetectionStopDelay.setSummary(stopDelaySummary);

    // Hidden by default, so it stays hidden before Android 6.0 and for an exempt app; on 6.0 and
    // up it reappears only while detection is enabled.
    prefsActivityRecognitionDisabledBatteryOptimization.setVisible(false);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // The title is wrapped in a red font tag and parsed as HTML so that it renders in red.
      prefsActivityRecognitionDisabledBatteryOptimization.setTitle(Html.fromHtml("<font color='red'>" +
          appContext.getString(R.string.prefs_developer_usertraces_battery_optimisation_title) + "</font>"));
      if (!powerManager.isIgnoringBatteryOptimizations(AppUtils.getPackage(appContext))) {
        prefsActivityRecognitionDisabledBatteryOptimization.setVisible(Prefs.getBoolean(appContext, appContext.getString(R.string.prefs_user_traces_enable_activity_detection_value)));
      }
    }
  }

  /**
   * Returns the labels used in the dialogs for the known values, so 90 gives 1min30; any other
   * number falls back to plain seconds, so 45 gives 45s.
   */
  public String secondsToString(int seconds) {
    String text;
    switch (seconds) {
      case 5: text = "5s"; break;
      case 30: text = "30s"; break;
      case 60: text = "1min"; break;
      case 90: text = "1min30"; break;
      case 120: text = "2min"; break;
      case 300: text = "5min"; break;
      default: text = seconds + "s"; break;
    }
    return text;
  }
}
