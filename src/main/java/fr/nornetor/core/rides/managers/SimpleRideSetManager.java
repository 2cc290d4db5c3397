/*
 * Refreshes ride sets from the server into their repository through SimpleRefreshableDataManager.
 * Availability and the show preference match the ride manager (the RIDES feature and
 * "show_rides"). Emptiness comes from the ride set repository. Loading is one request whose result
 * replaces the stored sets before done is told of success.
 */
package fr.nornetor.core.rides.managers;

import android.content.Context;

import fr.nornetor.core.common.AppFeature;
import fr.nornetor.core.common.managers.SimpleRefreshableDataManager;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.rides.RideSet;
import fr.nornetor.core.rides.repositories.RideSetRepository;
import fr.nornetor.core.rides.webservices.RideSetClient;

import java.util.List;

/**
 * Ride sets, loaded from the server into their repository.
 */
public class SimpleRideSetManager extends SimpleRefreshableDataManager implements RideSetManager {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    private RideSetClient rideSetClient;
    private RideSetRepository rideSetRepository;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public SimpleRideSetManager(Context context, RideSetClient rideSetClient, RideSetRepository rideSetRepository) {
        super(context, "rideset");
        this.rideSetClient = rideSetClient;
        this.rideSetRepository = rideSetRepository;
    }

    // --- DATA ------------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Override
    public boolean isAvailable() {
        return AppFeature.RIDES.isAvailable(context);
    }

    @Override
    protected String getShowPreference() {
        // Returns the same key as SimpleRideManager, so both managers name one preference.
        return "show_rides";
    }

    @Override
    protected boolean isEmpty() {
        return rideSetRepository.isEmpty();
    }

    @Override
    protected void loadFromServer(final NornetorCallback<Void> done) {
        rideSetClient.getRideSets(new LoadStep<List<RideSet>>(done) {
            @Override
            public void onSuccess(List<RideSet> items) {
                // The save comes before done.onSuccess, so whatever reacts to success finds the
                // new sets already stored; if the request fails, this code is not reached.
                rideSetRepository.save(items);
                done.onSuccess(null);
            }
        });
    }
}
