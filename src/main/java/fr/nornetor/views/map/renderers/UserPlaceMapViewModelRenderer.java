package fr.nornetor.views.map.renderers;

import fr.nornetor.core.userplaces.UserPlace;

/**
 * Renderer of the user's places (home, work, favourites).
 */
public interface UserPlaceMapViewModelRenderer extends MapViewModelRenderer<UserPlace> {
}
