/*
 * Fills a ride set view's bus, analytics, ride repository and image loader from four providers.
 * injectMembers takes one value from each, in that order, and assigns it directly. The bus goes
 * through the base frame layout's injector because its field is declared there.
 */
package fr.nornetor.views.map;

import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import fr.nornetor.core.rides.repositories.RideRepository;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.injects.base.BaseFrameLayout_MembersInjector;
import fr.nornetor.injects.bus.AppBus;

import javax.inject.Provider;

public final class MapMainSlidingRideSetView_MembersInjector implements MembersInjector<MapMainSlidingRideSetView> {
  private final Provider<AppBus> busProvider;
  private final Provider<Analytics> analyticsProvider;
  private final Provider<RideRepository> rideRepositoryProvider;
  private final Provider<Picasso> imageLoaderProvider;

  public MapMainSlidingRideSetView_MembersInjector(Provider<AppBus> busProvider, Provider<Analytics> analyticsProvider, Provider<RideRepository> rideRepositoryProvider, Provider<Picasso> imageLoaderProvider) {  
    this.busProvider = busProvider;
    this.analyticsProvider = analyticsProvider;
    this.rideRepositoryProvider = rideRepositoryProvider;
    this.imageLoaderProvider = imageLoaderProvider;
  }

  @Override
  public void injectMembers(MapMainSlidingRideSetView instance) {
    // A provider that throws here leaves every later field unset.
    BaseFrameLayout_MembersInjector.injectBus(instance, busProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectRideRepository(instance, rideRepositoryProvider.get());
    injectImageLoader(instance, imageLoaderProvider.get());
  }

  public static void injectAnalytics(MapMainSlidingRideSetView instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  /**
   * rideRepository must be set before setRideSet is called, since that method looks up each ride
   * through it.
   */
  public static void injectRideRepository(MapMainSlidingRideSetView instance, RideRepository rideRepository) {
    instance.rideRepository = rideRepository;
  }

  public static void injectImageLoader(MapMainSlidingRideSetView instance, Picasso imageLoader) {
    instance.imageLoader = imageLoader;
  }
}
