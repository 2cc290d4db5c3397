package fr.nornetor.core.navigation;

/**
 * The navigation's feed-backs together: notifications, vibrations and voice guide. Each one
 * follows the navigation on the bus from its creation on; the fullscreen view mutes them one by
 * one.
 */
public class NavigationFeedBackManager {

    // --- FIELDS ------------------------------------------------------------------------------------------------------------------------------------------------- //

    private final NavigationNotificationFeedBackManager notificationFeedBackManager;
    private final NavigationVibrationFeedBackManager vibrationFeedBackManager;
    private final NavigationVoiceFeedBackManager voiceFeedBackManager;

    // --- CONSTRUCTORS ------------------------------------------------------------------------------------------------------------------------------------------- //

    public NavigationFeedBackManager(NavigationNotificationFeedBackManager notificationFeedBackManager,
                                     NavigationVibrationFeedBackManager vibrationFeedBackManager,
                                     NavigationVoiceFeedBackManager voiceFeedBackManager) {
        this.notificationFeedBackManager = notificationFeedBackManager;
        this.vibrationFeedBackManager = vibrationFeedBackManager;
        this.voiceFeedBackManager = voiceFeedBackManager;
    }
}
