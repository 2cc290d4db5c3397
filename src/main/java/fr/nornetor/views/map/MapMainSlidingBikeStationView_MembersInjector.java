/*
 * Sets each dependency of a MapMainSlidingBikeStationView from a matching javax.inject Provider.
 * The constructor only stores twelve providers. injectMembers asks each one for a value, in a
 * fixed order, and hands it to a static setter that writes the target field directly. The bus goes
 * through BaseFrameLayout_MembersInjector.injectBus, the parent layout's setter, while the other
 * eleven values use this class's own static setters.
 */
package fr.nornetor.views.map;

import dagger.MembersInjector;

import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.bikestations.managers.BikeStationManager;
import fr.nornetor.core.bikestations.repositories.BikeStationProviderRepository;
import fr.nornetor.core.bikestations.repositories.BikeStationRepository;
import fr.nornetor.core.bikestations.repositories.UserBikeStationRepository;
import fr.nornetor.core.bikestations.webservices.BikeStationClient;
import fr.nornetor.core.bikestations.webservices.UserBikeStationClient;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.itinerary.repositories.ItineraryRequestHistoryRepository;
import fr.nornetor.core.itinerary.webservices.ItineraryClient;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.injects.base.BaseFrameLayout_MembersInjector;
import fr.nornetor.injects.bus.AppBus;

import javax.inject.Provider;

public final class MapMainSlidingBikeStationView_MembersInjector
    implements MembersInjector<MapMainSlidingBikeStationView>
{

    /**
     * Every injectMembers call asks each provider again. Whether views share one instance depends
     * on the provider's scope, not on this class.
     */
    private final Provider<AppBus> busProvider;
    private final Provider<ItineraryRequestHistoryRepository> itineraryRequestHistoryRepositoryProvider;
    private final Provider<AccountManager> accountManagerProvider;
    private final Provider<ItineraryClient> itineraryClientProvider;
    private final Provider<GeoLocationManager> geoLocationManagerProvider;
    private final Provider<BikeStationManager> bssManagerProvider;
    private final Provider<BikeStationRepository> bssRepositoryProvider;
    private final Provider<UserBikeStationRepository> userBikeStationRepositoryProvider;
    private final Provider<UserBikeStationClient> userBikeStationClientProvider;
    private final Provider<BikeStationProviderRepository> bssProviderRepositoryProvider;
    private final Provider<BikeStationClient> bikeStationClientProvider;
    private final Provider<Analytics> analyticsProvider;

    /**
     * Only stores the providers; no dependency is created until injectMembers calls get().
     */
    public MapMainSlidingBikeStationView_MembersInjector(
        Provider<AppBus> busProvider, Provider<ItineraryRequestHistoryRepository> itineraryRequestHistoryRepositoryProvider, Provider<AccountManager> accountManagerProvider, Provider<ItineraryClient> itineraryClientProvider, Provider<GeoLocationManager> geoLocationManagerProvider, Provider<BikeStationManager> bssManagerProvider, Provider<BikeStationRepository> bssRepositoryProvider, Provider<UserBikeStationRepository> userBikeStationRepositoryProvider, Provider<UserBikeStationClient> userBikeStationClientProvider, Provider<BikeStationProviderRepository> bssProviderRepositoryProvider, Provider<BikeStationClient> bikeStationClientProvider, Provider<Analytics> analyticsProvider)
    {
        this.busProvider = busProvider;
        this.itineraryRequestHistoryRepositoryProvider = itineraryRequestHistoryRepositoryProvider;
        this.accountManagerProvider = accountManagerProvider;
        this.itineraryClientProvider = itineraryClientProvider;
        this.geoLocationManagerProvider = geoLocationManagerProvider;
        this.bssManagerProvider = bssManagerProvider;
        this.bssRepositoryProvider = bssRepositoryProvider;
        this.userBikeStationRepositoryProvider = userBikeStationRepositoryProvider;
        this.userBikeStationClientProvider = userBikeStationClientProvider;
        this.bssProviderRepositoryProvider = bssProviderRepositoryProvider;
        this.bikeStationClientProvider = bikeStationClientProvider;
        this.analyticsProvider = analyticsProvider;
    }

    /**
     * No null checks are made: a provider that returns null leaves that field null on the view.
     * Injection must happen before any view code reads these fields.
     */
    public void injectMembers(MapMainSlidingBikeStationView instance) {
        // The bus field is declared on the parent layout class, so its setter lives in that
        // class's injector rather than here.
        BaseFrameLayout_MembersInjector.injectBus(instance, busProvider.get());
        injectItineraryRequestHistoryRepository(instance, itineraryRequestHistoryRepositoryProvider.get());
        injectAccountManager(instance, accountManagerProvider.get());
        injectItineraryClient(instance, itineraryClientProvider.get());
        injectGeoLocationManager(instance, geoLocationManagerProvider.get());
        injectBssManager(instance, bssManagerProvider.get());
        injectBssRepository(instance, bssRepositoryProvider.get());
        injectUserBikeStationRepository(instance, userBikeStationRepositoryProvider.get());
        injectUserBikeStationClient(instance, userBikeStationClientProvider.get());
        injectBssProviderRepository(instance, bssProviderRepositoryProvider.get());
        injectBikeStationClient(instance, bikeStationClientProvider.get());
        injectAnalytics(instance, analyticsProvider.get());
    }

    /**
     * Each static setter can be called on its own to set a single field without the full injector.
     * It writes straight to the field, with no validation or copying.
     */
    public static void injectItineraryRequestHistoryRepository(
        MapMainSlidingBikeStationView instance, ItineraryRequestHistoryRepository itineraryRequestHistoryRepository)
    {
        instance.itineraryRequestHistoryRepository = itineraryRequestHistoryRepository;
    }

    public static void injectAccountManager(MapMainSlidingBikeStationView instance, AccountManager accountManager) {
        instance.accountManager = accountManager;
    }

    public static void injectItineraryClient(MapMainSlidingBikeStationView instance, ItineraryClient itineraryClient) {
        instance.itineraryClient = itineraryClient;
    }

    public static void injectGeoLocationManager(MapMainSlidingBikeStationView instance, GeoLocationManager geoLocationManager) {
        instance.geoLocationManager = geoLocationManager;
    }

    public static void injectBssManager(MapMainSlidingBikeStationView instance, BikeStationManager bssManager) {
        instance.bssManager = bssManager;
    }

    public static void injectBssRepository(MapMainSlidingBikeStationView instance, BikeStationRepository bssRepository) {
        instance.bssRepository = bssRepository;
    }

    public static void injectUserBikeStationRepository(MapMainSlidingBikeStationView instance, UserBikeStationRepository userBikeStationRepository) {
        instance.userBikeStationRepository = userBikeStationRepository;
    }

    public static void injectUserBikeStationClient(MapMainSlidingBikeStationView instance, UserBikeStationClient userBikeStationClient) {
        instance.userBikeStationClient = userBikeStationClient;
    }

    public static void injectBssProviderRepository(MapMainSlidingBikeStationView instance, BikeStationProviderRepository bssProviderRepository) {
        instance.bssProviderRepository = bssProviderRepository;
    }

    public static void injectBikeStationClient(MapMainSlidingBikeStationView instance, BikeStationClient bikeStationClient) {
        instance.bikeStationClient = bikeStationClient;
    }

    /**
     * Last step of injectMembers. The order of the setters matters only if some provider's get()
     * has side effects.
     */
    public static void injectAnalytics(MapMainSlidingBikeStationView instance, Analytics analytics) {
        instance.analytics = analytics;
    }

}
