/*
 * Sends the ReviewContract requests through Retrofit. Each method logs the report id, builds the
 * call and enqueues it, so it returns at once. The answer or failure reaches the caller's callback
 * later through CommonRetrofitCallback, which also receives the context.
 */
package fr.nornetor.core.reports.webservices;

import android.content.Context;

import fr.nornetor.core.common.webservices.CommonRetrofitCallback;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.reports.Review;
import fr.nornetor.core.utils.Logs;

import java.util.List;

import retrofit2.Retrofit;

public class ReviewClientRetrofit implements ReviewClient {

    // --- FIELDS ---------------------------------------------------------------------------------

    private Context context;
    private ReviewContract client;

    // --- CONSTRUCTORS ---------------------------------------------------------------------------

    public ReviewClientRetrofit(Context context, Retrofit restAdapter) {
        this.context = context;
        // Retrofit builds the ReviewContract implementation from its annotations, bound to the
        // base URL of the adapter passed in.
        this.client = restAdapter.create(ReviewContract.class);
    }

    // --- METHODS --------------------------------------------------------------------------------

    @Override
    public void getReviews(String reportId, NornetorCallback<List<Review>> callback) {
        Logs.debug(this, "report: " + reportId);
        client.getReviews(reportId).enqueue(new CommonRetrofitCallback<>(context, callback));
    }

    @Override
    public void addReview(String reportId, Review review, NornetorCallback<Review> callback) {
        Logs.debug(this, "report: " + reportId);
        // The review goes out as the request body, and the server's answer is handed on as a
        // Review.
        client.addReview(reportId, review).enqueue(new CommonRetrofitCallback<>(context, callback));
    }
}
