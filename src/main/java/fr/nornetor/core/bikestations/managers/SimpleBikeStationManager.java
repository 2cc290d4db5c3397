/*
 * Keeps the shared-bike systems and their stations in local repositories, as one refreshable data
 * set whose cycle lives in SimpleRefreshableDataManager. The base class decides when to call
 * loadFromServer. This class supplies whether the feature exists, which show setting applies,
 * whether data is already present, and a two-step download. Providers are fetched and saved first,
 * then the stations, and done succeeds only after both lists are saved.
 */
package fr.nornetor.core.bikestations.managers;

import android.content.Context;

import fr.nornetor.core.bikestations.BikeStation;
import fr.nornetor.core.bikestations.BikeStationProvider;
import fr.nornetor.core.bikestations.repositories.BikeStationProviderRepository;
import fr.nornetor.core.bikestations.repositories.BikeStationRepository;
import fr.nornetor.core.bikestations.webservices.BikeStationClient;
import fr.nornetor.core.common.AppFeature;
import fr.nornetor.core.common.managers.SimpleRefreshableDataManager;
import fr.nornetor.core.common.webservices.NornetorCallback;

import java.util.List;

/**
 * Shared-bike systems and their stations, loaded from the server into their repositories (the
 * availabilities are loaded apart, for the stations nearby).
 */
public class SimpleBikeStationManager extends SimpleRefreshableDataManager implements BikeStationManager {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    private BikeStationClient bikeStationClient;
    private BikeStationRepository bikeStationRepository;
    private BikeStationProviderRepository bikeStationProviderRepository;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public SimpleBikeStationManager(Context context, BikeStationClient bikeStationClient,
                                    BikeStationRepository bikeStationRepository,
                                    BikeStationProviderRepository bikeStationProviderRepository) {
        super(context, "bss");
        this.bikeStationClient = bikeStationClient;
        this.bikeStationRepository = bikeStationRepository;
        this.bikeStationProviderRepository = bikeStationProviderRepository;
    }

    // --- DATA ------------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Override
    public boolean isAvailable() {
        // Depends only on the build's BSS feature, not on the user's setting.
        return AppFeature.BSS.isAvailable(context);
    }

    @Override
    protected String getShowPreference() {
        // The key of the user's setting that shows or hides the stations.
        return "show_bss";
    }

    @Override
    protected boolean isEmpty() {
        // Only the stations are checked, so providers saved without any stations still leave this
        // data set empty.
        return bikeStationRepository.isEmpty();
    }

    @Override
    protected void loadFromServer(final NornetorCallback<Void> done) {
        // Only onSuccess is written for each step, and failures go through LoadStep, which is
        // given done. The stations request is made only inside the providers' onSuccess, so the
        // chain stops at the first failed request.
        bikeStationClient.getBikeStationProviders(new LoadStep<List<BikeStationProvider>>(done) {
            @Override
            public void onSuccess(List<BikeStationProvider> providers) {
                // Providers are saved before the stations are requested, so a failed stations call
                // leaves the new providers next to the old stations.
                bikeStationProviderRepository.save(providers);
                bikeStationClient.getBikeStations(new LoadStep<List<BikeStation>>(done) {
                    @Override
                    public void onSuccess(List<BikeStation> bikeStations) {
                        bikeStationRepository.save(bikeStations);
                        // The result is null because the result type is Void.
                        done.onSuccess(null);
                    }
                });
            }
        });
    }
}
