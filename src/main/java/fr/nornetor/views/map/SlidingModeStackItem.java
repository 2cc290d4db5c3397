/*
 * Each entry holds a mode, fixed when it is built, plus only the data that mode shows, filled in
 * by one static factory per mode. SlidingModeStack stores these entries. When an entry comes back
 * on top, its eventToShow reads the field that matches the mode to rebuild the selection event.
 */
package fr.nornetor.views.map;

import fr.nornetor.core.bikestations.BikeStation;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.parkings.BikeParking;
import fr.nornetor.core.pois.Poi;
import fr.nornetor.core.reports.Report;
import fr.nornetor.core.rides.Ride;
import fr.nornetor.core.rides.RideSet;

import java.util.List;

/**
 * One entry of the main map's {@link SlidingModeStack}: a mode and what it shows, so that the entry can
 * be shown again when the entries above it are gone.
 */
public class SlidingModeStackItem {

    // --- FIELDS --------------------------------------------------------------------------------------------------- //

    public final SlidingMode mode;

    /**
     * Only the factory of the matching mode sets one of these, so on any other entry it stays
     * null. For example, an ADDRESS entry leaves poi, ride and the others null, and going back to
     * it posts OnAddressSelectedEvent with geoAddress.
     */
    public GeoAddress geoAddress;
    public Poi poi;
    public Ride ride;
    public RideSet rideSet;
    public BikeStation station;
    public BikeParking parking;
    public Report report;

    /**
     * An ITINERARY entry fills only mainItineraries, which ShowItinerariesEvent carries again when
     * the entry is shown anew. A NAVIGATION entry fills all four.
     */
    public List<Itinerary> mainItineraries;
    public List<Itinerary> optionalItineraries;
    public List<Itinerary> variantItineraries;
    public Itinerary currentItinerary;

    /**
     * The constructor is protected, so entries come from the factories below, each of which pairs
     * a mode with its field.
     */
    protected SlidingModeStackItem(SlidingMode mode) {
        this.mode = mode;
    }

    // --- FACTORIES ------------------------------------------------------------------------------------------------ //

    public static SlidingModeStackItem none() {
        // A NONE entry never stays in the stack: SlidingModeStack.push empties the stack when it
        // receives one.
        return new SlidingModeStackItem(SlidingMode.NONE);
    }

    public static SlidingModeStackItem address(GeoAddress geoAddress) {
        SlidingModeStackItem item = new SlidingModeStackItem(SlidingMode.ADDRESS);
        item.geoAddress = geoAddress;
        return item;
    }

    public static SlidingModeStackItem poi(Poi poi) {
        SlidingModeStackItem item = new SlidingModeStackItem(SlidingMode.POI);
        item.poi = poi;
        return item;
    }

    public static SlidingModeStackItem ride(Ride ride) {
        SlidingModeStackItem item = new SlidingModeStackItem(SlidingMode.RIDE);
        item.ride = ride;
        return item;
    }

    public static SlidingModeStackItem rideSet(RideSet rideSet) {
        SlidingModeStackItem item = new SlidingModeStackItem(SlidingMode.RIDE_SET);
        item.rideSet = rideSet;
        return item;
    }

    public static SlidingModeStackItem station(BikeStation station) {
        SlidingModeStackItem item = new SlidingModeStackItem(SlidingMode.BIKE_STATION);
        item.station = station;
        return item;
    }

    public static SlidingModeStackItem parking(BikeParking parking) {
        SlidingModeStackItem item = new SlidingModeStackItem(SlidingMode.PARKING);
        item.parking = parking;
        return item;
    }

    public static SlidingModeStackItem report(Report report) {
        SlidingModeStackItem item = new SlidingModeStackItem(SlidingMode.REPORT);
        item.report = report;
        return item;
    }

    public static SlidingModeStackItem itineraries(List<Itinerary> mainItineraries) {
        SlidingModeStackItem item = new SlidingModeStackItem(SlidingMode.ITINERARY);
        item.mainItineraries = mainItineraries;
        return item;
    }

    /**
     * The four values are stored as given. Going back to this entry posts OnBackToNavigationEvent,
     * which carries none of them.
     */
    public static SlidingModeStackItem navigation(List<Itinerary> mainItineraries, List<Itinerary> optionalItineraries,
                                                  List<Itinerary> variantItineraries, Itinerary currentItinerary) {
        SlidingModeStackItem item = new SlidingModeStackItem(SlidingMode.NAVIGATION);
        item.mainItineraries = mainItineraries;
        item.optionalItineraries = optionalItineraries;
        item.variantItineraries = variantItineraries;
        item.currentItinerary = currentItinerary;
        return item;
    }

    /**
     * This entry carries no data; going back to it posts OnBackToLiveTrackerEvent.
     */
    public static SlidingModeStackItem liveTracker() {
        return new SlidingModeStackItem(SlidingMode.LIVE_TRACKER);
    }

    /**
     * Only the mode is printed, so the stack's debug logs read like
     * [SlidingModeStackItem{ADDRESS}, SlidingModeStackItem{RIDE}].
     */
    @Override
    public String toString() {
        return "SlidingModeStackItem{" + mode + "}";
    }
}
