package fr.nornetor.views.map.osmdroid.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

import java.util.HashSet;
import java.util.Set;

/**
 * The report markers of the osmdroid map. Markers falling in the same cell of a grid (cell side in dp)
 * are drawn once, so that close reports do not pile up.
 */
public class ReportPoiOverlay extends FolderOverlay {

    // --- FIELDS --------------------------------------------------------------------------------------------------- //

    protected final float density;
    protected int gridSize = 50;
    private final Point screenPoint = new Point();

    public ReportPoiOverlay(Context context) {
        super();
        density = context.getResources().getDisplayMetrics().density;
    }

    /** Side of a grid cell, in dp (1 draws every marker apart from those on the same spot). */
    public void setGridSize(int gridSize) {
        this.gridSize = Math.max(1, gridSize);
    }

    public boolean add(Marker marker) {
        return super.add(marker);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || !isEnabled()) {
            return;
        }
        float cell = gridSize * density;
        Set<Long> usedCells = new HashSet<>();
        for (Overlay overlay : getItems()) {
            if (overlay instanceof Marker) {
                mapView.getProjection().toPixels(((Marker) overlay).getPosition(), screenPoint);
                long key = (((long) Math.floor(screenPoint.x / cell)) << 32) ^ ((long) Math.floor(screenPoint.y / cell) & 0xffffffffL);
                if (!usedCells.add(key)) {
                    continue;
                }
            }
            overlay.draw(canvas, mapView, false);
        }
    }
}
