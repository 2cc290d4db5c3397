/*
 * Keeps the signed-in user's favourite stations in a local repository, as a refreshable data set
 * run by SimpleRefreshableDataManager. It is offered only when the app has accounts and a user is
 * connected, and it is then always on, with no show setting. A refresh is one request whose list
 * replaces the stored favourites.
 */
package fr.nornetor.core.bikestations.managers;

import android.content.Context;

import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.common.managers.SimpleRefreshableDataManager;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.bikestations.UserBikeStation;
import fr.nornetor.core.bikestations.repositories.UserBikeStationRepository;
import fr.nornetor.core.bikestations.webservices.UserBikeStationClient;

import java.util.List;

/**
 * The user's favourite shared-bike stations, loaded from the server into their repository while a user is signed in.
 */
public class SimpleUserBikeStationManager extends SimpleRefreshableDataManager implements UserBikeStationManager {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    private AccountManager accountManager;
    private UserBikeStationClient userBikeStationClient;
    private UserBikeStationRepository userBikeStationRepository;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public SimpleUserBikeStationManager(Context context, AccountManager accountManager, UserBikeStationClient userBikeStationClient, UserBikeStationRepository userBikeStationRepository) {
        super(context, "userbikestation");
        this.accountManager = accountManager;
        this.userBikeStationClient = userBikeStationClient;
        this.userBikeStationRepository = userBikeStationRepository;
    }

    // --- DATA ------------------------------------------------------------------------------------------------------------------------------------------------------- //

    /** The user's own data: only with a signed-in user */
    @Override
    public boolean isAvailable() {
        // Both checks run on every call, so signing out makes this data set unavailable at once.
        return accountManager.isAvailable() && accountManager.isUserConnected();
    }

    /** Shown wherever it is available */
    @Override
    public boolean isEnabled() {
        // Overrides the base class so that no user setting can turn it off while it is available.
        return isAvailable();
    }

    @Override
    protected String getShowPreference() {
        return null;
    }

    @Override
    protected boolean isEmpty() {
        // True when nothing is stored, including after the server sent an empty list.
        return userBikeStationRepository.isEmpty();
    }

    @Override
    protected void loadFromServer(final NornetorCallback<Void> done) {
        userBikeStationClient.getUserBikeStations(new LoadStep<List<UserBikeStation>>(done) {
            @Override
            public void onSuccess(List<UserBikeStation> items) {
                // The whole list is replaced, so favourites removed on the server disappear
                // locally too. done is called only after the save.
                userBikeStationRepository.save(items);
                done.onSuccess(null);
            }
        });
    }
}
