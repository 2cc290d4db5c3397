package fr.nornetor.core.rides.managers;

import fr.nornetor.core.common.managers.RefreshableDataManager;

/**
 * Rides and their themes.
 */
public interface RideManager extends RefreshableDataManager {
}
