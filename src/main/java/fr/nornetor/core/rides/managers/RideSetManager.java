package fr.nornetor.core.rides.managers;

import fr.nornetor.core.common.managers.RefreshableDataManager;

/**
 * Ride sets (rides grouped).
 */
public interface RideSetManager extends RefreshableDataManager {
}
