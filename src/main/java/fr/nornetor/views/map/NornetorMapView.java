/*
 * Declares the operations a map implementation offers to the views: lifecycle, camera and zoom
 * control, layers of type T, markers, user-location following, display toggles, per-data renderers
 * and cyclability display. Map events reach callers through the nested Listener given to
 * setMapListener.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.view.View;

import fr.nornetor.core.cyclability.CyclabilityIntersection;
import fr.nornetor.core.cyclability.CyclabilityStreet;
import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.map.MapMode;
import fr.nornetor.core.parkings.BikeParking;
import fr.nornetor.views.map.events.OnScrollEvent;
import fr.nornetor.views.map.renderers.BikeStationMapViewModelRenderer;
import fr.nornetor.views.map.renderers.GeoAggloMapViewModelRenderer;
import fr.nornetor.views.map.renderers.ItineraryMapViewRenderer;
import fr.nornetor.views.map.renderers.MapViewModelRenderer;
import fr.nornetor.views.map.renderers.PoiMapViewModelRenderer;
import fr.nornetor.views.map.renderers.ReportMapViewModelRenderer;
import fr.nornetor.views.map.renderers.RideMapViewModelRenderer;
import fr.nornetor.views.map.renderers.RideSetMapViewModelRenderer;
import fr.nornetor.views.map.renderers.UserPlaceMapViewModelRenderer;

/**
 * T is the overlay type accepted by addLayer, removeLayer and containsLayer, so each
 * implementation fixes its own layer class.
 */
public interface NornetorMapView<T> {
    void setUpMap();

    // Lifecycle methods
    void setContext(Context context);
    void onResume();
    void onPause();
    void onDestroy();

    void invalidate();

    void addOnTouchListener(View.OnTouchListener onTouchListener);

    // Listener
    void setMapListener(Listener listener);
    
    // View
    View getView();

    int getCurrentZoomLevel();

    public GeoPoint getCurrentCenter();

    // Map modes
    void setMapMode(MapMode mapMode);

    // Zoom methods
    void zoom();

    void navigateToCurrentLocation();

    /**
     * Bearing is set here as an int but reported to the Listener as a float.
     */
    void setBearing(int bearing);

    void zoom(int level);
    
    // Layers
    void addLayer(T itemizedOverlay);
    void removeLayer(T itemizedOverlay);
    boolean containsLayer(T itemizedOverlay);

    // Markers methods
    void displayMarkers(GeoAddress... geoAddresses);
    void displayMarkers(int drawableId, GeoAddress... geoAddresses);

    void zoomToGeoAddress(GeoAddress geoAddress);

    void zoomToGeoPoint(GeoPoint geoPoint);

    void navigateToGeoAddress(GeoAddress geoAddress);

    void navigateToGeoPoint(GeoPoint geoPoint);

    void showUserLocation();

    /**
     * MapCenterToPositionView reads this to choose its button tint and switches it through the two
     * methods below.
     */
    boolean isFollowingUserLocation();

    void enableFollowUserLocation();

    void disableFollowUserLocation();

    void clearMarkers();

    void setShowFacilities(boolean showFacilities);

    void setShowBuildings(boolean showBuildings);

    void setShowCyclability(boolean showCyclability);

    /**
     * Each of these getters returns the renderer dedicated to one kind of map data.
     */
    RideMapViewModelRenderer getRideManager();

    RideSetMapViewModelRenderer getRideSetManager();

    MapViewModelRenderer<BikeParking> getBikeParkingManager();

    BikeStationMapViewModelRenderer getBikeStationManager();

    GeoAggloMapViewModelRenderer getGeoAggloManager();

    PoiMapViewModelRenderer getPoiManager();

    ReportMapViewModelRenderer getReportManager();

    UserPlaceMapViewModelRenderer getUserPlaceManager();

    ItineraryMapViewRenderer getItineraryManager();

    void displayCyclabilityIntersection(CyclabilityIntersection intersection);

    void displayCyclabilityStreet(CyclabilityStreet cyclabilityStreet);

    Bounds getCurrentBounds();

    void zoomToArea(Bounds bounds);

    /**
     * Map listener interface
     */
    interface Listener{
        /**
         * OnScrollEvent carries isUserScroll, which MapCenterToPositionView uses to stop following
         * only on user scrolls.
         */
        void onScroll(OnScrollEvent e);

        void onZoom();

        /**
         * Single tap and long press report the touched position as a GeoPoint.
         */
        void onSingleTap(GeoPoint geoPoint);

        void onLongPress(GeoPoint geoPoint);

        /**
         * Selections report only the id of the report or bike station.
         */
        void onReportSelected(String reportId);

        void onBikeStationSelected(String bikeStationId);

        void onBearingChanged(float bearing);
    }
}
