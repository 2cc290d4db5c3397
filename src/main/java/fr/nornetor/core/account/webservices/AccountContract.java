/*
 * Declares the Retrofit calls for the account service. Three POSTs send credentials or a Facebook
 * access token and get back a SessionPayload, and logout sends no body and returns the raw
 * response. The nested classes are the request and response bodies, turned to and from JSON.
 */
package fr.nornetor.core.account.webservices;

import fr.nornetor.core.user.User;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Paths are relative to the Retrofit base URL. The login and registration answers carry the
 * session token and the user.
 */
public interface AccountContract {

    @POST("api/v2/login")
    Call<SessionPayload> login(@Body CredentialsPayload credentials);

    @POST("api/v2/login/facebook")
    Call<SessionPayload> loginWithFacebook(@Body FacebookTokenPayload token);

    @POST("api/v2/logout")
    Call<ResponseBody> logout();

    @POST("api/v2/users")
    Call<SessionPayload> register(@Body CredentialsPayload credentials);

    class CredentialsPayload {
        public String email;
        public String password;

        public CredentialsPayload(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    class FacebookTokenPayload {
        public String access_token;

        public FacebookTokenPayload(String accessToken) {
            this.access_token = accessToken;
        }
    }

    class SessionPayload {
        /**
         * The bare token; the login client adds the "Token " prefix before storing it.
         */
        public String token;
        public User user;
    }
}
