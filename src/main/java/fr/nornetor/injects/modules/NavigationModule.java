/*
 * Builds the navigation manager and its voice, vibration and notification feedback channels as
 * singletons on the Context given to the constructor. The combined feedback manager takes the
 * three channel singletons as parameters, so it holds the same instances any class gets by
 * injecting a channel directly. The bus, speecher, itinerary client, location manager and location
 * event repository are resolved from elsewhere in the graph.
 */
package fr.nornetor.injects.modules;

import android.content.Context;

import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.geolocation.history.repositories.LocationEventRepository;
import fr.nornetor.core.itinerary.webservices.ItineraryClient;
import fr.nornetor.core.navigation.NavigationFeedBackManager;
import fr.nornetor.core.navigation.NavigationManager;
import fr.nornetor.core.navigation.NavigationNotificationFeedBackManager;
import fr.nornetor.core.navigation.NavigationVibrationFeedBackManager;
import fr.nornetor.core.navigation.NavigationVoiceFeedBackManager;
import fr.nornetor.core.speeches.Speecher;
import fr.nornetor.injects.bus.AppBus;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the navigation (the guidance and its feed-backs) as singletons built from the shared
 * Context.
 */
@Module
public class NavigationModule {

    /**
     * Passed to every manager built here; since each result is a singleton, this Context is kept
     * for as long as those managers live.
     */
    private Context context;

    public NavigationModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    public NavigationManager provideNavigationManager(AppBus bus, ItineraryClient itineraryClient, GeoLocationManager geoLocationManager,
                                                      LocationEventRepository locationEventRepository) {
        return new NavigationManager(context, bus, itineraryClient, geoLocationManager, locationEventRepository);
    }

    @Provides
    @Singleton
    public NavigationVoiceFeedBackManager provideNavigationVoiceFeedBackManager(AppBus bus, Speecher speecher) {
        return new NavigationVoiceFeedBackManager(context, bus, speecher);
    }

    @Provides
    @Singleton
    public NavigationVibrationFeedBackManager provideNavigationVibrationFeedBackManager(AppBus bus) {
        return new NavigationVibrationFeedBackManager(context, bus);
    }

    @Provides
    @Singleton
    public NavigationNotificationFeedBackManager provideNavigationNotificationFeedBackManager(AppBus bus) {
        return new NavigationNotificationFeedBackManager(context, bus);
    }

    @Provides
    @Singleton
    public NavigationFeedBackManager provideNavigationFeedBackManager(NavigationNotificationFeedBackManager notificationFeedBackManager,
                                                                      NavigationVibrationFeedBackManager vibrationFeedBackManager,
                                                                      NavigationVoiceFeedBackManager voiceFeedBackManager) {
        // The three channels arrive as their singletons, so building this manager creates each
        // channel if nothing has asked for it yet.
        return new NavigationFeedBackManager(notificationFeedBackManager, vibrationFeedBackManager, voiceFeedBackManager);
    }
}
