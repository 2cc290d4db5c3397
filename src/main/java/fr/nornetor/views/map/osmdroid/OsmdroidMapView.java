package fr.nornetor.views.map.osmdroid;

import android.content.Context;
import android.util.AttributeSet;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * osmdroid map view that keeps track of the popups (info windows) open on it, so that opening one
 * closes the others.
 */
public class OsmdroidMapView extends MapView {

    // --- FIELDS --------------------------------------------------------------------------------------------------- //

    /** Popups open on this map */
    protected final List<InfoWindow> popups = new ArrayList<>();

    public OsmdroidMapView(Context context) {
        super(context);
    }

    public OsmdroidMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // --- POPUPS --------------------------------------------------------------------------------------------------- //

    public void addPopup(InfoWindow popup) {
        if (!popups.contains(popup)) {
            popups.add(popup);
        }
    }

    public void removePopup(InfoWindow popup) {
        popups.remove(popup);
    }

    /** Closes every open popup (each one removes itself on close). */
    public void closeAllPopups() {
        for (InfoWindow popup : new ArrayList<>(popups)) {
            popup.close();
        }
        popups.clear();
    }

    // --- SCROLL --------------------------------------------------------------------------------------------------- //

    /**
     * Limits scrolling to the box; null lifts the limit.
     */
    public void setScrollableAreaLimit(BoundingBox boundingBox) {
        setScrollableAreaLimitDouble(boundingBox);
    }
}
