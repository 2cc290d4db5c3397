/*
 * Keeps a pager of navigation instructions in step with navigation events. A start, a switch to
 * the next itinerary, a recalculation, or a progress update carrying a different itinerary calls
 * load, which rebuilds the instruction list and the adapter. Progress updates and resume then move
 * the pager to the current instruction's page through pageOf. userSwipe, set by a drag, makes the
 * next page selection pause the navigation and post that page's map point from pointOf. Stopping
 * clears the itinerary, the list and the adapter.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.engine.Waypoint;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.ItineraryInstruction;
import fr.nornetor.core.itinerary.utils.ItineraryUtils;
import fr.nornetor.core.navigation.NavigationManager;
import fr.nornetor.core.navigation.events.OnNavigationContinuedUsingNextItineraryEvent;
import fr.nornetor.core.navigation.events.OnNavigationProgressUpdatedEvent;
import fr.nornetor.core.navigation.events.OnNavigationRecalculSuccessEvent;
import fr.nornetor.core.navigation.events.OnNavigationStartedEvent;
import fr.nornetor.core.navigation.events.OnNavigationStoppedEvent;
import fr.nornetor.core.navigation.events.ResumeNavigationEvent;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.nornetor.views.map.events.ShowItineraryInstructionEvent;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The pager of the navigation's instructions: the departure, each instruction of the itinerary
 * followed, then the arrival. It follows the coming instruction. Swiping to another page pauses
 * the navigation and shows that instruction on the map; resuming goes back to the coming one.
 */
public class MapNavigationInstructionsView extends BaseFrameLayout {

    // --- FIELDS ------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Inject protected NavigationManager navigationManager;

    protected ViewPager vpgNavigationSteps;

    /** Instructions of the pages after the departure page */
    private List<ItineraryInstruction> instructions = new ArrayList<>();
    /**
     * The itinerary filling the pager; each progress update compares its itinerary with this one
     * by reference to decide on a reload.
     */
    private Itinerary itinerary;
    /** True while the user drags the pager (a page then selected is the user's choice) */
    private boolean userSwipe = false;

    // --- CONSTRUCTORS ------------------------------------------------------------------------------------------------------------------------------------------- //

    public MapNavigationInstructionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // --- DISPLAY ------------------------------------------------------------------------------------------------------------------------------------------------ //

    /** Shows the page of the given number (0 is the departure) */
    public void displayInstruction(int numInstruction) {
        // Before binding, or between a stop and the next load, there is no adapter and requests
        // are ignored.
        if (vpgNavigationSteps == null || vpgNavigationSteps.getAdapter() == null) {
            return;
        }
        int count = vpgNavigationSteps.getAdapter().getCount();
        // Out-of-range pages are ignored. Moving to the page already shown is skipped, so no
        // selection fires.
        if (numInstruction >= 0 && numInstruction < count && vpgNavigationSteps.getCurrentItem() != numInstruction) {
            // Cleared before the move so that the selection it triggers is not taken for a user
            // swipe.
            userSwipe = false;
            vpgNavigationSteps.setCurrentItem(numInstruction, true);
        }
    }

    // --- BUS ---------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Subscribe
    public void onNavigationResumed(ResumeNavigationEvent event) {
        if (navigationManager.getCurrentProgress() != null) {
            displayInstruction(pageOf(navigationManager.getCurrentProgress().currentInstruction));
        }
    }

    @Subscribe
    public void onNavigationStateUpdated(OnNavigationProgressUpdatedEvent event) {
        // Compared by reference, so a new itinerary object rebuilds the pages before the page is
        // chosen below.
        if (event.state != null && event.state.currentItinerary != itinerary) {
            load(event.state.currentItinerary);
        }
        if (event.state != null) {
            displayInstruction(pageOf(event.state.currentInstruction));
        }
    }

    @Subscribe
    public void onNavigationStarted(OnNavigationStartedEvent event) {
        load(event.itinerary);
    }

    @Subscribe
    public void onNavigationContinuedUsingNextItinerary(OnNavigationContinuedUsingNextItineraryEvent event) {
        load(event.currentItinerary);
    }

    @Subscribe
    public void onNavigationRecalculated(OnNavigationRecalculSuccessEvent event) {
        // Reads the manager's current itinerary; the event itself is not read.
        load(navigationManager.getCurrentItinerary());
    }

    @Subscribe
    public void onNavigationStopped(OnNavigationStoppedEvent event) {
        itinerary = null;
        instructions = new ArrayList<>();
        if (vpgNavigationSteps != null) {
            vpgNavigationSteps.setAdapter(null);
        }
    }

    // --- INTERNAL ----------------------------------------------------------------------------------------------------------------------------------------------- //

    private void load(Itinerary itinerary) {
        if (vpgNavigationSteps == null || itinerary == null) {
            return;
        }
        this.itinerary = itinerary;
        // Instructions of every section in one list; page n, from 1 to size, shows
        // instructions[n-1].
        instructions = ItineraryUtils.getAllSectionsInstructions(itinerary);
        userSwipe = false;
        vpgNavigationSteps.setAdapter(new InstructionsPagerAdapter());
        // Clearing first means each load leaves only the listener added below.
        vpgNavigationSteps.clearOnPageChangeListeners();
        vpgNavigationSteps.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Only a drag marks the coming selection as the user's; programmatic moves never
                // set this.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    userSwipe = true;
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (userSwipe) {
                    // Reset so that one drag pauses the navigation once.
                    userSwipe = false;
                    navigationManager.pauseNavigation();
                    GeoPoint point = pointOf(position);
                    if (point != null) {
                        bus.post(new ShowItineraryInstructionEvent(point));
                    }
                }
            }
        });
    }

    /** Page of an instruction (after the departure page), the departure page when unknown */
    private int pageOf(ItineraryInstruction instruction) {
        int index = instructions.indexOf(instruction);
        // Example: with 5 instructions, the one at index 2 is on page 3. An instruction not in the
        // list falls back to page 0, the departure.
        return index >= 0 ? index + 1 : 0;
    }

    private GeoPoint pointOf(int page) {
        if (page == 0) {
            return itinerary.getDeparture() != null ? itinerary.getDeparture().toGeoPoint() : null;
        }
        // Pages after the instructions are the arrival page; with 5 instructions, that is page 6.
        if (page > instructions.size()) {
            return itinerary.getArrival() != null ? itinerary.getArrival().toGeoPoint() : null;
        }
        ItineraryInstruction instruction = instructions.get(page - 1);
        if (instruction.section == null || instruction.section.geometry.isEmpty()) {
            return null;
        }
        // indexInGeometry is clamped into the section's points. An index of 40 on a 30-point
        // geometry gives point 29, and a negative index gives point 0.
        int index = Math.max(0, Math.min(instruction.indexInGeometry, instruction.section.geometry.size() - 1));
        return instruction.section.geometry.get(index);
    }

    private static GeoAddress toGeoAddress(Waypoint waypoint) {
        // The waypoint title serves as both the name and the address text of the page.
        GeoAddress address = new GeoAddress(waypoint.title, waypoint.latitude, waypoint.longitude);
        address.setAddress(waypoint.title);
        return address;
    }

    /** Departure page, one page per instruction, arrival page */
    private class InstructionsPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Two extra pages: the departure at 0 and the arrival at count - 1.
            return instructions.size() + 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MapNavigationInstructionsPageView page = MapNavigationInstructionsPageView_.build(uiContext);
            if (position == 0) {
                page.setDeparture(toGeoAddress(itinerary.getDeparture()));
                page.hideLeftArrow();
            } else if (position == getCount() - 1) {
                page.setArrival(toGeoAddress(itinerary.getArrival()));
                page.hideRightArrow();
            } else {
                page.setInstruction(instructions.get(position - 1));
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
