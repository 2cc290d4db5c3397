/*
 * Hosts fullscreen navigation as two alternative child views, textual and compass, plus off-track
 * and reached-destination overlays. It also keeps the notification, voice and vibration feedback
 * muted while compass mode is shown. currentNavigationDisplayMode drives
 * updateFullscreenModeDisplay and is changed from three places: the first progress event after
 * navigation starts, the switch button, and SwitchNavigationDisplayModeEvent on the bus.
 * isAutoInitDone limits the automatic choice to one per navigation session until
 * onNavigationStopped clears it. Each setVisibility call runs init again, which reapplies the
 * display for the current mode.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import fr.nornetor.Prefs;
import fr.nornetor.core.map.NavigationDisplayMode;
import fr.nornetor.core.navigation.NavigationManager;
import fr.nornetor.core.navigation.NavigationNotificationFeedBackManager;
import fr.nornetor.core.navigation.NavigationVibrationFeedBackManager;
import fr.nornetor.core.navigation.NavigationVoiceFeedBackManager;
import fr.nornetor.core.navigation.events.OnNavigationOffTrackEvent;
import fr.nornetor.core.navigation.events.OnNavigationProgressUpdatedEvent;
import fr.nornetor.core.navigation.events.OnNavigationReachedArrivalEvent;
import fr.nornetor.core.navigation.events.OnNavigationStartedEvent;
import fr.nornetor.core.navigation.events.OnNavigationStoppedEvent;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.nornetor.views.map.events.SwitchNavigationDisplayModeEvent;
import fr.geoveloparis.R;

import javax.inject.Inject;

public class MapNavigationFullscreenView extends BaseFrameLayout
{	
	/**
	 * Injected; auto-init and the switch read state and change mute flags through these managers.
	 */
	@Inject protected NavigationManager navigationManager;
	@Inject protected NavigationNotificationFeedBackManager notificationFeedBackManager;
	@Inject protected NavigationVibrationFeedBackManager vibrationFeedBackManager;
	@Inject protected NavigationVoiceFeedBackManager voiceFeedBackManager;
	
	// UI components
	protected View viewOffTrack;
	protected ViewGroup viewReachedDestination;
	
	protected MapNavigationFullscreenTextualView viewFullscreenTextual;
	protected MapNavigationFullscreenCompassView viewFullscreenCompass;
	
	protected FloatingActionButton btnSwitch;
	protected FloatingActionButton imgNavigationFullscreenSwitch;
	
	protected MapNavigationVoiceGuideView viewNavigationVoiceGuide;
	
	/**
	 * Until a mode is set it is null, and then both child views are hidden while the switch shows
	 * the compass icon.
	 */
	protected NavigationDisplayMode currentNavigationDisplayMode;
	
	/**
	 * True once the first progress event of a session has chosen the mode; later updates keep
	 * whatever the user switched to.
	 */
	protected boolean isAutoInitDone = false;
	
	/*
	 * Constructors
	 */
	public MapNavigationFullscreenView(Context context)
	{
		super(context);
	}
	
	public MapNavigationFullscreenView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/*
	 * Initialization
	 */	
	public void init()
	{
		// Set icons
		imgNavigationFullscreenSwitch.setImageResource(R.drawable.ic_fab_map); 

		// Re-applies child visibility and the switch icon from the current mode, without changing
		// muting.
		updateFullscreenModeDisplay();
		
		// Init voice system
		viewNavigationVoiceGuide.init();
	}
		
	/*
	 * Event listeners
	 */	
	@Subscribe
	public void onNavigationStarted(OnNavigationStartedEvent event)
	{		
		// A new session starts with no overlays showing.
		viewOffTrack.setVisibility(View.GONE);
		viewReachedDestination.setVisibility(View.GONE);
	}
	
	@Subscribe
	public void onNavigationStateUpdated(OnNavigationProgressUpdatedEvent event)
	{
		// Each progress update hides both overlays, so they stay on screen only until the next
		// update arrives.
		viewOffTrack.setVisibility(View.GONE);
		viewReachedDestination.setVisibility(View.GONE);

		if (!isAutoInitDone)
		{
			// Reads the current section from the event state; a pedestrian section forces compass
			// mode whatever the preference says.
			String transportMode = event.state.currentSection.transportMode;
			if (transportMode.equals("PEDESTRIAN"))
			{
				// force compass mode
				currentNavigationDisplayMode = NavigationDisplayMode.COMPASS;
			}
			else
			{
				// get default navigation display mode
				String defaultFullscreenDisplayMode = Prefs.getString(appContext, appContext.getString(R.string.prefs_navigation_default_display_mode_value));
				// valueOf needs the exact constant name and throws for any other text or for null.
				currentNavigationDisplayMode = NavigationDisplayMode.valueOf(defaultFullscreenDisplayMode);
				
				// mode textual instead of map
				if (currentNavigationDisplayMode == NavigationDisplayMode.MAP)
				{
					// MAP is not a fullscreen mode here; for example a stored "MAP" shows the
					// textual view.
					currentNavigationDisplayMode = NavigationDisplayMode.TEXTUAL;
				}
			}
			
			updateFullscreenModeDisplay();
			
			isAutoInitDone = true;
		}
	}

	@Subscribe
	public void onNavigationReachedDestination(OnNavigationReachedArrivalEvent event)
	{
		viewReachedDestination.setVisibility(View.VISIBLE);
	}
	
	@Subscribe
	public void onNavigationOffTrack(OnNavigationOffTrackEvent event)
	{
		viewOffTrack.setVisibility(View.VISIBLE);
	}
	
	@Subscribe
	public void onNavigationStopped(OnNavigationStoppedEvent event)
	{
		// Clears the flag so the next session's first progress event chooses the mode again.
		isAutoInitDone = false;
	}
	
	/*
	 * User interface
	 */
	public void switchFullscreenMode()
	{
		// Switch state
		if (currentNavigationDisplayMode == NavigationDisplayMode.TEXTUAL)
		{
			currentNavigationDisplayMode = NavigationDisplayMode.COMPASS;
		}
		else if (currentNavigationDisplayMode == NavigationDisplayMode.COMPASS)
		{
			currentNavigationDisplayMode = NavigationDisplayMode.TEXTUAL;
		}
		
		muteOrUnMuteFeedBacks();
		
		updateFullscreenModeDisplay();
	}
	
	public void backToMap()
	{
		// Change state
		bus.post(new SwitchNavigationDisplayModeEvent(NavigationDisplayMode.MAP));
	}
	
	/*
	 * Utilities
	 */
	public void muteOrUnMuteFeedBacks()
	{
		// Compass mode mutes notification, voice and vibration feedback, and any other mode
		// unmutes them. The auto-init leaves muting unchanged.
		boolean mustBeMuted = (currentNavigationDisplayMode == NavigationDisplayMode.COMPASS);
		notificationFeedBackManager.setMute(mustBeMuted);
		voiceFeedBackManager.setMute(mustBeMuted);
		vibrationFeedBackManager.setMute(mustBeMuted);
	}
	
	@Override
	public void setVisibility(int visibility)
	{
		// init runs on every call, including when the view is hidden.
		super.setVisibility(visibility);

		// Re-init fullscreen view on each visibility change
		init();
	}
	
	@Subscribe
	public void switchNavigationDisplayMode(SwitchNavigationDisplayModeEvent event)
	{
		// Change state
		currentNavigationDisplayMode = event.navigationDisplayMode;
		muteOrUnMuteFeedBacks();
		updateFullscreenModeDisplay();
	}
	
	public void updateFullscreenModeDisplay()
	{
		// Switch fullscreen view
		viewFullscreenTextual.setVisibility(currentNavigationDisplayMode == NavigationDisplayMode.TEXTUAL ? View.VISIBLE : View.GONE);
		viewFullscreenCompass.setVisibility(currentNavigationDisplayMode == NavigationDisplayMode.COMPASS ? View.VISIBLE : View.GONE);
		
		// Set fullscreen view switch button according to fullscreen view type
		btnSwitch.setImageResource(currentNavigationDisplayMode == NavigationDisplayMode.COMPASS ? R.drawable.ic_fab_directions : R.drawable.ic_fab_compass);
	}
}
