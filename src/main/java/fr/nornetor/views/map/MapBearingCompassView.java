package fr.nornetor.views.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;

import fr.nornetor.injects.base.BaseFrameLayout;
import fr.nornetor.views.map.events.UpdateMapBearingEvent;

/**
 * Compass of the map: shows while the map is turned away from north, pointing north; a tap turns the
 * map back to north. Once north is up again it fades out after a few seconds.
 */
public class MapBearingCompassView extends BaseFrameLayout {

    // --- FIELDS --------------------------------------------------------------------------------------------------- //

    protected ImageView imgBearing;

    /** Fade of the compass when it hides */
    protected Animation animOut;

    /** The map's bearing, in degrees (0: north up) */
    protected float bearing = 0;

    public MapBearingCompassView(Context context) {
        super(context);
    }

    public MapBearingCompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapBearingCompassView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** North is up at first: nothing to show. */
    public void init() {
        hide();
    }

    // --- BEARING -------------------------------------------------------------------------------------------------- //

    /** Turns the map back to north. */
    public void onBearingClicked() {
        bus.post(new UpdateMapBearingEvent(0));
    }

    /**
     * The map turned: the compass points north (turned by the opposite of the map's bearing); back to
     * north, it hides a bit later.
     */
    public void onBearingChanged(float bearing) {
        this.bearing = bearing;
        if (imgBearing == null) {
            return;
        }
        imgBearing.setRotation(-bearing);
        if (bearing != 0) {
            imgBearing.clearAnimation();
            imgBearing.setVisibility(VISIBLE);
        } else {
            waitBeforeHide();
        }
    }

    /** Runs a few seconds after the map is back to north; hides unless it turned again. */
    public void waitBeforeHide() {
        if (bearing == 0) {
            hideWithAnimation();
        }
    }

    public void hideWithAnimation() {
        if (imgBearing != null && imgBearing.getVisibility() == VISIBLE) {
            imgBearing.startAnimation(animOut);
            hide();
        }
    }

    public void hide() {
        if (imgBearing != null) {
            imgBearing.setVisibility(GONE);
        }
    }
}
