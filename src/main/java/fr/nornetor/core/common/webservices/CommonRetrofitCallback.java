/*
 * Adapts Retrofit's two-way callback to NornetorCallback. A response with a 2xx status passes its
 * body to onSuccess, while any other status and any transport error become a ClientFailure for
 * onFailure. Each instance wraps one caller callback.
 */
package fr.nornetor.core.common.webservices;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns a Retrofit answer into the app's callback: a 2xx answer gives its body, anything else a
 * ClientFailure.
 */
public class CommonRetrofitCallback<T> implements Callback<T> {

    // --- FIELDS ---------------------------------------------------------------------------------

    private Context context;

    private NornetorCallback<T> callback;

    // --- CONSTRUCTORS ---------------------------------------------------------------------------

    public CommonRetrofitCallback(Context context, NornetorCallback<T> callback) {
        this.context = context;
        this.callback = callback;
    }

    // --- METHODS --------------------------------------------------------------------------------

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            // A 2xx answer with no content reaches onSuccess with a null body.
            callback.onSuccess(response.body());
        } else {
            callback.onFailure(ClientFailure.fromRetrofitResponse(call, response));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        callback.onFailure(ClientFailure.fromThrowable(call, throwable));
    }
}
