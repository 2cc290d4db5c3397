package fr.nornetor.core.bikestations.webservices;

import fr.nornetor.core.bikestations.UserBikeStation;
import fr.nornetor.core.common.webservices.NornetorCallback;

import java.util.List;

/**
 * The signed-in user's favourite stations. Adding a favourite twice answers CONFLICT.
 */
public interface UserBikeStationClient {

    void getUserBikeStations(NornetorCallback<List<UserBikeStation>> callback);

    void addUserBikeStation(long bikeStationId, NornetorCallback<UserBikeStation> callback);

    void removeUserBikeStation(long bikeStationId, NornetorCallback<UserBikeStation> callback);
}
