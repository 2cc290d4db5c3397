/*
 * Fills in the hooks of SimpleRefreshableDataManager for the user's places: whether the data
 * applies, its preference key, whether the repository is empty, and how to load it. Loading asks
 * UserPlaceClient for the full list. It replaces the repository content with that list before
 * reporting success to the given callback.
 */
package fr.nornetor.core.userplaces.managers;

import android.content.Context;

import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.common.managers.SimpleRefreshableDataManager;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.userplaces.UserPlace;
import fr.nornetor.core.userplaces.repositories.UserPlaceRepository;
import fr.nornetor.core.userplaces.webservices.UserPlaceClient;

import java.util.List;

/**
 * The user's places (home, work, favourites), loaded from the server into their repository while a user is signed in.
 */
public class SimpleUserPlaceManager extends SimpleRefreshableDataManager implements UserPlaceManager {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    private AccountManager accountManager;
    private UserPlaceClient userPlaceClient;
    private UserPlaceRepository userPlaceRepository;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public SimpleUserPlaceManager(Context context, AccountManager accountManager, UserPlaceClient userPlaceClient, UserPlaceRepository userPlaceRepository) {
        // The context and the "userplace" name go to the base class.
        super(context, "userplace");
        this.accountManager = accountManager;
        this.userPlaceClient = userPlaceClient;
        this.userPlaceRepository = userPlaceRepository;
    }

    // --- DATA ------------------------------------------------------------------------------------------------------------------------------------------------------- //

    /** The user's own data: only with a signed-in user */
    @Override
    public boolean isAvailable() {
        // False while no user is signed in, so a signed-out session has no places to load. The
        // account manager's own availability is checked before its connected user.
        return accountManager.isAvailable() && accountManager.isUserConnected();
    }

    @Override
    protected String getShowPreference() {
        return "show_user_places";
    }

    @Override
    protected boolean isEmpty() {
        // Emptiness comes from the repository, so a server answer with no places also leaves this
        // true.
        return userPlaceRepository.isEmpty();
    }

    @Override
    protected void loadFromServer(final NornetorCallback<Void> done) {
        // Only onSuccess is overridden here; the other outcomes are left to LoadStep, which is
        // given done.
        userPlaceClient.getUserPlaces(new LoadStep<List<UserPlace>>(done) {
            @Override
            public void onSuccess(List<UserPlace> items) {
                // save replaces every stored item, so places gone from the server disappear
                // locally too. done is called only once the save has returned.
                userPlaceRepository.save(items);
                done.onSuccess(null);
            }
        });
    }
}
