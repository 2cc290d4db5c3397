package fr.nornetor.views.reports.events;

import fr.nornetor.core.reports.Review;

/**
 * Posted when a review of a report has been sent.
 */
public class AddReviewSuccessEvent {

    public final Review review;

    public AddReviewSuccessEvent(Review review) {
        this.review = review;
    }
}
