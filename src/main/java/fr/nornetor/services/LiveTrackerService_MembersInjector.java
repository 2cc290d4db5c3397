/*
 * Fills the seven injected fields of a live tracker service: the bus through the base service's
 * injector, and the six managers and helpers directly. injectMembers calls each provider's get
 * once and assigns the values in a fixed order. The static setters can write the protected fields
 * directly because they share the service's package, and they can set one field at a time.
 */
package fr.nornetor.services;

import dagger.MembersInjector;

import fr.nornetor.core.activitytracker.managers.LiveTrackerManager;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.geolocation.history.repositories.LocationEventRepository;
import fr.nornetor.core.navigation.NavigationManager;
import fr.nornetor.core.usertraces.managers.UserTraceManager;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.injects.base.BaseService_MembersInjector;
import fr.nornetor.injects.bus.AppBus;

import javax.inject.Provider;

public final class LiveTrackerService_MembersInjector implements MembersInjector<LiveTrackerService> {
  /**
   * There is one provider per injected field. They are held for the injector's lifetime, so each
   * injectMembers call asks them again.
   */
  private final Provider<AppBus> busProvider;
  private final Provider<Analytics> analyticsProvider;
  private final Provider<LiveTrackerManager> liveTrackerManagerProvider;
  private final Provider<UserTraceManager> userTraceManagerProvider;
  private final Provider<NavigationManager> navigationManagerProvider;
  private final Provider<LocationEventRepository> locationEventRepositoryProvider;
  private final Provider<GeoLocationManager> geoLocationManagerProvider;

  public LiveTrackerService_MembersInjector(
      Provider<AppBus> busProvider,
      Provider<Analytics> analyticsProvider,
      Provider<LiveTrackerManager> liveTrackerManagerProvider,
      Provider<UserTraceManager> userTraceManagerProvider,
      Provider<NavigationManager> navigationManagerProvider,
      Provider<LocationEventRepository> locationEventRepositoryProvider,
      Provider<GeoLocationManager> geoLocationManagerProvider) {
    // The constructor only stores the providers; values are fetched only in injectMembers.
    this.busProvider = busProvider;
    this.analyticsProvider = analyticsProvider;
    this.liveTrackerManagerProvider = liveTrackerManagerProvider;
    this.userTraceManagerProvider = userTraceManagerProvider;
    this.navigationManagerProvider = navigationManagerProvider;
    this.locationEventRepositoryProvider = locationEventRepositoryProvider;
    this.geoLocationManagerProvider = geoLocationManagerProvider;
  }

  @Override
  public void injectMembers(LiveTrackerService instance) {
    // The base service's bus goes in first; onStartCommand, onLocationChanged and stopLiveStats
    // all post on it.
    BaseService_MembersInjector.injectBus(instance, busProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectLiveTrackerManager(instance, liveTrackerManagerProvider.get());
    injectUserTraceManager(instance, userTraceManagerProvider.get());
    injectNavigationManager(instance, navigationManagerProvider.get());
    injectLocationEventRepository(instance, locationEventRepositoryProvider.get());
    injectGeoLocationManager(instance, geoLocationManagerProvider.get());
  }

  /**
   * Each setter like this assigns a single field without touching the others and accepts whatever
   * value is passed, null included.
   */
  public static void injectAnalytics(LiveTrackerService instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectLiveTrackerManager(LiveTrackerService instance, LiveTrackerManager liveTrackerManager) {
    instance.liveTrackerManager = liveTrackerManager;
  }

  public static void injectUserTraceManager(LiveTrackerService instance, UserTraceManager userTraceManager) {
    instance.userTraceManager = userTraceManager;
  }

  public static void injectNavigationManager(LiveTrackerService instance, NavigationManager navigationManager) {
    instance.navigationManager = navigationManager;
  }

  public static void injectLocationEventRepository(LiveTrackerService instance, LocationEventRepository locationEventRepository) {
    instance.locationEventRepository = locationEventRepository;
  }

  public static void injectGeoLocationManager(LiveTrackerService instance, GeoLocationManager geoLocationManager) {
    instance.geoLocationManager = geoLocationManager;
  }
}
