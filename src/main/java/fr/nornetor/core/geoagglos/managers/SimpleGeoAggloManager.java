/*
 * Plugs agglomeration data into SimpleRefreshableDataManager. The constructor passes the key
 * "geoagglo", and the overrides supply the availability check, the preference name, the empty test
 * on the repository and the load step. loadFromServer fetches the list through the client, saves
 * it in the repository, and only then signals done with a null value.
 */
package fr.nornetor.core.geoagglos.managers;

import android.content.Context;

import fr.nornetor.core.common.AppFeature;
import fr.nornetor.core.common.managers.SimpleRefreshableDataManager;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.geoagglos.GeoAgglo;
import fr.nornetor.core.geoagglos.repositories.GeoAggloRepository;
import fr.nornetor.core.geoagglos.webservices.GeoAggloClient;

import java.util.List;

/**
 * The agglomerations the app covers, loaded from the server into their repository.
 */
public class SimpleGeoAggloManager extends SimpleRefreshableDataManager implements GeoAggloManager {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    private GeoAggloClient geoAggloClient;
    private GeoAggloRepository geoAggloRepository;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public SimpleGeoAggloManager(Context context, GeoAggloClient geoAggloClient, GeoAggloRepository geoAggloRepository) {
        super(context, "geoagglo");
        this.geoAggloClient = geoAggloClient;
        this.geoAggloRepository = geoAggloRepository;
    }

    // --- DATA ------------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Override
    public boolean isAvailable() {
        // Availability follows the NORNETOR app feature for this context.
        return AppFeature.NORNETOR.isAvailable(context);
    }

    @Override
    protected String getShowPreference() {
        return "show_geoagglos";
    }

    @Override
    protected boolean isEmpty() {
        return geoAggloRepository.isEmpty();
    }

    @Override
    protected void loadFromServer(final NornetorCallback<Void> done) {
        // Only onSuccess is overridden; failures are left to LoadStep, which is built around the
        // same done callback.
        geoAggloClient.getGeoAgglos(new LoadStep<List<GeoAgglo>>(done) {
            @Override
            public void onSuccess(List<GeoAgglo> items) {
                // Saving comes before done.onSuccess, so whoever waits on done finds the
                // repository already filled.
                geoAggloRepository.save(items);
                done.onSuccess(null);
            }
        });
    }
}
