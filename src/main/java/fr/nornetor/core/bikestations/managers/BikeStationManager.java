package fr.nornetor.core.bikestations.managers;

import fr.nornetor.core.common.managers.RefreshableDataManager;

/**
 * Shared-bike stations (their availabilities are loaded apart, nearby).
 */
public interface BikeStationManager extends RefreshableDataManager {
}
