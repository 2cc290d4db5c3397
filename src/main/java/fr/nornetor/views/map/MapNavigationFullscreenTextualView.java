/*
 * Renders the current turn-by-turn instruction as text and icons each time a navigation progress
 * event arrives. onNavigationStateUpdated reads the current instruction from the event state and
 * updates the roundabout exit number, the distance to the next instruction, the direction arrow,
 * the road-facility icon and the road name. Tapping the facility icon opens a dialog that explains
 * the facilities. The view fields must be bound before any event arrives.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.itinerary.utils.ItineraryInstructionRoadTypeUtils;
import fr.nornetor.core.itinerary.utils.ItineraryInstructionTypeUtils;
import fr.nornetor.core.itinerary.utils.ItineraryInstructionUtils;
import fr.nornetor.core.navigation.events.OnNavigationProgressUpdatedEvent;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.Distances;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Strings;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.geoveloparis.R;

public class MapNavigationFullscreenTextualView extends BaseFrameLayout
{
	// UI components	
	protected TextView txtDistance;
	/**
	 * Road name of the current instruction, or empty when it has none.
	 */
	protected TextView txtDirection;
	protected ImageView imgDirection;
	/**
	 * Facility icon for the instruction's road type; hidden when that type has no drawable.
	 */
	protected ImageView imgFacility;
	/**
	 * Roundabout exit number; visible only for roundabout instructions.
	 */
	protected TextView numRoundAboutExit;
	
	
	/*
	 * Constructors
	 */
	public MapNavigationFullscreenTextualView(Context context)
	{
		super(context);
	}
	
	public MapNavigationFullscreenTextualView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/*
	 * Initialization
	 */	
	public void init()
	{
		Logs.debug(this, "init");
	}

	/*
	 * Event listeners
	 */	
	@Subscribe
	public void onNavigationStateUpdated(OnNavigationProgressUpdatedEvent event)
	{
		// When the state or the current instruction is null, nothing changes and the previous
		// instruction stays on screen.
		if (event.state != null)
		{
			// Display the current instruction
			if (event.state.currentInstruction != null)
			{
				boolean isRoundAbout = ItineraryInstructionTypeUtils.isRoundAbout(event.state.currentInstruction.type);
				// The view is set to GONE for instructions that are not roundabouts, so a number
				// left from an earlier roundabout does not stay visible.
				numRoundAboutExit.setVisibility(isRoundAbout ? View.VISIBLE : View.GONE);
				if (isRoundAbout)
				{
					int exitNumber = ItineraryInstructionTypeUtils.getRoundAboutExitNumber(event.state.currentInstruction.type);
		    		numRoundAboutExit.setText(String.valueOf(exitNumber));
				}
				
				Logs.debug(this, String.valueOf(event.state.currentItinerary.waypoints));
				
				// Distance
	    		txtDistance.setText(Html.fromHtml(Distances.format(event.state.distanceToNextInstruction)));
	    		
	    		// Direction
	    		if (event.state.currentInstruction.type.equals("REACHED_YOUR_DESTINATION"))
	    		{
	    			imgDirection.setImageResource(R.drawable.gv_ic_instruction_type_arrow_go_straight);
	    		}
	    		else
	    		{
	    			imgDirection.setImageResource(ItineraryInstructionTypeUtils.getResourceDrawable(event.state.currentInstruction.type));
	    		}
	    		
	    		// Facility
	    		int facilityDrawableId = ItineraryInstructionRoadTypeUtils.getResourceDrawable(event.state.currentInstruction.roadType);
	    		// -1 means the road type has no facility drawable, so the icon is hidden rather
	    		// than keeping the previous one.
	    		if (facilityDrawableId != -1)
	    		{
	    			imgFacility.setVisibility(View.VISIBLE);
	    			imgFacility.setImageResource(facilityDrawableId);
	    		}
	    		else
	    		{
	    			imgFacility.setVisibility(View.GONE);
	    		}
	    		
	    		// Road name
	    		String roadName = ItineraryInstructionUtils.getRoadName(appContext, event.state.currentInstruction);
	    		
	    		// Display road name or nothing
	    		CharSequence directionToDisplay = "";
	    		// A null or empty road name clears the text, so the name of an earlier road is not
	    		// left on screen.
	    		if (!Strings.isNullOrEmpty(roadName))
	    		{
	    			directionToDisplay = Html.fromHtml(roadName);
	    		}
	    		txtDirection.setText(directionToDisplay);
			}
		}
	}

	/*
	 * User interface
	 */
	public void showFacilityExplanations()
	{
		// Opens the explanation dialog on the UI context; it is wired to a click on the facility
		// icon.
		Dialogs.showFacilitiesExplanation(uiContext);
	}
}
