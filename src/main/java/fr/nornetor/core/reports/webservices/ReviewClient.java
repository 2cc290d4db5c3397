package fr.nornetor.core.reports.webservices;

import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.reports.Review;

import java.util.List;

/**
 * The reviews (votes and comments) of a report.
 */
public interface ReviewClient {

    void getReviews(String reportId, NornetorCallback<List<Review>> callback);

    void addReview(String reportId, Review review, NornetorCallback<Review> callback);
}
