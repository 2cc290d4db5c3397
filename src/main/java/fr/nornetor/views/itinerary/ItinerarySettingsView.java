/*
 * Shows and edits three itinerary settings: average speed, bike type and rider profile.
 * loadSettings fills the fields from the connected user's parameters when the account manager is
 * available and a user exists, and otherwise from fixed defaults; displaySettings writes them into
 * the three labels. Each update method logs an analytics click, then opens a number picker or a
 * selection dialog preset to the current value. On a choice it stores the value and redisplays.
 * Choices live only in this view's fields, and the getters call loadSettings lazily while a field
 * still holds its unset marker.
 */
package fr.nornetor.views.itinerary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.itinerary.utils.ItineraryBikeProfileUtils;
import fr.nornetor.core.itinerary.utils.ItineraryBikeTypeUtils;
import fr.nornetor.core.itinerary.utils.ItineraryUtils;
import fr.nornetor.core.user.User;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.base.BaseLinearLayout;
import fr.geoveloparis.R;

import javax.inject.Inject;

public class ItinerarySettingsView extends BaseLinearLayout {

    protected TextView txtAverageSpeed;
    protected TextView txtBikeType;
    protected TextView txtProfile;

    @Inject
    protected AccountManager accountManager;

    @Inject
    protected Analytics analytics;

    /**
     * null for the strings and -1 for the speed mean "not loaded yet"; the getters test exactly
     * these markers.
     */
    private String bikeType = null;
    private String profile = null;
    private int averageSpeed = -1;

    public ItinerarySettingsView(Context context) {
        super(context);
    }

    public ItinerarySettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItinerarySettingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Initialize
     */
    public void init() {
        Logs.debug(this, "init");
        this.loadSettings();
        this.displaySettings();
    }

    /**
     * Load settings
     */
    public void loadSettings() {
        // getUser is null-checked before its parameters are read, so a connected state without a
        // user object falls back to defaults.
        if (this.accountManager.isAvailable() && this.accountManager.isUserConnected() && this.accountManager.getUser() != null) {
            User user = this.accountManager.getUser();
            this.averageSpeed = user.getParameters().getAverageSpeed();
            this.profile = user.getParameters().getProfile();
            this.bikeType = user.getParameters().getBikeType();
        } else {
            // Defaults used when no usable account is present.
            this.averageSpeed = ItineraryUtils.DEFAULT_BIKE_AVERAGE_SPEED;
            this.profile = ItineraryBikeProfileUtils.MEDIAN;
            this.bikeType = ItineraryBikeTypeUtils.REGULAR;
        }
    }

    /**
     * Display settings
     */
    public void displaySettings() {
        // Average speed
        this.txtAverageSpeed.setText(this.averageSpeed + "km/h");

        // Bike type
        this.txtBikeType.setText(ItineraryBikeTypeUtils.toReadableString(this.appContext, this.bikeType));

        // Profile
        this.txtProfile.setText(ItineraryBikeProfileUtils.toReadableString(this.appContext, this.profile));
    }

    /**
     * Update average speed parameter
     */
    public void updateAverageSpeed() {
        this.analytics.click("AccountSettingsAverageSpeed");
        // The picker starts at the current speed; its callback only updates this field and the
        // labels.
        Dialogs.numberPicker(this.uiContext, this.appContext.getString(R.string.account_average_speed), this.averageSpeed, new Dialogs.DialogNumberPickerListener() {
            @Override
            public void onNumberPicked(int newAverageSpeed) {
                averageSpeed = newAverageSpeed;
                displaySettings();
            }
        });
    }

    /**
     * Update profile parameter
     */
    public void updateProfile() {
        this.analytics.click("AccountSettingsProfile");
        String[] profiles = ItineraryBikeProfileUtils.toReadableStringArray(this.appContext);
        // ordinal turns the stored profile into the preselected index, and the chosen index maps
        // back through values(), so the readable array and values() must list profiles in the same
        // order; picking index 0 stores values().get(0).
        Dialogs.select(this.uiContext, this.appContext.getString(R.string.account_profile_type), profiles, ItineraryBikeProfileUtils.ordinal(this.profile), new Dialogs.DialogSelectListener() {
            @Override
            public void onItemSelected(int index) {
                profile = ItineraryBikeProfileUtils.values().get(index);
                displaySettings();
            }
        });
    }

    /**
     * Update bike type parameter
     */
    public void updateBikeType() {
        this.analytics.click("AccountSettingsBikeType");
        String[] bikeTypes = ItineraryBikeTypeUtils.toReadableStringArray(this.appContext);
        // Same index round trip as for profiles, using the bike type lists.
        Dialogs.select(this.uiContext, this.appContext.getString(R.string.account_bike_type), bikeTypes, ItineraryBikeTypeUtils.ordinal(this.bikeType), new Dialogs.DialogSelectListener() {
            @Override
            public void onItemSelected(int index) {
                bikeType = ItineraryBikeTypeUtils.values().get(index);
                displaySettings();
            }
        });
    }

    /**
     * Get bike type
     *
     * @return a bike type
     */
    public String getBikeType() {
        // loadSettings sets all three fields, so a lazy load triggered here also resets the
        // profile and speed to their stored values.
        if (this.bikeType == null) {
            this.loadSettings();
        }
        return this.bikeType;
    }

    /**
     * Get profile
     *
     * @return a profile
     */
    public String getProfile() {
        if (this.profile == null) {
            this.loadSettings();
        }
        return this.profile;
    }

    /**
     * Get average speed
     *
     * @return the average speed
     */
    public int getAverageSpeed() {
        // Because -1 is the unset marker, a speed actually loaded as -1 would trigger a reload on
        // every call.
        if (this.averageSpeed == -1) {
            this.loadSettings();
        }
        return this.averageSpeed;
    }

}
