/*
 * Binds each repository interface to one concrete singleton built on the stored Context. Report
 * storage and user traces use DBFlow implementations, so the constructor configures FlowManager
 * with the app's database holder before any provider can run; the remaining repositories use
 * JsonFile implementations. Two providers take another repository from this module as a parameter:
 * reports take the report types and POI categories take the POIs. Dagger builds or reuses those
 * singletons first, so the dependent repository shares the instance every other injection point
 * receives.
 */
package fr.nornetor.injects.modules;

import android.content.Context;

import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

import dagger.Module;
import dagger.Provides;

import fr.nornetor.core.bikestations.repositories.BikeStationProviderRepository;
import fr.nornetor.core.bikestations.repositories.BikeStationRepository;
import fr.nornetor.core.bikestations.repositories.JsonFileBikeStationProviderRepository;
import fr.nornetor.core.bikestations.repositories.JsonFileBikeStationRepository;
import fr.nornetor.core.bikestations.repositories.JsonFileUserBikeStationRepository;
import fr.nornetor.core.bikestations.repositories.UserBikeStationRepository;
import fr.nornetor.core.common.repositories.dbflow.NornetorDatabaseHolder;
import fr.nornetor.core.geoagglos.repositories.GeoAggloRepository;
import fr.nornetor.core.geoagglos.repositories.JsonFileGeoAggloRepository;
import fr.nornetor.core.geolocation.history.repositories.JsonFileLocationEventRepository;
import fr.nornetor.core.geolocation.history.repositories.LocationEventRepository;
import fr.nornetor.core.itinerary.repositories.ItineraryRequestHistoryRepository;
import fr.nornetor.core.itinerary.repositories.JsonFileItineraryRequestHistoryRepository;
import fr.nornetor.core.itinerary.repositories.JsonFileSavedItineraryRepository;
import fr.nornetor.core.itinerary.repositories.SavedItineraryRepository;
import fr.nornetor.core.parkings.repositories.BikeParkingRepository;
import fr.nornetor.core.parkings.repositories.JsonFileBikeParkingRepository;
import fr.nornetor.core.pois.repositories.JsonFilePoiCategoryRepository;
import fr.nornetor.core.pois.repositories.JsonFilePoiLabelRepository;
import fr.nornetor.core.pois.repositories.JsonFilePoiRepository;
import fr.nornetor.core.pois.repositories.PoiCategoryRepository;
import fr.nornetor.core.pois.repositories.PoiLabelRepository;
import fr.nornetor.core.pois.repositories.PoiRepository;
import fr.nornetor.core.reports.repositories.DBFlowReportRepository;
import fr.nornetor.core.reports.repositories.JsonFileReportTypeRepository;
import fr.nornetor.core.reports.repositories.JsonFileReviewRepository;
import fr.nornetor.core.reports.repositories.ReportRepository;
import fr.nornetor.core.reports.repositories.ReportTypeRepository;
import fr.nornetor.core.reports.repositories.ReviewRepository;
import fr.nornetor.core.rides.repositories.JsonFileRideRepository;
import fr.nornetor.core.rides.repositories.JsonFileRideSetRepository;
import fr.nornetor.core.rides.repositories.JsonFileRideThemeRepository;
import fr.nornetor.core.rides.repositories.RideRepository;
import fr.nornetor.core.rides.repositories.RideSetRepository;
import fr.nornetor.core.rides.repositories.RideThemeRepository;
import fr.nornetor.core.search.repositories.GeoAddressSearchHistoryRepository;
import fr.nornetor.core.search.repositories.JsonFileGeoAddressSearchHistoryRepository;
import fr.nornetor.core.userplaces.repositories.JsonFileUserPlaceRepository;
import fr.nornetor.core.userplaces.repositories.UserPlaceRepository;
import fr.nornetor.core.usertraces.repositories.DBFlowUserTraceRepository;
import fr.nornetor.core.usertraces.repositories.UserTraceRepository;

import javax.inject.Singleton;

/**
 * Provides every repository as a singleton built from the Context passed to the constructor.
 * Reports and user traces live in the app's DBFlow database, which the constructor opens
 * (FlowManager.init); the other data is kept as JSON files in the app's files.
 */
@Module
public class RepositoryModule {

    // --- FIELDS ---------------------------------------------------------------------------------

    private Context context;

    // --- CONSTRUCTORS ---------------------------------------------------------------------------

    public RepositoryModule(Context context) {
        this.context = context;
        // Runs when the module is constructed, and Dagger can only call providers on an existing
        // module instance. DBFlow is therefore configured before DBFlowReportRepository or
        // DBFlowUserTraceRepository is created.
        FlowManager.init(new FlowConfig.Builder(context).addDatabaseHolder(NornetorDatabaseHolder.class).build());
    }

    // --- REPORTS --------------------------------------------------------------------------------

    @Provides
    @Singleton
    public ReportTypeRepository provideReportTypeRepository() {
        // Being @Singleton, provideReportRepository and every injection point share this one
        // instance.
        return new JsonFileReportTypeRepository(context);
    }

    @Provides
    @Singleton
    public ReportRepository provideReportRepository(ReportTypeRepository reportTypeRepository) {
        // Stored through DBFlow, unlike report types and reviews; the report type singleton is
        // passed in, so both work on the same instance.
        return new DBFlowReportRepository(context, reportTypeRepository);
    }

    @Provides
    @Singleton
    public ReviewRepository provideReviewRepository() {
        // Reviews stay in their own JSON-file repository, with no link to the report repositories
        // here.
        return new JsonFileReviewRepository(context);
    }

    // --- BIKE STATIONS --------------------------------------------------------------------------

    @Provides
    @Singleton
    public BikeStationRepository provideBikeStationRepository() {
        // The three bike station repositories are built independently; none receives another as a
        // parameter.
        return new JsonFileBikeStationRepository(context);
    }

    @Provides
    @Singleton
    public BikeStationProviderRepository provideBikeStationProviderRepository() {
        return new JsonFileBikeStationProviderRepository(context);
    }

    @Provides
    @Singleton
    public UserBikeStationRepository provideUserBikeStationRepository() {
        return new JsonFileUserBikeStationRepository(context);
    }

    // --- PARKINGS -------------------------------------------------------------------------------

    @Provides
    @Singleton
    public BikeParkingRepository provideBikeParkingRepository() {
        // Like the geo agglo repository below, it needs only the Context.
        return new JsonFileBikeParkingRepository(context);
    }

    // --- GEO AGGLOS -----------------------------------------------------------------------------

    @Provides
    @Singleton
    public GeoAggloRepository provideGeoAggloRepository() {
        // Geo agglos are read through a JSON-file repository built on the Context alone.
        return new JsonFileGeoAggloRepository(context);
    }

    // --- POIS -----------------------------------------------------------------------------------

    @Provides
    @Singleton
    public PoiRepository providePoiRepository() {
        // Built before the category repository, which receives this instance through its
        // parameter.
        return new JsonFilePoiRepository(context);
    }

    @Provides
    @Singleton
    public PoiCategoryRepository providePoiCategoryRepository(PoiRepository poiRepository) {
        // Dagger resolves the POI repository parameter from providePoiRepository, so categories
        // work on the same singleton that other classes inject.
        return new JsonFilePoiCategoryRepository(context, poiRepository);
    }

    @Provides
    @Singleton
    public PoiLabelRepository providePoiLabelRepository() {
        // Labels are independent of the POI repository, unlike categories.
        return new JsonFilePoiLabelRepository(context);
    }

    // --- RIDES ----------------------------------------------------------------------------------

    @Provides
    @Singleton
    public RideRepository provideRideRepository() {
        // Rides, ride sets and ride themes each get a separate JSON-file repository; none is wired
        // to another here.
        return new JsonFileRideRepository(context);
    }

    @Provides
    @Singleton
    public RideSetRepository provideRideSetRepository() {
        return new JsonFileRideSetRepository(context);
    }

    @Provides
    @Singleton
    public RideThemeRepository provideRideThemeRepository() {
        return new JsonFileRideThemeRepository(context);
    }

    // --- USER PLACES ----------------------------------------------------------------------------

    @Provides
    @Singleton
    public UserPlaceRepository provideUserPlaceRepository() {
        // User places are kept by a JSON-file repository built on the Context.
        return new JsonFileUserPlaceRepository(context);
    }

    // --- USER TRACES ----------------------------------------------------------------------------

    @Provides
    @Singleton
    public UserTraceRepository provideUserTraceRepository() {
        // The only provider that takes no Context: it relies on the DBFlow configuration done in
        // the constructor.
        return new DBFlowUserTraceRepository();
    }

    @Provides
    @Singleton
    public LocationEventRepository provideLocationEventRepository() {
        // NavigationModule's provideNavigationManager asks for a LocationEventRepository, the type
        // bound here.
        return new JsonFileLocationEventRepository(context);
    }

    // --- ITINERARIES ----------------------------------------------------------------------------

    @Provides
    @Singleton
    public ItineraryRequestHistoryRepository provideItineraryRequestHistoryRepository() {
        // Request history and saved itineraries are separate singletons, even though both concern
        // itineraries.
        return new JsonFileItineraryRequestHistoryRepository(context);
    }

    @Provides
    @Singleton
    public SavedItineraryRepository provideSavedItineraryRepository() {
        return new JsonFileSavedItineraryRepository(context);
    }

    // --- SEARCH ---------------------------------------------------------------------------------

    @Provides
    @Singleton
    public GeoAddressSearchHistoryRepository provideGeoAddressSearchHistoryRepository() {
        // The search history of geo addresses is kept in its own JSON-file repository.
        return new JsonFileGeoAddressSearchHistoryRepository(context);
    }
}
