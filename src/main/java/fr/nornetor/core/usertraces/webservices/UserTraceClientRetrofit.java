/*
 * Sends one trace synchronously with Retrofit's execute and turns the outcome into a boolean. A
 * 2xx answer gives true. Any other status, or an I/O error that is also passed to
 * ExceptionsHandler, gives false.
 */
package fr.nornetor.core.usertraces.webservices;

import fr.nornetor.core.usertraces.UserTrace;
import fr.nornetor.core.utils.ExceptionsHandler;
import fr.nornetor.core.utils.Logs;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;

public class UserTraceClientRetrofit implements UserTraceClient {

    // --- FIELDS ---------------------------------------------------------------------------------

    private UserTraceContract client;

    // --- CONSTRUCTORS ---------------------------------------------------------------------------

    public UserTraceClientRetrofit(Retrofit restAdapter) {
        this.client = restAdapter.create(UserTraceContract.class);
    }

    // --- METHODS --------------------------------------------------------------------------------

    @Override
    public boolean send(UserTrace userTrace) {
        Logs.method(this);
        try {
            // execute blocks the calling thread until the answer arrives; the response body is not
            // read.
            Response<ResponseBody> response = client.sendUserTrace(userTrace).execute();
            // isSuccessful covers codes 200 to 299, so a refusal comes back as false without an
            // exception.
            return response.isSuccessful();
        } catch (IOException e) {
            ExceptionsHandler.handle(e);
            return false;
        }
    }
}
