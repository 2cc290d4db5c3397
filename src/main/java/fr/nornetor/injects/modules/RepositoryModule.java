package fr.nornetor.injects.modules;

import android.content.Context;

import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

import dagger.Module;
import dagger.Provides;

import fr.nornetor.core.common.repositories.dbflow.NornetorDatabaseHolder;
import fr.nornetor.core.geolocation.history.repositories.JsonFileLocationEventRepository;
import fr.nornetor.core.geolocation.history.repositories.LocationEventRepository;
import fr.nornetor.core.itinerary.repositories.ItineraryRequestHistoryRepository;
import fr.nornetor.core.itinerary.repositories.JsonFileItineraryRequestHistoryRepository;
import fr.nornetor.core.itinerary.repositories.JsonFileSavedItineraryRepository;
import fr.nornetor.core.itinerary.repositories.SavedItineraryRepository;
import fr.nornetor.core.reports.repositories.DBFlowReportRepository;
import fr.nornetor.core.reports.repositories.JsonFileReportTypeRepository;
import fr.nornetor.core.reports.repositories.ReportRepository;
import fr.nornetor.core.reports.repositories.ReportTypeRepository;
import fr.nornetor.core.search.repositories.GeoAddressSearchHistoryRepository;
import fr.nornetor.core.search.repositories.JsonFileGeoAddressSearchHistoryRepository;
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

    // --- FIELDS ------------------------------------------------------------------------------------

    private Context context;

    // --- CONSTRUCTORS ------------------------------------------------------------------------------

    public RepositoryModule(Context context) {
        this.context = context;
        FlowManager.init(new FlowConfig.Builder(context).addDatabaseHolder(NornetorDatabaseHolder.class).build());
    }

    // --- REPORTS -----------------------------------------------------------------------------------

    @Provides
    @Singleton
    public ReportTypeRepository provideReportTypeRepository() {
        return new JsonFileReportTypeRepository(context);
    }

    @Provides
    @Singleton
    public ReportRepository provideReportRepository(ReportTypeRepository reportTypeRepository) {
        return new DBFlowReportRepository(context, reportTypeRepository);
    }

    // --- USER TRACES -------------------------------------------------------------------------------

    @Provides
    @Singleton
    public UserTraceRepository provideUserTraceRepository() {
        return new DBFlowUserTraceRepository();
    }

    @Provides
    @Singleton
    public LocationEventRepository provideLocationEventRepository() {
        return new JsonFileLocationEventRepository(context);
    }

    // --- ITINERARIES -------------------------------------------------------------------------------

    @Provides
    @Singleton
    public ItineraryRequestHistoryRepository provideItineraryRequestHistoryRepository() {
        return new JsonFileItineraryRequestHistoryRepository(context);
    }

    @Provides
    @Singleton
    public SavedItineraryRepository provideSavedItineraryRepository() {
        return new JsonFileSavedItineraryRepository(context);
    }

    // --- SEARCH ------------------------------------------------------------------------------------

    @Provides
    @Singleton
    public GeoAddressSearchHistoryRepository provideGeoAddressSearchHistoryRepository() {
        return new JsonFileGeoAddressSearchHistoryRepository(context);
    }
}
