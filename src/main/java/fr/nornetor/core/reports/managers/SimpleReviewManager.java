/*
 * Keeps together the Android context, the client that reaches the review web service and the
 * repository that stores reviews on the device; the constructor stores the three references it is
 * given, with no null checks.
 */
package fr.nornetor.core.reports.managers;

import android.content.Context;

import fr.nornetor.core.reports.repositories.ReviewRepository;
import fr.nornetor.core.reports.webservices.ReviewClient;

/**
 * The reviews of reports, with the client that sends them and the repository that keeps them.
 */
public class SimpleReviewManager implements ReviewManager {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    private Context context;
    /**
     * Remote side: fetches the reviews of a report id and posts new ones.
     */
    private ReviewClient reviewClient;
    private ReviewRepository reviewRepository;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public SimpleReviewManager(Context context, ReviewClient reviewClient, ReviewRepository reviewRepository) {
        this.context = context;
        this.reviewClient = reviewClient;
        this.reviewRepository = reviewRepository;
    }
}
