/*
 * Shows user places as markers in the markers group and turns a single tap on one into an
 * OnUserPlaceSelectedEvent posted on the app bus. Each marker carries its UserPlace as uid, which
 * is how the tap handler gets the place back; long presses are never handled here.
 */
package fr.nornetor.views.map.vtm.layers;

import android.content.Context;

import fr.nornetor.core.userplaces.UserPlace;
import fr.nornetor.injects.DependencyInjector;
import fr.nornetor.injects.bus.AppBus;
import fr.nornetor.views.map.events.OnUserPlaceSelectedEvent;

import javax.inject.Inject;

import org.oscim.layers.marker.MarkerInterface;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.map.Map;

/**
 * The layer of the user's places; a tap on one selects it (OnUserPlaceSelectedEvent).
 */
public class UserPlaceMarkerLayer extends SimpleItemizedMarkerLayer {

    @Inject
    protected AppBus bus;

    public UserPlaceMarkerLayer(Context context, Map map) {
        super(context, map, LayerPriority.MARKERS.getPriority());
        // Injection fills the bus field that the tap handler posts to, so it must happen before
        // the layer takes any tap.
        DependencyInjector.inject(context, this);
        setOnItemGestureListener(new OnItemGestureListener<MarkerInterface>() {
            @Override
            public boolean onItemSingleTapUp(int index, MarkerInterface item) {
                // The item is cast to MarkerItem to read its uid; when that uid is not a
                // UserPlace, the tap is returned as unhandled.
                Object userPlace = ((MarkerItem) item).getUid();
                if (userPlace instanceof UserPlace) {
                    bus.post(new OnUserPlaceSelectedEvent((UserPlace) userPlace));
                    return true;
                }
                return false;
            }

            @Override
            public boolean onItemLongPress(int index, MarkerInterface item) {
                return false;
            }
        });
    }
}
