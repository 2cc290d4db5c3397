/*
 * Shows the departure and arrival titles of an itinerary and posts bus events to open the
 * itinerary screen or cancel the selection. setItinerary stores the itinerary and redraws at once.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Strings;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.nornetor.views.events.ShowFragmentEvent;
import fr.nornetor.views.itinerary.ItineraryFragment_;
import fr.nornetor.views.map.events.CancelItineraryEvent;
import fr.geoveloparis.R;

import javax.inject.Inject;

public class MapItinerarySummaryView extends BaseFrameLayout {

    /*UI Attributes*/
    protected TextView txtFrom;
    protected TextView txtTo;

    /*Internal*/
    protected Itinerary itinerary;

    /*Injects*/
    @Inject
    protected Analytics analytics;

    public MapItinerarySummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*Lifecycle*/

    public void init(){
        Logs.debug(this, "init");

        // With no itinerary, the text views keep their previous contents.
        if (itinerary != null){
            String from = itinerary.getDeparture().title;
            // Titles over 25 characters keep their first 25 characters plus "...", so a
            // 30-character title becomes 28 characters. Null or empty titles show unknown_address
            // instead.
            if (!Strings.isNullOrEmpty(from) && from.length()>25){
                from = from.substring(0, 25) + "...";
            }
            else if (Strings.isNullOrEmpty(from)){
                from = appContext.getString(R.string.unknown_address);
            }
            txtFrom.setText(from);

            String to = itinerary.getArrival().title;
            if (!Strings.isNullOrEmpty(to) && to.length()>25){
                to = to.substring(0, 25) + "...";
            }
            else if (Strings.isNullOrEmpty(to)){
                to = appContext.getString(R.string.unknown_address);
            }
            txtTo.setText(to);
        }
    }

    public void showItineraryChooser(){
        // Passes the current itinerary, which is null if setItinerary was never called.
        bus.post(new ShowFragmentEvent(ItineraryFragment_.builder().itinerary(itinerary).build()));
    }

    /**
     * Event methods
     */

    public void cancelItinerary() {
        analytics.view("ItinerarySelectionCancel");
        bus.post(new CancelItineraryEvent());
    }

    /*Getters/Setters*/

    public void setItinerary(Itinerary itinerary) {
        Logs.debug(this, "itinerary_json: " + itinerary);

        this.itinerary = itinerary;
        // Redraws immediately, so txtFrom and txtTo must already be bound when a non-null
        // itinerary is set.
        init();
    }
}
