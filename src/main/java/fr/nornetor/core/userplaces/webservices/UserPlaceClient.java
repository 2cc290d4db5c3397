package fr.nornetor.core.userplaces.webservices;

import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.userplaces.UserPlace;

import java.util.List;

/**
 * The signed-in user's places (home, work, favourites). Each answer carries the place as stored.
 */
public interface UserPlaceClient {

    void getUserPlaces(NornetorCallback<List<UserPlace>> callback);

    void addUserPlace(UserPlace userPlace, NornetorCallback<UserPlace> callback);

    void updateUserPlace(UserPlace userPlace, NornetorCallback<UserPlace> callback);

    void removeUserPlace(UserPlace userPlace, NornetorCallback<UserPlace> callback);
}
