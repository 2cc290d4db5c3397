/*
 * Builds the app's domain managers for dependency injection, each scoped as a singleton and each
 * given the module's Context as its first argument. Most managers pair a webservice client with
 * one or more local repositories; Dagger resolves those parameters from bindings made outside this
 * class. Four managers (user places, user bike stations, saved itineraries, user traces) also take
 * the AccountManager built here. LiveTrackerManager is in turn the input of
 * ActivityRecognitionManager, so it must be created first.
 */
package fr.nornetor.injects.modules;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.account.SharedPrefsAccountManager;
import fr.nornetor.core.activitytracker.managers.ActivityRecognitionManager;
import fr.nornetor.core.activitytracker.managers.LiveTrackerManager;
import fr.nornetor.core.activitytracker.managers.SimpleActivityRecognitionManager;
import fr.nornetor.core.activitytracker.managers.SimpleLiveTrackerManager;
import fr.nornetor.core.bikestations.managers.BikeStationManager;
import fr.nornetor.core.bikestations.managers.SimpleBikeStationManager;
import fr.nornetor.core.bikestations.managers.SimpleUserBikeStationManager;
import fr.nornetor.core.bikestations.managers.UserBikeStationManager;
import fr.nornetor.core.bikestations.repositories.BikeStationProviderRepository;
import fr.nornetor.core.bikestations.repositories.BikeStationRepository;
import fr.nornetor.core.bikestations.repositories.UserBikeStationRepository;
import fr.nornetor.core.bikestations.webservices.BikeStationClient;
import fr.nornetor.core.bikestations.webservices.UserBikeStationClient;
import fr.nornetor.core.geoagglos.managers.GeoAggloManager;
import fr.nornetor.core.geoagglos.managers.SimpleGeoAggloManager;
import fr.nornetor.core.geoagglos.repositories.GeoAggloRepository;
import fr.nornetor.core.geoagglos.webservices.GeoAggloClient;
import fr.nornetor.core.geolocation.history.repositories.LocationEventRepository;
import fr.nornetor.core.itinerary.managers.SavedItineraryManager;
import fr.nornetor.core.itinerary.managers.SimpleSavedItineraryManager;
import fr.nornetor.core.itinerary.repositories.SavedItineraryRepository;
import fr.nornetor.core.itinerary.webservices.SavedItineraryClient;
import fr.nornetor.core.parkings.managers.BikeParkingManager;
import fr.nornetor.core.parkings.managers.SimpleBikeParkingManager;
import fr.nornetor.core.parkings.repositories.BikeParkingRepository;
import fr.nornetor.core.parkings.webservices.ParkingsClient;
import fr.nornetor.core.pois.managers.PoiManager;
import fr.nornetor.core.pois.managers.SimplePoiManager;
import fr.nornetor.core.pois.repositories.PoiCategoryRepository;
import fr.nornetor.core.pois.repositories.PoiLabelRepository;
import fr.nornetor.core.pois.repositories.PoiRepository;
import fr.nornetor.core.pois.webservices.PoiClient;
import fr.nornetor.core.reports.managers.ReportManager;
import fr.nornetor.core.reports.managers.ReviewManager;
import fr.nornetor.core.reports.managers.SimpleReportManager;
import fr.nornetor.core.reports.managers.SimpleReviewManager;
import fr.nornetor.core.reports.repositories.ReportRepository;
import fr.nornetor.core.reports.repositories.ReportTypeRepository;
import fr.nornetor.core.reports.repositories.ReviewRepository;
import fr.nornetor.core.reports.webservices.ReportClient;
import fr.nornetor.core.reports.webservices.ReviewClient;
import fr.nornetor.core.rides.managers.RideManager;
import fr.nornetor.core.rides.managers.RideSetManager;
import fr.nornetor.core.rides.managers.SimpleRideManager;
import fr.nornetor.core.rides.managers.SimpleRideSetManager;
import fr.nornetor.core.rides.repositories.RideRepository;
import fr.nornetor.core.rides.repositories.RideSetRepository;
import fr.nornetor.core.rides.repositories.RideThemeRepository;
import fr.nornetor.core.rides.webservices.RideClient;
import fr.nornetor.core.rides.webservices.RideSetClient;
import fr.nornetor.core.userplaces.managers.SimpleUserPlaceManager;
import fr.nornetor.core.userplaces.managers.UserPlaceManager;
import fr.nornetor.core.userplaces.repositories.UserPlaceRepository;
import fr.nornetor.core.userplaces.webservices.UserPlaceClient;
import fr.nornetor.core.usertraces.managers.SimpleUserTraceManager;
import fr.nornetor.core.usertraces.managers.UserTraceManager;
import fr.nornetor.core.usertraces.repositories.UserTraceRepository;
import fr.nornetor.core.usertraces.webservices.UserTraceClient;

import javax.inject.Singleton;

@Module
public class ManagerModule {

    /**
     * Held for the module's lifetime and passed to every manager constructor below.
     */
    private Context context;

    public ManagerModule(Context context) {
        if (context == null) {
            new RuntimeException("You must provide a Context");
        }
        this.context = context;
    }

    @Provides
    @Singleton
    public AccountManager provideAccountManager() {
        // Built from the Context alone with no client or repository; as a singleton, this one
        // instance is what Dagger passes to the four account-dependent providers in this module.
        return new SharedPrefsAccountManager(context);
    }

    @Provides
    @Singleton
    public BikeParkingManager provideBikeParkingManager(ParkingsClient parkingsClient, BikeParkingRepository bikeParkingRepository) {
        // Combines the parkings webservice client with the local bike parking repository.
        return new SimpleBikeParkingManager(context, parkingsClient, bikeParkingRepository);
    }

    @Provides
    @Singleton
    public BikeStationManager provideBikeStationManager(BikeStationClient bikeStationClient,
                                                        BikeStationRepository bikeStationRepository,
                                                        BikeStationProviderRepository bikeStationProviderRepository) {
        // Takes two repositories, one for stations and one for station providers, alongside the
        // station client.
        return new SimpleBikeStationManager(context, bikeStationClient, bikeStationRepository, bikeStationProviderRepository);
    }

    @Provides
    @Singleton
    public ReviewManager provideReviewManager(ReviewClient reviewClient, ReviewRepository reviewRepository) {
        // Same client-plus-repository pairing as the parking manager, here for reviews.
        return new SimpleReviewManager(context, reviewClient, reviewRepository);
    }

    @Provides
    @Singleton
    public PoiManager providePoiManager(PoiClient poiClient, PoiRepository poiRepository,
                                        PoiCategoryRepository poiCategoryRepository, PoiLabelRepository poiLabelRepository) {
        // Needs three repositories, for points of interest, their categories and their labels, so
        // all three bindings must exist for this provider to resolve.
        return new SimplePoiManager(context, poiClient, poiRepository, poiCategoryRepository, poiLabelRepository);
    }

    @Provides
    @Singleton
    public ReportManager provideReportManager(ReportClient reportClient, ReportRepository reportRepository, ReportTypeRepository reportTypeRepository) {
        // Report types have their own repository separate from the reports themselves.
        return new SimpleReportManager(context, reportClient, reportRepository, reportTypeRepository);
    }

    @Provides
    @Singleton
    public RideManager provideRideManager(RideClient rideClient, RideRepository rideRepository, RideThemeRepository rideThemeRepository) {
        // Ride themes are kept in a repository of their own, next to the rides repository.
        return new SimpleRideManager(context, rideClient, rideRepository, rideThemeRepository);
    }

    @Provides
    @Singleton
    public UserPlaceManager provideUserPlaceManager(AccountManager accountManager, UserPlaceClient userPlaceClient, UserPlaceRepository userPlaceRepository) {
        // Receives the AccountManager singleton from provideAccountManager, so user places are
        // handled through the same account instance as the other per-user managers.
        return new SimpleUserPlaceManager(context, accountManager, userPlaceClient, userPlaceRepository);
    }

    @Provides
    @Singleton
    public UserBikeStationManager provideUserBikeStationManager(AccountManager accountManager, UserBikeStationClient userBikeStationClient, UserBikeStationRepository userBikeStationRepository) {
        // Like the user place manager, this depends on the shared AccountManager as well as its
        // own client and repository.
        return new SimpleUserBikeStationManager(context, accountManager, userBikeStationClient, userBikeStationRepository);
    }

    @Provides
    @Singleton
    public RideSetManager provideRideSetManager(RideSetClient rideSetClient, RideSetRepository rideSetRepository) {
        // Ride sets use a client and repository separate from those given to the ride manager.
        return new SimpleRideSetManager(context, rideSetClient, rideSetRepository);
    }

    @Provides
    @Singleton
    public GeoAggloManager provideGeoAggloManager(GeoAggloClient geoAggloClient, GeoAggloRepository geoAggloRepository) {
        // Plain client-plus-repository pairing with no account dependency.
        return new SimpleGeoAggloManager(context, geoAggloClient, geoAggloRepository);
    }

    @Provides
    @Singleton
    public SavedItineraryManager provideSavedItineraryManager(AccountManager accountManager,
                                                              SavedItineraryClient savedItineraryClient,
                                                              SavedItineraryRepository savedItineraryRepository) {
        // Saved itineraries also depend on the shared AccountManager.
        return new SimpleSavedItineraryManager(context, accountManager, savedItineraryClient, savedItineraryRepository);
    }

    @Provides
    @Singleton
    public UserTraceManager provideUserTraceManager(AccountManager accountManager, UserTraceClient userTraceClient, UserTraceRepository userTraceRepository) {
        // The UserTraceRepository given here is the same binding passed to the live tracker
        // manager below, so both managers see one repository instance within the component.
        return new SimpleUserTraceManager(context, accountManager, userTraceClient, userTraceRepository);
    }

    @Provides
    @Singleton
    public LiveTrackerManager provideActivityTrackerManager(LocationEventRepository locationEventRepository, UserTraceRepository userTraceRepository) {
        // Unlike the other managers it takes no webservice client, only the location event
        // repository and the user trace repository.
        return new SimpleLiveTrackerManager(context, locationEventRepository, userTraceRepository);
    }

    @Provides
    @Singleton
    public ActivityRecognitionManager provideActivityRecognitionManager(LiveTrackerManager liveTrackerManager) {
        // Depends on the LiveTrackerManager singleton from the previous provider, so requesting
        // this manager first causes the live tracker to be built too.
        return new SimpleActivityRecognitionManager(context, liveTrackerManager);
    }

}
