package fr.nornetor.core.geoagglos.managers;

import fr.nornetor.core.common.managers.RefreshableDataManager;

/**
 * The agglomerations the app covers.
 */
public interface GeoAggloManager extends RefreshableDataManager {
}
