/*
 * Shows a floating button that asks, over the bus, to leave the map for a fullscreen navigation
 * mode. showFullscreen records an analytics click, reads the preferred display mode from
 * preferences, replaces MAP with TEXTUAL, and posts a SwitchNavigationDisplayModeEvent that
 * carries the resulting mode.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

import fr.nornetor.Prefs;
import fr.nornetor.core.map.NavigationDisplayMode;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.nornetor.views.map.events.SwitchNavigationDisplayModeEvent;
import fr.geoveloparis.R;

import javax.inject.Inject;

public class MapNavigationFullscreenSwitchView extends BaseFrameLayout
{
	/**
	 * showFullscreen dereferences this, so injection must have happened before the button is used.
	 */
	@Inject protected Analytics analytics;
	
	// UI components
	protected FloatingActionButton imgNavigationFullscreenSwitch;
	
	/*
	 * Constructors
	 */
	public MapNavigationFullscreenSwitchView(Context context)
	{
		super(context);
	}
	
	public MapNavigationFullscreenSwitchView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public MapNavigationFullscreenSwitchView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/*
	 * Initialization
	 */	
	public void init()
	{
		// Set icons
		imgNavigationFullscreenSwitch.setImageResource(R.drawable.ic_fullscreen);
	}

	/*
	 * User interface
	 */
	public void showFullscreen()
	{	
		analytics.click("NavigationFullscreen");
		
		// The stored text must be an exact NavigationDisplayMode constant name; valueOf throws
		// IllegalArgumentException for an unknown name and NullPointerException for null.
		String defaultFullscreenDisplayMode = Prefs.getString(appContext, appContext.getString(R.string.prefs_navigation_default_display_mode_value));
		NavigationDisplayMode defaultNavigationDisplayMode = NavigationDisplayMode.valueOf(defaultFullscreenDisplayMode);
		// MAP would keep the map on screen, so it becomes TEXTUAL; for example a stored "MAP"
		// posts TEXTUAL, while a stored "COMPASS" posts COMPASS unchanged.
		if (defaultNavigationDisplayMode == NavigationDisplayMode.MAP)
		{
			defaultNavigationDisplayMode = NavigationDisplayMode.TEXTUAL;
		}
		
		// Inform that we want to show fullscreen view
		bus.post(new SwitchNavigationDisplayModeEvent(defaultNavigationDisplayMode));
	}
}
