package fr.nornetor.core.userplaces.managers;

import fr.nornetor.core.common.managers.RefreshableDataManager;

/**
 * The signed-in user's places (home, work, favourites).
 */
public interface UserPlaceManager extends RefreshableDataManager {
}
