package fr.nornetor.views.common;

/**
 * A screen that shows an icon (a drawable id) in the action bar in place of a title.
 */
public interface Iconable {
    int getIcon();
}
