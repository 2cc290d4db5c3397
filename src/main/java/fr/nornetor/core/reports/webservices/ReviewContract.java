package fr.nornetor.core.reports.webservices;

import fr.nornetor.core.reports.Review;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Paths are relative to the Retrofit base URL. Adding a review needs a signed-in user.
 */
public interface ReviewContract {

    @GET("api/v2/reports/{reportId}/reviews")
    Call<List<Review>> getReviews(@Path("reportId") String reportId);

    @POST("api/v2/reports/{reportId}/reviews")
    Call<Review> addReview(@Path("reportId") String reportId, @Body Review review);
}
