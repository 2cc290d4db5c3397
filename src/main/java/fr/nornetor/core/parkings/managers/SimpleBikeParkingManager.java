/*
 * Keeps the bike parkings in the repository in step with the server. One request fetches every
 * parking, and its result replaces the whole repository before the done callback reports success.
 * The overrides supply SimpleRefreshableDataManager with the feature check, the preference key,
 * the emptiness test and the load.
 */
package fr.nornetor.core.parkings.managers;

import android.content.Context;

import fr.nornetor.core.common.AppFeature;
import fr.nornetor.core.common.managers.SimpleRefreshableDataManager;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.parkings.BikeParking;
import fr.nornetor.core.parkings.repositories.BikeParkingRepository;
import fr.nornetor.core.parkings.webservices.ParkingsClient;

import java.util.List;

/**
 * Bike parkings, loaded from the server into their repository.
 */
public class SimpleBikeParkingManager extends SimpleRefreshableDataManager implements BikeParkingManager {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    private ParkingsClient parkingsClient;
    private BikeParkingRepository bikeParkingRepository;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public SimpleBikeParkingManager(Context context, ParkingsClient parkingsClient, BikeParkingRepository bikeParkingRepository) {
        super(context, "parking");
        this.parkingsClient = parkingsClient;
        this.bikeParkingRepository = bikeParkingRepository;
    }

    // --- DATA ------------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Override
    public boolean isAvailable() {
        // Availability follows the FACILITY app feature, not a feature of its own, so parkings go
        // with the FACILITY switch.
        return AppFeature.FACILITY.isAvailable(context);
    }

    @Override
    protected String getShowPreference() {
        return "show_parkings";
    }

    @Override
    protected boolean isEmpty() {
        // Empty means the repository holds no parking at all, whatever the server last returned.
        return bikeParkingRepository.isEmpty();
    }

    @Override
    protected void loadFromServer(final NornetorCallback<Void> done) {
        // This is a single request. done hears of success only after the list is saved, so code
        // that reads the repository after success sees the new items.
        parkingsClient.getParkings(new LoadStep<List<BikeParking>>(done) {
            @Override
            public void onSuccess(List<BikeParking> items) {
                // save replaces every stored parking, so a parking missing from this reply is gone
                // afterwards, and an empty reply leaves the repository empty.
                bikeParkingRepository.save(items);
                done.onSuccess(null);
            }
        });
    }
}
