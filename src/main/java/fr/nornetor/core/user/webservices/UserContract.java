package fr.nornetor.core.user.webservices;

import fr.nornetor.core.user.User;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Paths are relative to the Retrofit base URL. Each call needs the user's own token: another
 * user's id answers FORBIDDEN, an unknown one NOT_FOUND, a missing or stale token UNAUTHORIZED.
 */
public interface UserContract {

    @GET("api/v2/users/{id}")
    Call<User> getUser(@Path("id") String id);

    @PUT("api/v2/users/{id}")
    Call<User> updateUser(@Path("id") String id, @Body User user);

    @DELETE("api/v2/users/{id}")
    Call<ResponseBody> removeUser(@Path("id") String id);
}
