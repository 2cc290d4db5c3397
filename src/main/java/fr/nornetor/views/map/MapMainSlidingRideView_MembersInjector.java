/*
 * Fills a ride sliding view's injected fields from fifteen providers when the dependency graph
 * injects it. The constructor stores one provider per dependency. injectMembers then asks each
 * provider for a value, passes the bus to the base frame layout's injector and the other fourteen
 * to the static helpers here, each of which assigns one field on the instance. Because the helpers
 * are public and static, a single field can also be set without building a whole injector.
 */
package fr.nornetor.views.map;

import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.itinerary.repositories.ItineraryRequestHistoryRepository;
import fr.nornetor.core.itinerary.repositories.SavedItineraryRepository;
import fr.nornetor.core.itinerary.webservices.ItineraryClient;
import fr.nornetor.core.navigation.NavigationManager;
import fr.nornetor.core.pois.managers.PoiManager;
import fr.nornetor.core.pois.repositories.PoiCategoryRepository;
import fr.nornetor.core.pois.repositories.PoiRepository;
import fr.nornetor.core.rides.repositories.RideRepository;
import fr.nornetor.core.rides.repositories.RideSetRepository;
import fr.nornetor.core.rides.repositories.RideThemeRepository;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.injects.base.BaseFrameLayout_MembersInjector;
import fr.nornetor.injects.bus.AppBus;

import javax.inject.Provider;

/**
 * Typed against the parent view class, so any subclass instance, including the one that adds
 * layout binding and thread handling, can be passed to injectMembers.
 */
public final class MapMainSlidingRideView_MembersInjector implements MembersInjector<MapMainSlidingRideView> {
  /**
   * Providers are kept rather than values, so each injectMembers call fetches its values at that
   * moment; whether those are new objects or shared ones depends on each provider's scope.
   */
  private final Provider<AppBus> busProvider;
  private final Provider<ItineraryRequestHistoryRepository> itineraryRequestHistoryRepositoryProvider;
  private final Provider<Picasso> imageLoaderProvider;
  private final Provider<ItineraryClient> itineraryClientProvider;
  private final Provider<GeoLocationManager> geoLocationManagerProvider;
  private final Provider<RideRepository> rideRepositoryProvider;
  private final Provider<RideThemeRepository> rideThemeRepositoryProvider;
  private final Provider<PoiManager> poiManagerProvider;
  private final Provider<PoiCategoryRepository> poiCategoryRepositoryProvider;
  private final Provider<PoiRepository> poiRepositoryProvider;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<RideSetRepository> rideSetRepositoryProvider;
  private final Provider<SavedItineraryRepository> savedItineraryRepositoryProvider;
  private final Provider<Analytics> analyticsProvider;
  private final Provider<NavigationManager> navigationManagerProvider;

  /**
   * Arguments are stored in the order given, with no null checks, so a missing provider only fails
   * when injectMembers calls get on it.
   */
  public MapMainSlidingRideView_MembersInjector(
      Provider<AppBus> busProvider,
      Provider<ItineraryRequestHistoryRepository> itineraryRequestHistoryRepositoryProvider,
      Provider<Picasso> imageLoaderProvider,
      Provider<ItineraryClient> itineraryClientProvider,
      Provider<GeoLocationManager> geoLocationManagerProvider,
      Provider<RideRepository> rideRepositoryProvider,
      Provider<RideThemeRepository> rideThemeRepositoryProvider,
      Provider<PoiManager> poiManagerProvider,
      Provider<PoiCategoryRepository> poiCategoryRepositoryProvider,
      Provider<PoiRepository> poiRepositoryProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<RideSetRepository> rideSetRepositoryProvider,
      Provider<SavedItineraryRepository> savedItineraryRepositoryProvider,
      Provider<Analytics> analyticsProvider,
      Provider<NavigationManager> navigationManagerProvider) {
    this.busProvider = busProvider;
    this.itineraryRequestHistoryRepositoryProvider = itineraryRequestHistoryRepositoryProvider;
    this.imageLoaderProvider = imageLoaderProvider;
    this.itineraryClientProvider = itineraryClientProvider;
    this.geoLocationManagerProvider = geoLocationManagerProvider;
    this.rideRepositoryProvider = rideRepositoryProvider;
    this.rideThemeRepositoryProvider = rideThemeRepositoryProvider;
    this.poiManagerProvider = poiManagerProvider;
    this.poiCategoryRepositoryProvider = poiCategoryRepositoryProvider;
    this.poiRepositoryProvider = poiRepositoryProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.rideSetRepositoryProvider = rideSetRepositoryProvider;
    this.savedItineraryRepositoryProvider = savedItineraryRepositoryProvider;
    this.analyticsProvider = analyticsProvider;
    this.navigationManagerProvider = navigationManagerProvider;
  }

  /**
   * Calls get on each provider once per instance, bus first and then in field-declaration order; a
   * provider that throws stops the sequence and leaves the later fields unset.
   */
  @Override
  public void injectMembers(MapMainSlidingRideView instance) {
    // The bus field is assigned by the base frame layout's injector; every other field is written
    // directly by the helpers below.
    BaseFrameLayout_MembersInjector.injectBus(instance, busProvider.get());
    injectItineraryRequestHistoryRepository(instance, itineraryRequestHistoryRepositoryProvider.get());
    injectImageLoader(instance, imageLoaderProvider.get());
    injectItineraryClient(instance, itineraryClientProvider.get());
    injectGeoLocationManager(instance, geoLocationManagerProvider.get());
    injectRideRepository(instance, rideRepositoryProvider.get());
    injectRideThemeRepository(instance, rideThemeRepositoryProvider.get());
    injectPoiManager(instance, poiManagerProvider.get());
    injectPoiCategoryRepository(instance, poiCategoryRepositoryProvider.get());
    injectPoiRepository(instance, poiRepositoryProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
    injectRideSetRepository(instance, rideSetRepositoryProvider.get());
    injectSavedItineraryRepository(instance, savedItineraryRepositoryProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectNavigationManager(instance, navigationManagerProvider.get());
  }

  /**
   * Plain field assignment with no null check; the target field must be visible from this package
   * for the assignment to compile.
   */
  public static void injectItineraryRequestHistoryRepository(MapMainSlidingRideView instance, ItineraryRequestHistoryRepository itineraryRequestHistoryRepository) {
    instance.itineraryRequestHistoryRepository = itineraryRequestHistoryRepository;
  }

  public static void injectImageLoader(MapMainSlidingRideView instance, Picasso imageLoader) {
    instance.imageLoader = imageLoader;
  }

  public static void injectItineraryClient(MapMainSlidingRideView instance, ItineraryClient itineraryClient) {
    instance.itineraryClient = itineraryClient;
  }

  public static void injectGeoLocationManager(MapMainSlidingRideView instance, GeoLocationManager geoLocationManager) {
    instance.geoLocationManager = geoLocationManager;
  }

  public static void injectRideRepository(MapMainSlidingRideView instance, RideRepository rideRepository) {
    instance.rideRepository = rideRepository;
  }

  public static void injectRideThemeRepository(MapMainSlidingRideView instance, RideThemeRepository rideThemeRepository) {
    instance.rideThemeRepository = rideThemeRepository;
  }

  public static void injectPoiManager(MapMainSlidingRideView instance, PoiManager poiManager) {
    instance.poiManager = poiManager;
  }

  public static void injectPoiCategoryRepository(MapMainSlidingRideView instance, PoiCategoryRepository poiCategoryRepository) {
    instance.poiCategoryRepository = poiCategoryRepository;
  }

  public static void injectPoiRepository(MapMainSlidingRideView instance, PoiRepository poiRepository) {
    instance.poiRepository = poiRepository;
  }

  public static void injectAccountManager(MapMainSlidingRideView instance, AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectRideSetRepository(MapMainSlidingRideView instance, RideSetRepository rideSetRepository) {
    instance.rideSetRepository = rideSetRepository;
  }

  public static void injectSavedItineraryRepository(MapMainSlidingRideView instance,
      SavedItineraryRepository savedItineraryRepository) {
    instance.savedItineraryRepository = savedItineraryRepository;
  }

  public static void injectAnalytics(MapMainSlidingRideView instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  /**
   * Last field set by injectMembers, so the view can rely on all fifteen dependencies only after
   * this assignment.
   */
  public static void injectNavigationManager(MapMainSlidingRideView instance,
      NavigationManager navigationManager) {
    instance.navigationManager = navigationManager;
  }
}
