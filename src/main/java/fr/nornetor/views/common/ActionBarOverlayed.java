package fr.nornetor.views.common;

/**
 * A screen drawn under the action bar, which overlays it.
 */
public interface ActionBarOverlayed {
}
