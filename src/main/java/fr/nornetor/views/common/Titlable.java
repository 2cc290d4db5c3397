package fr.nornetor.views.common;

/**
 * A screen that gives the title shown in the action bar.
 */
public interface Titlable {
    String getTitle();
}
