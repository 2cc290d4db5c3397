/*
 * Shows the current navigation speed as a whole number and shows or hides its container as
 * navigation resumes or pauses, driven by bus events received through the @Subscribe handlers.
 * Resume pulls the latest progress from the injected NavigationManager, while progress and preview
 * events carry their own state, and all of these paths end in updateSpeed.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.navigation.NavigationManager;
import fr.nornetor.core.navigation.NavigationProgress;
import fr.nornetor.core.navigation.events.OnNavigationPausedEvent;
import fr.nornetor.core.navigation.events.OnNavigationProgressPreviewEvent;
import fr.nornetor.core.navigation.events.OnNavigationProgressUpdatedEvent;
import fr.nornetor.core.navigation.events.OnNavigationResumedEvent;
import fr.nornetor.injects.base.BaseFrameLayout;

import javax.inject.Inject;

public class MapNavigationSpeedView
    extends BaseFrameLayout
{

    /**
     * Read only in onNavigationResumed, to get the progress at the moment navigation resumes.
     */
    @Inject
    protected NavigationManager navigationManager;

    //region Views
    protected ViewGroup layNavigationSpeed;
    protected TextView txtSpeed;
    //endregion Views

    //region Constructor

    public MapNavigationSpeedView(Context context) {
        super(context);
    }

    public MapNavigationSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapNavigationSpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //endregion

    public void init() {
        // Starting value until the first progress arrives; txtSpeed must already be bound.
        txtSpeed.setText("0");
    }

    //region Navigation events

    @Subscribe
    public void onNavigationResumed(OnNavigationResumedEvent event) {
        updateSpeed(this.navigationManager.getCurrentProgress());
        // The speed is updated before the container is shown, so the last speed from before the
        // pause never appears.
        layNavigationSpeed.setVisibility(VISIBLE);
    }

    @Subscribe
    public void onNavigationPaused(OnNavigationPausedEvent event) {
        // INVISIBLE keeps the layout's space, so surrounding views do not shift when navigation
        // pauses.
        layNavigationSpeed.setVisibility(INVISIBLE);
    }

    @Subscribe
    public void onNavigationStateUpdated(OnNavigationProgressUpdatedEvent event) {
        updateSpeed(event.state);
    }

    @Subscribe
    public void onNavigationStateForceUpdated(OnNavigationProgressPreviewEvent event) {
        updateSpeed(event.state);
    }

    public void updateSpeed(NavigationProgress state) {
        // A null progress shows 0 instead of keeping the last speed on screen.
        if (state == null) {
            txtSpeed.setText("0");
        } else {
            // The int cast drops the fraction toward zero, so a speed of 12.9 shows as 12 and 0.8
            // shows as 0.
            txtSpeed.setText(String.valueOf((int) state.speed));
        }
    }

    //endregion
}
