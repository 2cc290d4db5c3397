/*
 * Shows the candidate itineraries as pages of a horizontal pager inside a sliding-up panel, or a
 * no-results text when the list is null or empty. setItineraries stores the list and rebuilds the
 * pager through init. The panel must be given first with setLaySlider, because page creation and
 * page changes make the shown page's header the panel's drag handle. Each selection, including
 * creation of the first page, posts ShowItinerariesSelectionEvent with the matching itinerary.
 * OnSecondaryItinerarySelectedEvent moves the pager, and OnFabItineraryClickedEvent starts guided
 * navigation for the page on screen.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;

import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.nornetor.services.NavigationGuideService;
import fr.nornetor.views.events.floatingactionbutton.OnFabItineraryClickedEvent;
import fr.nornetor.views.map.adapters.ItineraryAdapter;
import fr.nornetor.views.map.events.OnSecondaryItinerarySelectedEvent;
import fr.nornetor.views.map.events.ShowItinerariesSelectionEvent;

import java.util.List;

import javax.inject.Inject;

public class MapMainSlidingItineraryView extends BaseFrameLayout {

    /**
     * Bound by the subclass once the layout is inflated, so it is null before that;
     * getCurrentItinerary and onSecondaryItinerarySelected check it.
     */
    protected ViewPager vpgItineraries;

    protected TextView txtNoResults;

    protected SlidingUpPanelLayout laySlider;

    /**
     * Pager index and list index match: page N shows itineraries.get(N), which getCurrentItinerary
     * and onPageSelected rely on.
     */
    protected List<Itinerary> itineraries;
    protected ItineraryAdapter adapter;

    @Inject protected Analytics analytics;
    @Inject protected GeoLocationManager geoLocationManager;


    public MapMainSlidingItineraryView(Context context) {
        super(context);
    }

    public MapMainSlidingItineraryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapMainSlidingItineraryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Runs from setItineraries and again after the views are bound, so either order ends with the
     * pager or the no-results text matching the current list.
     */
    public void init() {

        if(itineraries != null && !itineraries.isEmpty()) {

            analytics.view("ItinerarySlideUp");
            Analytics.goal("SeeItineraries");

            // Remove no results
            txtNoResults.setVisibility(View.GONE);
            vpgItineraries.setVisibility(View.VISIBLE);

            // Create adapters
            adapter = new ItineraryAdapter(uiContext, itineraries, new ItineraryAdapter.OnCreateFirstViewListener() {

                @Override
                public void viewCreated(MapMainSlidingItineraryPageView view) {
                    laySlider.setDragView(view.getHeaderLayout());
                    bus.post(new ShowItinerariesSelectionEvent(itineraries.get(0))); // Send default event
                }
            });
            vpgItineraries.setAdapter(adapter);
            vpgItineraries.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {

                    // Returns early if the list or panel is missing when a swipe lands, instead of
                    // indexing a null list.
                    if(itineraries == null || laySlider == null) return;
                    analytics.swipe("ItinerarySelectionSwitch");

                    // Looks up the page view whose tag equals the position; the page must already
                    // be laid out for its header to become the drag handle.
                    MapMainSlidingItineraryPageView view = vpgItineraries.findViewWithTag(position);
                    laySlider.setDragView(view.getHeaderLayout());
                    bus.post(new ShowItinerariesSelectionEvent(itineraries.get(position)));
                }
            });

        } else {

            txtNoResults.setVisibility(View.VISIBLE);
            vpgItineraries.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onSecondaryItinerarySelected(OnSecondaryItinerarySelectedEvent event) {

        // Ignores events with no itinerary or before the pager is bound; the adapter decides which
        // position the itinerary maps to.
        if(event.itinerary != null && vpgItineraries != null) {

            int position = adapter.getItemPosition(event.itinerary);
            Logs.debug(this, "Found : " + position);

            vpgItineraries.setCurrentItem(position, true);
        }
    }

    @Subscribe
    public void navigateToCurrentItinerary(OnFabItineraryClickedEvent event) {

        // Logged on every click, even when GPS is off or there is no itinerary to start.
        analytics.menuClick("MenuMainNavigation");

        if (geoLocationManager.isGPSEnabled()) {
            // Null when the list is empty or the pager is not bound, and then nothing starts.
            if(getCurrentItinerary() != null) {
                NavigationGuideService.start(appContext, getCurrentItinerary(), false);
            }
        } else {
            Dialogs.notifyGPSNeeded(uiContext);
        }
    }


    public void setLaySlider(SlidingUpPanelLayout laySlider) {
        this.laySlider = laySlider;
    }

    public void setItineraries(List<Itinerary> itineraries) {
        this.itineraries = itineraries;
        init();
    }

    public Itinerary getCurrentItinerary() {
        // Example: with three itineraries and the pager on item 2, this returns
        // itineraries.get(2); an empty or null list returns null.
        if(itineraries == null || itineraries.size() <= 0 ||vpgItineraries == null) return null;
        return itineraries.get(vpgItineraries.getCurrentItem());
    }
}
