package fr.nornetor.core.reports.repositories;

import fr.nornetor.core.reports.Review;

import java.util.List;

/**
 * The reviews (votes and comments) of reports, as the server last gave them.
 */
public interface ReviewRepository {

    /** Every item, in stored order. */
    List<Review> all();

    /** Replaces every item. */
    void save(List<Review> items);

    boolean isEmpty();

    void clear();

    /** Adds the item, or replaces the stored one of the same id. */
    void add(Review item);

    /** Forgets the item of that id. */
    void remove(long id);

    /** The reviews of that report, in stored order. */
    List<Review> getByReport(long reportId);
}
