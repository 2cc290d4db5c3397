/*
 * Drives a floating action button that shows whether the user's location is known and whether the
 * map follows the user, and that centres on the user when clicked. centerToPosition chooses
 * between resuming navigation, warning about disabled GPS or an unknown location, and changing
 * follow mode on the map given through setMapView. refreshUi derives the icon and tint from
 * geoLocationManager and mapView, and bus events for provider changes, location updates and map
 * scrolls call it again.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.activitytracker.managers.LiveTrackerManager;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.geolocation.events.LocationManagerProviderUpdateEvent;
import fr.nornetor.core.geolocation.events.LocationUpdatedEvent;
import fr.nornetor.core.navigation.NavigationManager;
import fr.nornetor.core.navigation.events.ResumeNavigationEvent;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.nornetor.views.map.events.OnScrollEvent;
import fr.geoveloparis.R;

import javax.inject.Inject;

public class MapCenterToPositionView extends BaseFrameLayout {

    /*UI Attributes*/
    protected NornetorMapView mapView = null;

    /*General attributes*/
    protected CenterToPositionListener listener;

    /*Injects*/
    @Inject
    protected GeoLocationManager geoLocationManager;
    @Inject
    protected NavigationManager navigationManager;
    @Inject
    protected LiveTrackerManager liveTrackerManager;
    @Inject
    protected Analytics analytics;

    public MapCenterToPositionView(Context context) {
        super(context);
    }

    public MapCenterToPositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(){
        // Skipped in the layout editor preview, where refreshUi would call into
        // geoLocationManager.
        if (!isInEditMode()) {
            refreshUi();
        }
    }

    /*UI methods*/

    public void centerToPosition() {
        // Refreshes first, so the icon is current even when a dialog is shown below.
        onLocationManagerUpdate(null);

        analytics.click("MapCenterToPosition");

        // While navigating, a click only resumes navigation and leaves follow mode unchanged.
        if (navigationManager.isNavigationStarted()) {
            bus.post(new ResumeNavigationEvent());
        }
        else {
            if (!geoLocationManager.isGPSEnabled()) {
                Dialogs.notifyGPSNeeded(uiContext);
            }
            // if user Current location is not known, show message
            else if (!geoLocationManager.hasGeoLocation()) {
                Dialogs.notify(uiContext, uiContext.getString(R.string.common_current_location_not_known));
            }
            else {
                if (mapView != null && !navigationManager.isNavigationStarted()) {
                    // With live tracking started, a click always turns following on. Otherwise it
                    // toggles, so a map that is following stops following.
                    if (liveTrackerManager.isStarted()) {
                        mapView.enableFollowUserLocation();
                        refreshUi();
                    }
                    else if (mapView.isFollowingUserLocation()){
                        mapView.disableFollowUserLocation();
                    }
                    else {
                        mapView.enableFollowUserLocation();
                    }
                }

                // Reached only when GPS is on, a location is known and no navigation is running.
                if (listener != null) {
                    listener.onCenterToPosition();
                }
                refreshUi();
            }
        }
    }

    @Subscribe
    public void onLocationManagerUpdate(LocationManagerProviderUpdateEvent event) {
        refreshUi();
    }

    @Subscribe
    public void onLocationUpdate(LocationUpdatedEvent event) {
        refreshUi();
    }

    public void refreshUi() {
        if (geoLocationManager.hasGeoLocation()){
            imgCenterToPosition.setImageResource(R.drawable.ic_gps_fixed);

            if (mapView != null) {
                // Example: a known location with a following map gives ic_gps_fixed tinted
                // nornetor_primary, and without following the tint is gray. With no known location
                // the icon is ic_gps_not_fixed in gray, whatever the map does.
                if (mapView.isFollowingUserLocation()) {
                    tintFab(R.color.nornetor_primary);
                }
                else {
                    tintFab(R.color.nornetor_gray);
                }
            }
        }
        else{
            imgCenterToPosition.setImageResource(R.drawable.ic_gps_not_fixed);
            tintFab(R.color.nornetor_gray);
        }


    }
    /**
     * Assigned by MapCenterToPositionView_ after inflation. refreshUi and tintFab dereference it
     * without a check, so it must be set before they run.
     */
    protected FloatingActionButton imgCenterToPosition;

    /**
     *  Event methods
     */
    @Subscribe
    public void onMapScrolled(OnScrollEvent e) {
        // Only user-initiated scrolls outside navigation stop following, so programmatic moves
        // keep the map on the user.
        if (mapView != null && !navigationManager.isNavigationStarted() && e.isUserScroll) {
            mapView.disableFollowUserLocation();
            refreshUi();
        }
    }

    /**
     * Other
     */
    public void tintFab(int color){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            imgCenterToPosition.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(appContext, color)));
        }
        else {
            ColorStateList csl = ColorStateList.valueOf(ContextCompat.getColor(appContext, color));
            Drawable drawable = DrawableCompat.wrap(imgCenterToPosition.getDrawable());
            DrawableCompat.setTintList(drawable, csl);
            imgCenterToPosition.setImageDrawable(drawable);
        }
    }

    /*Listeners*/
    public void setListener(CenterToPositionListener listener){
        this.listener = listener;
    }

    public void setMapView(NornetorMapView mapView) {
        this.mapView = mapView;
    }

    public interface CenterToPositionListener{
        public void onCenterToPosition();
    }

}
