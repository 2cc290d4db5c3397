/*
 * Shows user places as markers on a VTM map, using one marker layer plus an inherited detail
 * layer. init must run first, because it creates the layer and attaches it to the map view.
 * refresh uses the zoom level to choose between hiding the layer, re-showing the markers it
 * already has, and starting a reload from the repository. display fills the layer. hide detaches
 * the layer but keeps its markers, while clear empties the layer but leaves it attached.
 */
package fr.nornetor.views.map.vtm.renderers;

import android.content.Context;

import fr.nornetor.core.userplaces.UserPlace;
import fr.nornetor.core.userplaces.repositories.UserPlaceRepository;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.views.map.NornetorMapView;
import fr.nornetor.views.map.renderers.UserPlaceMapViewModelRenderer;
import fr.nornetor.views.map.tasks.RefreshUserPlaceOnMapAsyncTask;
import fr.nornetor.views.map.vtm.layers.UserPlaceMarkerItem;
import fr.nornetor.views.map.vtm.layers.UserPlaceMarkerLayer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.oscim.layers.marker.MarkerItem;
import org.oscim.map.Map;

/**
 * Renderer of UserPlaces onto the Vtm MapView
 *
 */
public class UserPlaceVtmMapViewRenderer extends BaseVtmMapViewModelRenderer implements UserPlaceMapViewModelRenderer {

    // --- FIELDS --------------------------------------------------------------------------------------------------- //

    @Inject
    protected UserPlaceRepository userPlaceRepository;


    // --- INIT ----------------------------------------------------------------------------------------------------- //

    @Override
    public void init(Context context, NornetorMapView mapView, Map map) {
        super.init(context, mapView, map);

        // The layer stays null until init has run. display has no null check, so it depends on
        // init having been called first.
        layer = new UserPlaceMarkerLayer(context, map);
        mapView.addLayer(layer);
    }


    // --- VIEW MODEL RENDERER -------------------------------------------------------------------------------------- //

    /** List of {@link UserPlace} to display on the map */
    protected UserPlaceMarkerLayer layer;

    @Override
    public void display(List<UserPlace> models) {
        Logs.debug(this, "UserPlaces : " + models.size());

        List<MarkerItem> markersToDisplay = new ArrayList<>();
        for (UserPlace userPlace : models) {
            // Places without a point are skipped. For example, five places with one null point
            // give four markers.
            if (userPlace.getPoint() != null) {
                markersToDisplay.add(new UserPlaceMarkerItem(context, userPlace));
            }
        }

        // Markers are appended to the ones the layer already holds. clear is what empties it.
        layer.addItems(markersToDisplay);
        mapView.invalidate();
    }

    /**
     * Show a {@link UserPlace} in details (displayed bigger)
     * @param model the {@link UserPlace} to show
     */
    @Override
    public void displayDetails(UserPlace model) {
        if (model != null) {
            // Only one place is shown in detail at a time, so the previous detail is removed
            // first. A null model leaves the current detail as it is.
            clearDetails();
            UserPlaceMarkerItem marker = new UserPlaceMarkerItem(context, model);
            layerDetails.addItem(marker);
        }
    }

    @Override
    public boolean isDisplaying() {
        // This is true only when init has built the layer and the layer holds at least one marker.
        return layer != null && layer.getItemList().size() > 0;
    }

    public void show() {
        if (layer != null && !mapView.containsLayer(layer)) {
            mapView.addLayer(layer);
        }
        mapView.invalidate();
    }

    @Override
    public void refresh() {
        // At zoom 3 the layer is detached. At zoom 4 or higher with markers loaded, the layer is
        // only re-attached. At zoom 4 or higher with an empty layer, a refresh task is started
        // with the repository.
        if (mapView.getCurrentZoomLevel() >= 4) {
            if (isDisplaying()) {
                show();
            } else {
                new RefreshUserPlaceOnMapAsyncTask(mapView, userPlaceRepository).execute();
            }
        } else {
            hide();
        }
    }

    @Override
    public void hide() {
        if (layer != null) {
            // Only the layer is detached and its markers stay, so a later refresh can re-attach
            // them without reloading.
            mapView.removeLayer(layer);
        }
        mapView.invalidate();
    }

    @Override
    public void clear() {
        if (layer != null) {
            // The layer stays attached but empty, so the next refresh at zoom 4 or higher finds
            // nothing and reloads.
            layer.removeAllItems();
        }
        mapView.invalidate();
    }

    @Override
    public void clearDetails() {
        super.clearDetails();
    }

    @Override
    public void setListener(NornetorMapView.Listener listener) {
        // Nothing to do
    }
}
