package fr.nornetor.views.map;

/**
 * What the main map shows in its sliding panel: nothing, one selected item (address, POI, ride, ride
 * set, shared-bike station, parking, report), the itineraries found, the navigation or the live
 * tracker. Each mode tells how the panel stands when it comes on top.
 */
public enum SlidingMode {

    NONE(PanelPosition.HIDDEN, 0f),
    ADDRESS(PanelPosition.COLLAPSED, 0.5f),
    POI(PanelPosition.COLLAPSED, 0.5f),
    RIDE(PanelPosition.COLLAPSED, 0.5f),
    RIDE_SET(PanelPosition.COLLAPSED, 0.5f),
    BIKE_STATION(PanelPosition.COLLAPSED, 0.5f),
    PARKING(PanelPosition.COLLAPSED, 0.5f),
    REPORT(PanelPosition.COLLAPSED, 0.5f),
    ITINERARY(PanelPosition.ANCHORED, 0.4f),
    NAVIGATION(PanelPosition.COLLAPSED, 0.5f),
    LIVE_TRACKER(PanelPosition.HIDDEN, 0f);

    // --- FIELDS --------------------------------------------------------------------------------------------------- //

    /** Where the panel stands when the mode comes on top */
    public enum PanelPosition {
        HIDDEN,
        COLLAPSED,
        ANCHORED
    }

    public final PanelPosition panelPosition;

    /** Anchor of the panel (share of its travel) while the mode is on top */
    public final float anchor;

    SlidingMode(PanelPosition panelPosition, float anchor) {
        this.panelPosition = panelPosition;
        this.anchor = anchor;
    }
}
