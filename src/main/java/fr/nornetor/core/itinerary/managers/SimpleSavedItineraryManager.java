/*
 * Keeps the saved-itinerary repository filled from the server, through the refresh flow of
 * SimpleRefreshableDataManager, which this class feeds with its availability, its emptiness check
 * and its load step. The data counts as available and enabled only while the account manager is
 * available and a user is connected. A load asks the client for the saved itineraries, stores the
 * whole list in the repository, then reports success to the callback it was handed.
 */
package fr.nornetor.core.itinerary.managers;

import android.content.Context;

import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.common.managers.SimpleRefreshableDataManager;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.itinerary.SavedItinerary;
import fr.nornetor.core.itinerary.repositories.SavedItineraryRepository;
import fr.nornetor.core.itinerary.webservices.SavedItineraryClient;

import java.util.List;

/**
 * The user's saved itineraries, loaded from the server into their repository while a user is signed in.
 */
public class SimpleSavedItineraryManager extends SimpleRefreshableDataManager implements SavedItineraryManager {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    private AccountManager accountManager;
    private SavedItineraryClient savedItineraryClient;
    private SavedItineraryRepository savedItineraryRepository;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public SimpleSavedItineraryManager(Context context, AccountManager accountManager, SavedItineraryClient savedItineraryClient, SavedItineraryRepository savedItineraryRepository) {
        super(context, "saveditinerary");
        this.accountManager = accountManager;
        this.savedItineraryClient = savedItineraryClient;
        this.savedItineraryRepository = savedItineraryRepository;
    }

    // --- DATA ------------------------------------------------------------------------------------------------------------------------------------------------------- //

    /** The user's own data: only with a signed-in user */
    @Override
    public boolean isAvailable() {
        // isAvailable is tested first, so isUserConnected is only called once the account manager
        // is available.
        return accountManager.isAvailable() && accountManager.isUserConnected();
    }

    /** Shown wherever it is available */
    @Override
    public boolean isEnabled() {
        // Enabled follows availability, so signing out disables this data as well.
        return isAvailable();
    }

    @Override
    protected String getShowPreference() {
        // No show preference is named for this data.
        return null;
    }

    @Override
    protected boolean isEmpty() {
        // Emptiness is that of the local repository, whatever the server holds.
        return savedItineraryRepository.isEmpty();
    }

    @Override
    protected void loadFromServer(final NornetorCallback<Void> done) {
        // Failures are left to LoadStep, which is given done; only success is overridden here.
        savedItineraryClient.getSavedItineraries(new LoadStep<List<SavedItinerary>>(done) {
            @Override
            public void onSuccess(List<SavedItinerary> items) {
                // Stored before done is called, so anything reacting to the success already sees
                // the new list, which replaces every earlier entry.
                savedItineraryRepository.save(items);
                done.onSuccess(null);
            }
        });
    }
}
