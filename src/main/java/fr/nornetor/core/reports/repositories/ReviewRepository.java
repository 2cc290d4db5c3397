package fr.nornetor.core.reports.repositories;

/**
 * The reviews (votes and comments) of reports, kept for the review manager.
 */
public interface ReviewRepository {
}
