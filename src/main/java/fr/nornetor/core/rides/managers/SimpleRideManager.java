/*
 * Refreshes rides and their themes from the server into two repositories, relying on
 * SimpleRefreshableDataManager for the shared refresh logic. loadFromServer chains two requests:
 * themes are fetched and saved first. Only on that success are rides fetched and saved, and only
 * then does the done callback get success.
 */
package fr.nornetor.core.rides.managers;

import android.content.Context;

import fr.nornetor.core.common.AppFeature;
import fr.nornetor.core.common.managers.SimpleRefreshableDataManager;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.rides.Ride;
import fr.nornetor.core.rides.RideTheme;
import fr.nornetor.core.rides.repositories.RideRepository;
import fr.nornetor.core.rides.repositories.RideThemeRepository;
import fr.nornetor.core.rides.webservices.RideClient;

import java.util.List;

/**
 * Rides and their themes, loaded from the server into their repositories (themes first).
 */
public class SimpleRideManager extends SimpleRefreshableDataManager implements RideManager {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    private RideClient rideClient;
    private RideRepository rideRepository;
    private RideThemeRepository rideThemeRepository;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public SimpleRideManager(Context context, RideClient rideClient, RideRepository rideRepository, RideThemeRepository rideThemeRepository) {
        super(context, "ride");
        this.rideClient = rideClient;
        this.rideRepository = rideRepository;
        this.rideThemeRepository = rideThemeRepository;
    }

    // --- DATA ------------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Override
    public boolean isAvailable() {
        // Availability follows the RIDES feature for this context, the same check that
        // SimpleRideSetManager makes.
        return AppFeature.RIDES.isAvailable(context);
    }

    @Override
    protected String getShowPreference() {
        return "show_rides";
    }

    @Override
    protected boolean isEmpty() {
        // Only the ride repository decides emptiness, so saved themes without rides still count as
        // empty.
        return rideRepository.isEmpty();
    }

    @Override
    protected void loadFromServer(final NornetorCallback<Void> done) {
        // The ride request is sent only from inside the themes' onSuccess, so rides are never
        // requested until the themes have been saved.
        rideClient.getRideThemes(new LoadStep<List<RideTheme>>(done) {
            @Override
            public void onSuccess(List<RideTheme> rideThemes) {
                rideThemeRepository.save(rideThemes);
                rideClient.getRides(new LoadStep<List<Ride>>(done) {
                    @Override
                    public void onSuccess(List<Ride> rides) {
                        rideRepository.save(rides);
                        // Success is reported only after both saves. If the theme request fails,
                        // this onSuccess never runs and rides are not requested at all.
                        done.onSuccess(null);
                    }
                });
            }
        });
    }
}
