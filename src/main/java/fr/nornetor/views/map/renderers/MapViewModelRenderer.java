package fr.nornetor.views.map.renderers;

import fr.nornetor.views.map.NornetorMapView;

import java.util.List;

/**
 * Draws one kind of the app's models on a {@link NornetorMapView}: the models of the visible area on a
 * layer, and one model "in details" (selected, drawn bigger) on a layer of its own.
 */
public interface MapViewModelRenderer<T> {

    /** Adds the models to the layer. */
    void display(List<T> models);

    /** Shows one model as selected, replacing the one shown so. */
    void displayDetails(T model);

    /** Whether the layer holds models. */
    boolean isDisplaying();

    /** Loads and draws what the current map area and zoom call for (or hides the layer). */
    void refresh();

    /** Takes the layer off the map, keeping its models. */
    void hide();

    /** Empties the layer. */
    void clear();

    /** Removes the model shown as selected. */
    void clearDetails();

    /** Who is told when a model of the layer is tapped. */
    void setListener(NornetorMapView.Listener listener);
}
