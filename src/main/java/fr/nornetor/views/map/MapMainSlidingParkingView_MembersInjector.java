/*
 * Fills the injected fields of a MapMainSlidingParkingView from seven providers, implementing
 * Dagger's MembersInjector. The constructor stores one provider per dependency. injectMembers then
 * pulls a value from each provider and writes it onto the view: first the bus, through
 * BaseFrameLayout_MembersInjector, then the six view-level fields through the static helpers
 * below. The helpers assign the view's fields directly, so those fields must not be private for
 * this class to compile.
 */
package fr.nornetor.views.map;

import dagger.MembersInjector;

import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.geolocation.webservices.ReverseGeocodingClient;
import fr.nornetor.core.itinerary.repositories.ItineraryRequestHistoryRepository;
import fr.nornetor.core.itinerary.webservices.ItineraryClient;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.injects.base.BaseFrameLayout_MembersInjector;
import fr.nornetor.injects.bus.AppBus;

import javax.inject.Provider;

public final class MapMainSlidingParkingView_MembersInjector implements MembersInjector<MapMainSlidingParkingView> {
  /**
   * The bus value goes to BaseFrameLayout_MembersInjector.injectBus, not to a helper of this
   * class.
   */
  private final Provider<AppBus> busProvider;

  private final Provider<ItineraryRequestHistoryRepository> itineraryRequestHistoryRepositoryProvider;

  private final Provider<ReverseGeocodingClient> reverseGeocodingClientProvider;

  private final Provider<ItineraryClient> itineraryClientProvider;

  private final Provider<GeoLocationManager> geoLocationManagerProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<Analytics> analyticsProvider;

  /**
   * Only stores the providers, so no dependency is resolved when the injector is built. Each get()
   * happens inside injectMembers.
   */
  public MapMainSlidingParkingView_MembersInjector(Provider<AppBus> busProvider,
      Provider<ItineraryRequestHistoryRepository> itineraryRequestHistoryRepositoryProvider,
      Provider<ReverseGeocodingClient> reverseGeocodingClientProvider,
      Provider<ItineraryClient> itineraryClientProvider,
      Provider<GeoLocationManager> geoLocationManagerProvider,
      Provider<AccountManager> accountManagerProvider, Provider<Analytics> analyticsProvider) {
    this.busProvider = busProvider;
    this.itineraryRequestHistoryRepositoryProvider = itineraryRequestHistoryRepositoryProvider;
    this.reverseGeocodingClientProvider = reverseGeocodingClientProvider;
    this.itineraryClientProvider = itineraryClientProvider;
    this.geoLocationManagerProvider = geoLocationManagerProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public void injectMembers(MapMainSlidingParkingView instance) {
    // The base-class field is filled first, then the subclass fields. Each get() is called once
    // per injection, so injecting the same view twice asks every provider again and overwrites all
    // seven fields.
    BaseFrameLayout_MembersInjector.injectBus(instance, busProvider.get());
    injectItineraryRequestHistoryRepository(instance, itineraryRequestHistoryRepositoryProvider.get());
    injectReverseGeocodingClient(instance, reverseGeocodingClientProvider.get());
    injectItineraryClient(instance, itineraryClientProvider.get());
    injectGeoLocationManager(instance, geoLocationManagerProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  /**
   * Static helpers like this one let a caller set one field without building the injector. Each is
   * a plain assignment with no null check, so passing null leaves the field null.
   */
  public static void injectItineraryRequestHistoryRepository(MapMainSlidingParkingView instance,
      ItineraryRequestHistoryRepository itineraryRequestHistoryRepository) {
    instance.itineraryRequestHistoryRepository = itineraryRequestHistoryRepository;
  }

  public static void injectReverseGeocodingClient(MapMainSlidingParkingView instance,
      ReverseGeocodingClient reverseGeocodingClient) {
    instance.reverseGeocodingClient = reverseGeocodingClient;
  }

  public static void injectItineraryClient(MapMainSlidingParkingView instance,
      ItineraryClient itineraryClient) {
    instance.itineraryClient = itineraryClient;
  }

  public static void injectGeoLocationManager(MapMainSlidingParkingView instance,
      GeoLocationManager geoLocationManager) {
    instance.geoLocationManager = geoLocationManager;
  }

  public static void injectAccountManager(MapMainSlidingParkingView instance,
      AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectAnalytics(MapMainSlidingParkingView instance, Analytics analytics) {
    instance.analytics = analytics;
  }
}
