/*
 * Keeps reviews in the JSON-file store named "reviews"; the base class gets each review's key from
 * idOf, which returns the review's id field.
 */
package fr.nornetor.core.reports.repositories;

import android.content.Context;

import fr.nornetor.core.common.repositories.JsonFileIdRepository;
import fr.nornetor.core.reports.Review;

/**
 * Review items as JSON in the app's files.
 */
public class JsonFileReviewRepository extends JsonFileIdRepository<Review> implements ReviewRepository {

    public JsonFileReviewRepository(Context context) {
        super(context, "reviews", Review.class);
    }

    @Override
    protected long idOf(Review item) {
        return item.id;
    }
}
