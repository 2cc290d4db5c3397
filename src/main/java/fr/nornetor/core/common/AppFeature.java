package fr.nornetor.core.common;

import android.content.Context;

import java.util.ArrayList;

import fr.geoveloparis.R;

/**
 * The app's features that can be turned on or off for a build. A feature is available when its
 * constant name is listed in the available_features resource array.
 */
public enum AppFeature {
    NORNETOR,
    SETTINGS,
    INCENTIVE_HELP_US,
    POIS,
    POIS_IN_MENU,
    BSS,
    RIDES,
    FACILITY,
    CYCLABILITY,
    WEATHER,
    ACTIVITY_TRACKER,
    ACTIVITY_RECOGNITION,
    ACCOUNT_SSO_FACEBOOK,
    ACCOUNT_SSO_GOOGLE,
    ACCOUNT_SSO_TWITTER;

    // --- FIELDS ------------------------------------------------------------------------------------------------------------------------------------------------ //

    private static ArrayList<AppFeature> availableFeatures;

    // --- PUBLIC METHODS ---------------------------------------------------------------------------------------------------------------------------------------- //

    public boolean isAvailable(Context context) {
        return getAvailableFeatures(context).contains(this);
    }

    /**
     * Read once from the resources. An entry must spell a constant exactly.
     */
    static synchronized ArrayList<AppFeature> getAvailableFeatures(Context context) {
        if (availableFeatures == null) {
            ArrayList<AppFeature> features = new ArrayList<>();
            for (String name : context.getResources().getStringArray(R.array.available_features)) {
                features.add(AppFeature.valueOf(name.trim()));
            }
            availableFeatures = features;
        }
        return availableFeatures;
    }
}
