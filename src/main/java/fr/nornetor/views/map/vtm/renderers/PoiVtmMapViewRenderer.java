/*
 * Filters the points of interest inside the requested bounds down to those in at least one main
 * category the user has switched on, and gives each kept POI one marker with the icon of its first
 * shown category. load rebuilds the category-to-icon map that getMarker reads afterwards. Markers
 * built before any load, or for a POI outside the shown categories, fall back to the generic POI
 * icon.
 */
package fr.nornetor.views.map.vtm.renderers;

import fr.nornetor.Prefs;
import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.pois.Poi;
import fr.nornetor.core.pois.PoiCategory;
import fr.nornetor.core.pois.managers.PoiManager;
import fr.nornetor.core.pois.repositories.PoiCategoryRepository;
import fr.nornetor.core.pois.repositories.PoiRepository;
import fr.nornetor.core.utils.PoiCategoryCodes;
import fr.nornetor.views.map.events.OnPoiSelectedEvent;
import fr.nornetor.views.map.renderers.PoiMapViewModelRenderer;
import fr.nornetor.views.map.vtm.layers.SimpleMarkerItem;
import fr.nornetor.views.map.vtm.layers.SortableLayer;
import fr.geoveloparis.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.oscim.layers.marker.MarkerItem;

/**
 * Points of interest of the visible area, from zoom 15, of the main categories the user shows (the
 * "show_" + code toggles of the layers dialog); a tap selects the POI.
 */
public class PoiVtmMapViewRenderer extends MarkersVtmMapViewRenderer<Poi> implements PoiMapViewModelRenderer {

    @Inject
    protected PoiRepository poiRepository;
    @Inject
    protected PoiCategoryRepository poiCategoryRepository;
    @Inject
    protected PoiManager poiManager;

    /** Icon of each main category shown, by category id */
    protected final Map<Long, Integer> shownCategoryIcons = new HashMap<>();

    @Override
    protected int getPriority() {
        return SortableLayer.LayerPriority.MARKERS.getPriority();
    }

    @Override
    protected boolean isEnabled() {
        // Both conditions must hold, or the base refresh hides the layer instead of loading.
        return poiManager.isAvailable() && poiManager.isReady();
    }

    @Override
    protected int getMinZoomLevel() {
        return 15;
    }

    @Override
    protected List<Poi> load(Bounds bounds) {
        List<Poi> shown = new ArrayList<>();
        // Cleared first so that a category switched off since the last load loses its icon and its
        // POIs.
        shownCategoryIcons.clear();
        for (PoiCategory category : poiCategoryRepository.getNonEmptyMainCategories()) {
            if (Prefs.getBoolean(context, "show_" + category.code)) {
                shownCategoryIcons.put(category.id, PoiCategoryCodes.Code.fromString(category.code).getRepresentation().getIcon());
            }
        }
        for (Poi poi : poiRepository.inBounds(bounds)) {
            if (poi.categories != null) {
                for (Long categoryId : poi.categories) {
                    // The break keeps a POI with several shown categories from being added once
                    // per match; a POI with null categories is never shown.
                    if (shownCategoryIcons.containsKey(categoryId)) {
                        shown.add(poi);
                        break;
                    }
                }
            }
        }
        return shown;
    }

    @Override
    protected MarkerItem getMarker(Poi poi, boolean details) {
        int icon = R.drawable.ic_marker_poi;
        if (poi.categories != null) {
            for (Long categoryId : poi.categories) {
                // The first shown category in the POI's own order wins: categories [12, 40] with
                // only 40 shown give the icon of 40, and none shown keeps ic_marker_poi.
                if (shownCategoryIcons.containsKey(categoryId)) {
                    icon = shownCategoryIcons.get(categoryId);
                    break;
                }
            }
        }
        // The POI is the marker's uid, which the base tap listener casts back and hands to
        // onModelSelected.
        return new SimpleMarkerItem(context, icon, poi.getPoint(), poi);
    }

    @Override
    protected void onModelSelected(Poi poi) {
        bus.post(new OnPoiSelectedEvent(poi));
    }
}
