/*
 * Retrofit implementation of UserPlaceClient. Each method enqueues one asynchronous call on the
 * UserPlaceContract proxy. It wraps the caller's callback in CommonRetrofitCallback with the
 * context, which passes on the parsed answer or failure. Nothing is cached or stored here, so
 * keeping the repository in step with the answers is left to the callers.
 */
package fr.nornetor.core.userplaces.webservices;

import android.content.Context;

import fr.nornetor.core.common.webservices.CommonRetrofitCallback;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.userplaces.UserPlace;
import fr.nornetor.core.utils.Logs;

import java.util.List;

import retrofit2.Retrofit;

public class UserPlaceClientRetrofit implements UserPlaceClient {

    // --- FIELDS ---------------------------------------------------------------------------------

    private Context context;
    private UserPlaceContract client;

    // --- CONSTRUCTORS ---------------------------------------------------------------------------

    public UserPlaceClientRetrofit(Context context, Retrofit restAdapter) {
        this.context = context;
        this.client = restAdapter.create(UserPlaceContract.class);
    }

    // --- METHODS --------------------------------------------------------------------------------

    @Override
    public void getUserPlaces(NornetorCallback<List<UserPlace>> callback) {
        Logs.method(this);
        client.getUserPlaces().enqueue(new CommonRetrofitCallback<>(context, callback));
    }

    @Override
    public void addUserPlace(UserPlace userPlace, NornetorCallback<UserPlace> callback) {
        Logs.debug(this, "userPlace: " + userPlace);
        // No id goes in the path; the answer carries the place as the server stored it.
        client.addUserPlace(userPlace).enqueue(new CommonRetrofitCallback<>(context, callback));
    }

    @Override
    public void updateUserPlace(UserPlace userPlace, NornetorCallback<UserPlace> callback) {
        Logs.debug(this, "userPlace: " + userPlace);
        // The id is sent as path text and the whole place as the body. A place still at id 0
        // addresses user_places/0.
        client.updateUserPlace(String.valueOf(userPlace.id), userPlace).enqueue(new CommonRetrofitCallback<>(context, callback));
    }

    @Override
    public void removeUserPlace(UserPlace userPlace, NornetorCallback<UserPlace> callback) {
        Logs.debug(this, "userPlace: " + userPlace);
        // Only the id is sent; the rest of the place is not used.
        client.removeUserPlace(String.valueOf(userPlace.id)).enqueue(new CommonRetrofitCallback<>(context, callback));
    }
}
