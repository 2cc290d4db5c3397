/*
 * Fills the injectable fields of a report view from nine providers. injectMembers pulls one value
 * from each provider and writes it straight into the instance. It starts with the event bus, which
 * is stored through the base frame layout's injector because that field belongs to the superclass.
 * Each static inject method sets a single field and can be called on its own. Because they assign
 * fields directly, those fields must stay visible to this package.
 */
package fr.nornetor.views.map;

import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.geolocation.webservices.ReverseGeocodingClient;
import fr.nornetor.core.itinerary.webservices.ItineraryClient;
import fr.nornetor.core.reports.repositories.ReportTypeRepository;
import fr.nornetor.core.reports.webservices.ReviewClient;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.injects.base.BaseFrameLayout_MembersInjector;
import fr.nornetor.injects.bus.AppBus;

import javax.inject.Provider;

public final class MapMainSlidingReportView_MembersInjector implements MembersInjector<MapMainSlidingReportView> {
  /**
   * Providers are kept rather than values, so each injectMembers call asks them again; whether
   * that returns a new or a shared object depends on the provider.
   */
  private final Provider<AppBus> busProvider;
  private final Provider<ReverseGeocodingClient> reverseGeocodingClientProvider;
  private final Provider<ItineraryClient> itineraryClientProvider;
  private final Provider<GeoLocationManager> geoLocationManagerProvider;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<Analytics> analyticsProvider;
  private final Provider<ReviewClient> reviewClientProvider;
  private final Provider<ReportTypeRepository> reportTypeRepositoryProvider;
  private final Provider<Picasso> imageLoaderProvider;

  /**
   * Only stores the providers; nothing is fetched until injectMembers runs, so a provider need not
   * be ready when this injector is built.
   */
  public MapMainSlidingReportView_MembersInjector(Provider<AppBus> busProvider, Provider<ReverseGeocodingClient> reverseGeocodingClientProvider, Provider<ItineraryClient> itineraryClientProvider, Provider<GeoLocationManager> geoLocationManagerProvider, Provider<AccountManager> accountManagerProvider, Provider<Analytics> analyticsProvider, Provider<ReviewClient> reviewClientProvider, Provider<ReportTypeRepository> reportTypeRepositoryProvider, Provider<Picasso> imageLoaderProvider) {  
    this.busProvider = busProvider;
    this.reverseGeocodingClientProvider = reverseGeocodingClientProvider;
    this.itineraryClientProvider = itineraryClientProvider;
    this.geoLocationManagerProvider = geoLocationManagerProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.analyticsProvider = analyticsProvider;
    this.reviewClientProvider = reviewClientProvider;
    this.reportTypeRepositoryProvider = reportTypeRepositoryProvider;
    this.imageLoaderProvider = imageLoaderProvider;
  }

  @Override
  public void injectMembers(MapMainSlidingReportView instance) {
    // Each get() is called once per injection, in this order; a provider that throws stops the
    // injection and leaves every later field unset.
    BaseFrameLayout_MembersInjector.injectBus(instance, busProvider.get());
    injectReverseGeocodingClient(instance, reverseGeocodingClientProvider.get());
    injectItineraryClient(instance, itineraryClientProvider.get());
    injectGeoLocationManager(instance, geoLocationManagerProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectReviewClient(instance, reviewClientProvider.get());
    injectReportTypeRepository(instance, reportTypeRepositoryProvider.get());
    injectImageLoader(instance, imageLoaderProvider.get());
  }

  /**
   * Sets one dependency without going through injectMembers, leaving the other fields as they are.
   */
  public static void injectReverseGeocodingClient(MapMainSlidingReportView instance, ReverseGeocodingClient reverseGeocodingClient) {
    instance.reverseGeocodingClient = reverseGeocodingClient;
  }

  public static void injectItineraryClient(MapMainSlidingReportView instance, ItineraryClient itineraryClient) {
    instance.itineraryClient = itineraryClient;
  }

  public static void injectGeoLocationManager(MapMainSlidingReportView instance, GeoLocationManager geoLocationManager) {
    instance.geoLocationManager = geoLocationManager;
  }

  public static void injectAccountManager(MapMainSlidingReportView instance, AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectAnalytics(MapMainSlidingReportView instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectReviewClient(MapMainSlidingReportView instance, ReviewClient reviewClient) {
    instance.reviewClient = reviewClient;
  }

  public static void injectReportTypeRepository(MapMainSlidingReportView instance, ReportTypeRepository reportTypeRepository) {
    instance.reportTypeRepository = reportTypeRepository;
  }

  public static void injectImageLoader(MapMainSlidingReportView instance, Picasso imageLoader) {
    instance.imageLoader = imageLoader;
  }
}
