package fr.nornetor.core.parkings.managers;

import fr.nornetor.core.common.managers.RefreshableDataManager;

/**
 * Bike parkings.
 */
public interface BikeParkingManager extends RefreshableDataManager {
}
