/*
 * Declares the Retrofit call that uploads one recorded user trace.
 */
package fr.nornetor.core.usertraces.webservices;

import fr.nornetor.core.usertraces.UserTrace;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UserTraceContract {

    /**
     * The path is relative to the Retrofit base URL, and the answer body is left unparsed.
     */
    @POST("api/v2/user_traces")
    Call<ResponseBody> sendUserTrace(@Body UserTrace userTrace);
}
