package fr.nornetor.views.map;

import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.bus.AppBus;
import fr.nornetor.views.map.events.OnAddressSelectedEvent;
import fr.nornetor.views.map.events.OnBackToLiveTrackerEvent;
import fr.nornetor.views.map.events.OnBackToNavigationEvent;
import fr.nornetor.views.map.events.OnBikeStationSelectedEvent;
import fr.nornetor.views.map.events.OnParkingSelectedEvent;
import fr.nornetor.views.map.events.OnPoiSelectedEvent;
import fr.nornetor.views.map.events.OnReportSelectedEvent;
import fr.nornetor.views.map.events.OnRideSelectedEvent;
import fr.nornetor.views.map.events.OnRideSetSelectedEvent;
import fr.nornetor.views.map.events.ShowItinerariesEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The stack of modes of the main map. Its top decides what the map screen shows; an empty stack is the
 * NONE mode. A selection pushes an entry (one of the same mode on top is replaced by it); going back pops
 * it, and {@link #popWithEvent()} shows again the entry beneath by posting the event that selects it,
 * whose handler pushes it back.
 */
public class SlidingModeStack {

    // --- FIELDS --------------------------------------------------------------------------------------------------- //

    protected final AppBus bus;

    /** The entries, the top last */
    protected final List<SlidingModeStackItem> items = new ArrayList<>();

    public SlidingModeStack(AppBus bus) {
        this.bus = bus;
    }

    // --- STACK ---------------------------------------------------------------------------------------------------- //

    /**
     * Puts the item on top. An entry of the same mode already on top is replaced, so a new selection of
     * the same kind takes the place of the one shown. A NONE item empties the stack.
     */
    public void push(SlidingModeStackItem item) {
        if (item == null) {
            return;
        }
        if (item.mode == SlidingMode.NONE) {
            setAsNone();
            return;
        }
        if (!items.isEmpty() && current().mode == item.mode) {
            items.remove(items.size() - 1);
        }
        items.add(item);
        Logs.debug(this, "push " + item.mode + " : " + items);
    }

    /**
     * Removes the top entry and returns it (null when the stack is empty).
     */
    public SlidingModeStackItem pop() {
        if (items.isEmpty()) {
            return null;
        }
        SlidingModeStackItem item = items.remove(items.size() - 1);
        Logs.debug(this, "pop " + item.mode + " : " + items);
        return item;
    }

    /**
     * Removes the top entry, then takes off the entry beneath and posts the event that selects it again
     * (its handler pushes it back and redraws the screen).
     *
     * @return false when no entry was left beneath (the caller then shows the NONE mode)
     */
    public boolean popWithEvent() {
        pop();
        SlidingModeStackItem previous = pop();
        if (previous == null) {
            return false;
        }
        Object event = eventToShow(previous);
        if (event == null) {
            // Nothing shows it again: it stays as it was
            items.add(previous);
            return false;
        }
        bus.post(event);
        return true;
    }

    /**
     * The event whose handler shows the item again.
     */
    protected Object eventToShow(SlidingModeStackItem item) {
        switch (item.mode) {
            case ADDRESS:
                return new OnAddressSelectedEvent(item.geoAddress);
            case POI:
                return new OnPoiSelectedEvent(item.poi);
            case RIDE:
                return new OnRideSelectedEvent(item.ride);
            case RIDE_SET:
                return new OnRideSetSelectedEvent(item.rideSet);
            case BIKE_STATION:
                return new OnBikeStationSelectedEvent(item.station);
            case PARKING:
                return new OnParkingSelectedEvent(item.parking);
            case REPORT:
                return new OnReportSelectedEvent(item.report);
            case ITINERARY:
                return new ShowItinerariesEvent(item.mainItineraries);
            case NAVIGATION:
                return new OnBackToNavigationEvent();
            case LIVE_TRACKER:
                return new OnBackToLiveTrackerEvent();
            default:
                return null;
        }
    }

    /** Empties the stack: the map shows no selection. */
    public void setAsNone() {
        items.clear();
    }

    /** Removes every entry of the given mode, wherever it is in the stack. */
    public void removeInStack(SlidingMode mode) {
        Iterator<SlidingModeStackItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().mode == mode) {
                iterator.remove();
            }
        }
    }

    /** Keeps only the entries of the given mode. */
    public void removeAllInStackExcept(SlidingMode mode) {
        Iterator<SlidingModeStackItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().mode != mode) {
                iterator.remove();
            }
        }
    }

    /** The top entry, or null in the NONE mode. */
    public SlidingModeStackItem current() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    public SlidingMode currentMode() {
        return items.isEmpty() ? SlidingMode.NONE : current().mode;
    }

    protected boolean has(SlidingMode mode) {
        for (SlidingModeStackItem item : items) {
            if (item.mode == mode) {
                return true;
            }
        }
        return false;
    }

    // --- CURRENT MODE --------------------------------------------------------------------------------------------- //

    public boolean currentIsNone() {
        return currentMode() == SlidingMode.NONE;
    }

    public boolean currentIsAddress() {
        return currentMode() == SlidingMode.ADDRESS;
    }

    public boolean currentIsPoi() {
        return currentMode() == SlidingMode.POI;
    }

    public boolean currentIsRide() {
        return currentMode() == SlidingMode.RIDE;
    }

    public boolean currentIsRideSet() {
        return currentMode() == SlidingMode.RIDE_SET;
    }

    public boolean currentIsBikeStation() {
        return currentMode() == SlidingMode.BIKE_STATION;
    }

    public boolean currentIsParking() {
        return currentMode() == SlidingMode.PARKING;
    }

    public boolean currentIsReport() {
        return currentMode() == SlidingMode.REPORT;
    }

    public boolean currentIsItinerary() {
        return currentMode() == SlidingMode.ITINERARY;
    }

    public boolean currentIsNavigation() {
        return currentMode() == SlidingMode.NAVIGATION;
    }

    public boolean currentIsLiveTracker() {
        return currentMode() == SlidingMode.LIVE_TRACKER;
    }

    // --- ANYWHERE IN THE STACK ------------------------------------------------------------------------------------ //

    public boolean hasRide() {
        return has(SlidingMode.RIDE);
    }

    public boolean hasRideSet() {
        return has(SlidingMode.RIDE_SET);
    }

    public boolean hasItinerary() {
        return has(SlidingMode.ITINERARY);
    }

    // --- PANEL ---------------------------------------------------------------------------------------------------- //

    public boolean shouldHidePanel() {
        return currentMode().panelPosition == SlidingMode.PanelPosition.HIDDEN;
    }

    public boolean shouldAnchorPanel() {
        return currentMode().panelPosition == SlidingMode.PanelPosition.ANCHORED;
    }

    public boolean shouldCollapsePanel() {
        return currentMode().panelPosition == SlidingMode.PanelPosition.COLLAPSED;
    }

    public float getAnchor() {
        return currentMode().anchor;
    }

    @Override
    public String toString() {
        return "SlidingModeStack" + items;
    }
}
