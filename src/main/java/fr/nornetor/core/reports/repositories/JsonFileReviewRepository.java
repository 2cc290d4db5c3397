package fr.nornetor.core.reports.repositories;

import android.content.Context;

import fr.nornetor.core.common.repositories.JsonFileIdRepository;
import fr.nornetor.core.reports.Review;

import java.util.ArrayList;
import java.util.List;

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

    @Override
    public synchronized List<Review> getByReport(long reportId) {
        List<Review> found = new ArrayList<>();
        for (Review review : items()) {
            if (review.reportId == reportId) {
                found.add(review);
            }
        }
        return found;
    }
}
