package fr.nornetor.core.reports.managers;

/**
 * The reviews (votes and comments) of reports.
 */
public interface ReviewManager {
}
