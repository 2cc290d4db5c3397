/*
 * Checks SlidingModeStack, which keeps the main map's modes and, on popWithEvent, posts on its
 * AppBus the event that lets a handler show again the mode beneath. Each test records what is
 * posted with a bus that only stores events, so the assertions index the posted list in order.
 * Going back removes the current item and the one beneath it, and the handler of the posted event
 * is expected to push that one back. popWithEvent returns false and posts nothing when nothing
 * lies beneath. The tests also check which panel state each mode asks for and what removeInStack
 * and removeAllInStackExcept leave behind.
 */
package fr.nornetor.views.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.pois.Poi;
import fr.nornetor.core.rides.Ride;
import fr.nornetor.injects.bus.AppBus;
import fr.nornetor.views.map.events.OnAddressSelectedEvent;
import fr.nornetor.views.map.events.OnBackToLiveTrackerEvent;
import fr.nornetor.views.map.events.OnBackToNavigationEvent;
import fr.nornetor.views.map.events.ShowItinerariesEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main map's mode stack: what a push replaces, what going back shows again, and the panel of each mode.
 */
@RunWith(RobolectricTestRunner.class)
public class SlidingModeStackTest {

    /** Keeps what the stack posts */
    static class RecordingBus implements AppBus {
        /**
         * Events in the order the stack posts them; register and unregister do nothing, so only
         * post has an effect.
         */
        final List<Object> posted = new ArrayList<>();

        @Override
        public void post(Object event) {
            posted.add(event);
        }

        @Override
        public void register(Object object) {
        }

        @Override
        public void unregister(Object object) {
        }
    }

    @Test
    public void pushReplacesTheSameModeAndPopShowsAgainWhatIsBeneath() {
        RecordingBus bus = new RecordingBus();
        // A new stack holds no mode, and in that state it asks for the panel to be hidden.
        SlidingModeStack stack = new SlidingModeStack(bus);
        assertTrue(stack.currentIsNone());
        assertTrue(stack.shouldHidePanel());

        GeoAddress first = new GeoAddress("1 rue A", 48.85, 2.35);
        GeoAddress second = new GeoAddress("2 rue B", 48.86, 2.36);
        stack.push(SlidingModeStackItem.address(first));
        // Pushing a second address while an address is on top replaces it, so only the second one
        // stays beneath the POI.
        stack.push(SlidingModeStackItem.address(second));
        stack.push(SlidingModeStackItem.poi(new Poi()));
        assertTrue(stack.currentIsPoi());
        // A POI on top asks for a collapsed panel.
        assertTrue(stack.shouldCollapsePanel());

        // back from the POI: the address beneath (the second, which replaced the first) is selected again
        assertTrue(stack.popWithEvent());
        assertEquals(1, bus.posted.size());
        assertSame(second, ((OnAddressSelectedEvent) bus.posted.get(0)).geoAddress);
        // After the event both the POI and the address are gone, because the stack expects the
        // selection's handler to push the address again.
        assertTrue("the selection's handler pushes it back", stack.currentIsNone());

        // nothing beneath: the caller shows the NONE mode
        stack.push(SlidingModeStackItem.address(first));
        // A lone item has nothing beneath it: false is returned, no event is added to the list of
        // one, and the item itself is removed.
        assertFalse(stack.popWithEvent());
        assertEquals(1, bus.posted.size());
        assertNull(stack.pop());
    }

    @Test
    public void trackerNavigationAndItinerariesComeBackThroughTheirEvents() {
        RecordingBus bus = new RecordingBus();
        SlidingModeStack stack = new SlidingModeStack(bus);
        List<Itinerary> itineraries = Collections.singletonList(new Itinerary());

        stack.push(SlidingModeStackItem.liveTracker());
        stack.push(SlidingModeStackItem.itineraries(itineraries));
        // An itineraries item on top asks for an anchored panel.
        assertTrue(stack.shouldAnchorPanel());
        stack.push(SlidingModeStackItem.navigation(itineraries, null, null, itineraries.get(0)));
        stack.push(SlidingModeStackItem.ride(new Ride()));
        // With a ride on top, the navigation below still holds an itinerary, and no ride set was
        // pushed.
        assertTrue(stack.hasRide() && stack.hasItinerary() && !stack.hasRideSet());

        assertTrue(stack.popWithEvent());
        // Leaving a ride that sits on a navigation posts OnBackToNavigationEvent; the test then
        // pushes the navigation back as its handler would.
        assertTrue(bus.posted.get(0) instanceof OnBackToNavigationEvent);
        stack.push(SlidingModeStackItem.navigation(itineraries, null, null, itineraries.get(0)));

        // a navigation that is stopped before the arrival goes back to its itineraries
        assertTrue(stack.popWithEvent());
        // The ShowItinerariesEvent carries the same list instance that was given to the navigation
        // item.
        assertSame(itineraries, ((ShowItinerariesEvent) bus.posted.get(1)).itineraries);

        // the tracker under them comes back once they are cancelled
        stack.push(SlidingModeStackItem.itineraries(itineraries));
        // Leaving the re-pushed itineraries posts OnBackToLiveTrackerEvent, and afterwards nothing
        // is left on the stack.
        assertTrue(stack.popWithEvent());
        assertTrue(bus.posted.get(2) instanceof OnBackToLiveTrackerEvent);
        assertTrue(stack.currentIsNone());

        // arrival keeps the navigation only; a stopped tracker leaves the stack wherever it is
        stack.push(SlidingModeStackItem.liveTracker());
        stack.push(SlidingModeStackItem.itineraries(itineraries));
        stack.push(SlidingModeStackItem.navigation(itineraries, null, null, itineraries.get(0)));
        // Removing the tracker from the bottom leaves the navigation on top and the itineraries
        // beneath it.
        stack.removeInStack(SlidingMode.LIVE_TRACKER);
        assertTrue(stack.currentIsNavigation() && stack.hasItinerary());
        stack.removeAllInStackExcept(SlidingMode.NAVIGATION);
        // Keeping only NAVIGATION drops the itineraries, so hasItinerary is false and there is
        // nothing for popWithEvent to go back to.
        assertFalse(stack.hasItinerary());
        assertFalse(stack.popWithEvent());
        assertTrue(stack.currentIsNone());
    }
}
