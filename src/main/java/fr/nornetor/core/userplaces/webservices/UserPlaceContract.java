/*
 * Retrofit interface for the user places resource: list and create on the collection path, update
 * and delete on the id path.
 */
package fr.nornetor.core.userplaces.webservices;

import fr.nornetor.core.userplaces.UserPlace;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Paths are relative to the Retrofit base URL. Every call acts on the token's user.
 */
public interface UserPlaceContract {

    /**
     * No user id in the path, unlike the user calls.
     */
    @GET("api/v2/user_places")
    Call<List<UserPlace>> getUserPlaces();

    @POST("api/v2/user_places")
    Call<UserPlace> addUserPlace(@Body UserPlace userPlace);

    @PUT("api/v2/user_places/{id}")
    Call<UserPlace> updateUserPlace(@Path("id") String id, @Body UserPlace userPlace);

    /**
     * The delete answer is parsed as a UserPlace, like the other single-place calls.
     */
    @DELETE("api/v2/user_places/{id}")
    Call<UserPlace> removeUserPlace(@Path("id") String id);
}
