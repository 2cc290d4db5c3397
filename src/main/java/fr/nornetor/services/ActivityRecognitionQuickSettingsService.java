/*
 * Drives a Quick Settings tile that toggles activity detection. The tile's on/off state mirrors a
 * stored boolean preference. A click flips that preference, then starts or stops the activity
 * recognition manager, then redraws the tile. The manager comes from a shared getInstance call
 * made when the service is created, not from the injector, so onClick relies on onCreate having
 * run first.
 */
package fr.nornetor.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import fr.nornetor.Prefs;
import fr.nornetor.core.activitytracker.managers.ActivityRecognitionManager;
import fr.nornetor.core.activitytracker.managers.SimpleActivityRecognitionManager;
import fr.nornetor.core.utils.Logs;
import fr.geoveloparis.R;

import javax.inject.Inject;

@SuppressLint("Override")
@TargetApi(Build.VERSION_CODES.N)
public class ActivityRecognitionQuickSettingsService extends TileService {

    @Inject protected ActivityRecognitionManager activityRecognitionManager;

    @Override
    public void onTileAdded() {
        refreshUi();
    }

    @Override
    public void onStartListening() {
        super.onStartListening();

        refreshUi();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        activityRecognitionManager = SimpleActivityRecognitionManager.getInstance(
                getApplicationContext(),
                null
        );
    }

    @Override
    public void onClick() {
        Logs.method(this);

        // Toggling before refreshing lets the tile show the value just written.
        switchActivityDetectionStatus();
        refreshUi();
    }

    private void refreshUi(){
        // getQsTile can return null while the tile isn't bound, and then nothing is redrawn.
        Tile tile = this.getQsTile();
        if (tile != null) {
            boolean isActivityDetectionEnabled = isActivityDetectionEnabled();

            String newLabel   = getString(R.string.user_trace_detect_activity);
            Icon   newIcon    = Icon.createWithResource(
                    getApplicationContext(),
                    R.drawable.ic_quick_settings_detect_activity
            );
            // Label and icon are the same on every refresh; only the state follows the preference,
            // so a stored true shows the tile as active.
            int    newState   = isActivityDetectionEnabled ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE;

            tile.setLabel(newLabel);
            tile.setIcon(newIcon);
            tile.setState(newState);
            tile.updateTile();
        }
    }

    private boolean isActivityDetectionEnabled(){
        return Prefs.getBoolean(
                getApplicationContext(),
                getString(R.string.prefs_user_traces_enable_activity_detection_value)
        );
    }

    private void switchActivityDetectionStatus(){
        // Writes the inverse of the stored value: a stored false becomes true, and a stored true
        // becomes false.
        boolean isActivityDetectionEnabled = false;
        if (!isActivityDetectionEnabled()) {
            isActivityDetectionEnabled = true;
        }

        Prefs.editBoolean(getApplicationContext(),
                getString(R.string.prefs_user_traces_enable_activity_detection_value),
                isActivityDetectionEnabled
        );

        // The start or stop choice comes from the manager's own isEnabled, read after the
        // preference has been written.
        if (activityRecognitionManager.isEnabled()) {
            activityRecognitionManager.start();
        } else {
            activityRecognitionManager.stop();
        }
    }
}
