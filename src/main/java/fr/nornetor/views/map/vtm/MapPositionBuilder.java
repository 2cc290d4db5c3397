package fr.nornetor.views.map.vtm;

import fr.nornetor.core.engine.Bounds;

import org.oscim.core.BoundingBox;
import org.oscim.core.MapPosition;
import org.oscim.map.Map;

/**
 * A map position (centre x/y in Mercator map coordinates, zoom level, bearing, tilt) of which only
 * some fields may be set. {@link #updateFrom(MapPositionBuilder)} takes the fields set in another
 * builder and keeps the others, so that requests made while the map moves can be merged into one
 * target.
 */
public class MapPositionBuilder {

    // --- FIELDS --------------------------------------------------------------------------------------------------- //

    protected Double x;
    protected Double y;
    /** Scale (2^zoom), exact: set by a zoom level or by fitting bounds */
    protected Double scale;
    protected Float bearing;
    protected Float tilt;

    public MapPositionBuilder() {
    }

    /** A builder with every field set from the position. */
    public MapPositionBuilder(MapPosition mapPosition) {
        x = mapPosition.x;
        y = mapPosition.y;
        scale = mapPosition.scale;
        bearing = mapPosition.bearing;
        tilt = mapPosition.tilt;
    }

    // --- SETTERS -------------------------------------------------------------------------------------------------- //

    public MapPositionBuilder setX(double x) {
        this.x = x;
        return this;
    }

    public MapPositionBuilder setY(double y) {
        this.y = y;
        return this;
    }

    public MapPositionBuilder setZoomLevel(int zoomLevel) {
        this.scale = (double) (1 << Math.max(0, zoomLevel));
        return this;
    }

    public MapPositionBuilder setBearing(float bearing) {
        this.bearing = bearing;
        return this;
    }

    public MapPositionBuilder setTilt(float tilt) {
        this.tilt = tilt;
        return this;
    }

    /**
     * Centre and scale that show the whole bounds on the map's view. The bearing and tilt are those of
     * the current target, if any.
     */
    public MapPositionBuilder setBounds(Map map, Bounds bounds, MapPositionBuilder current) {
        MapPosition mapPosition = new MapPosition();
        BoundingBox boundingBox = new BoundingBox(bounds.south, bounds.west, bounds.north, bounds.east);
        // a map not laid out yet will fill the screen
        int width = map.getWidth() > 0 ? map.getWidth() : map.getScreenWidth();
        int height = map.getHeight() > 0 ? map.getHeight() : map.getScreenHeight();
        mapPosition.setByBoundingBox(boundingBox, width, height);
        x = mapPosition.x;
        y = mapPosition.y;
        scale = mapPosition.scale;
        if (current != null) {
            if (current.bearing != null) {
                bearing = current.bearing;
            }
            if (current.tilt != null) {
                tilt = current.tilt;
            }
        }
        return this;
    }

    // --- MERGE ---------------------------------------------------------------------------------------------------- //

    /** Takes the fields set in the other builder; the others stay. */
    public MapPositionBuilder updateFrom(MapPositionBuilder other) {
        if (other != null) {
            if (other.x != null) x = other.x;
            if (other.y != null) y = other.y;
            if (other.scale != null) scale = other.scale;
            if (other.bearing != null) bearing = other.bearing;
            if (other.tilt != null) tilt = other.tilt;
        }
        return this;
    }

    /** The position, with 0.5/0.5 (latitude and longitude 0), scale 1, north up and no tilt where unset. */
    public MapPosition toMapPosition() {
        MapPosition mapPosition = new MapPosition();
        mapPosition.set(x != null ? x : 0.5,
                y != null ? y : 0.5,
                scale != null ? scale : 1,
                bearing != null ? bearing : 0,
                tilt != null ? tilt : 0);
        return mapPosition;
    }

    @Override
    public String toString() {
        return "MapPositionBuilder{x=" + x + ", y=" + y + ", scale=" + scale + ", bearing=" + bearing + ", tilt=" + tilt + "}";
    }
}
