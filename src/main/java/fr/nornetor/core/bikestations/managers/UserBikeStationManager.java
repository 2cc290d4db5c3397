package fr.nornetor.core.bikestations.managers;

import fr.nornetor.core.common.managers.RefreshableDataManager;

/**
 * The signed-in user's favourite shared-bike stations.
 */
public interface UserBikeStationManager extends RefreshableDataManager {
}
