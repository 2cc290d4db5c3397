package fr.nornetor.core.pois.managers;

import fr.nornetor.core.common.managers.RefreshableDataManager;

/**
 * Points of interest, their categories and labels.
 */
public interface PoiManager extends RefreshableDataManager {
}
