package fr.nornetor.views.map.osmdroid.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * One drawable drawn at a point of the osmdroid map, centred on it or standing on it.
 */
public class MarkerOverlay extends Overlay {

    /** How the drawable sits on its point */
    public enum Mode {
        /** centred on the point */
        CENTER,
        /** its bottom middle on the point (a pin) */
        BOTTOM
    }

    // --- FIELDS --------------------------------------------------------------------------------------------------- //

    protected final Drawable drawable;
    protected final Mode mode;
    protected final GeoPoint geoPoint;
    private final Point screenPoint = new Point();

    public MarkerOverlay(Context context, int drawableId, Mode mode, GeoPoint geoPoint) {
        super();
        this.drawable = ContextCompat.getDrawable(context, drawableId);
        this.mode = mode;
        this.geoPoint = geoPoint;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || !isEnabled() || drawable == null) {
            return;
        }
        mapView.getProjection().toPixels(geoPoint, screenPoint);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        int left = screenPoint.x - width / 2;
        int top = mode == Mode.CENTER ? screenPoint.y - height / 2 : screenPoint.y - height;
        drawable.setBounds(left, top, left + width, top + height);
        drawable.draw(canvas);
    }
}
