package fr.nornetor.core.navigation;

import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.itinerary.ItineraryInstruction;
import fr.nornetor.core.itinerary.ItinerarySection;

import java.util.List;

/**
 * A section's line measured for the guidance: the distance along the line at each of its points,
 * and the projection of a position onto the line.
 */
class SectionTrack {

    // --- FIELDS ------------------------------------------------------------------------------------------------------------------------------------------------- //

    final ItinerarySection section;
    final List<GeoPoint> points;
    /** Distance along the line at each point (metres) */
    final double[] cumulated;
    /** Length of the line (metres) */
    final double length;

    /** Where a position falls on the line */
    static class Projection {
        /** Index of the segment (from point segment to point segment + 1) */
        int segment;
        /** Distance along the line of the projected point (metres) */
        double along;
        /** Distance from the position to the line (metres) */
        double distance;
    }

    // --- CONSTRUCTORS ------------------------------------------------------------------------------------------------------------------------------------------- //

    SectionTrack(ItinerarySection section) {
        this.section = section;
        this.points = section.geometry;
        int size = points != null ? points.size() : 0;
        cumulated = new double[size];
        for (int i = 1; i < size; i++) {
            cumulated[i] = cumulated[i - 1] + points.get(i - 1).distanceTo(points.get(i));
        }
        length = size > 0 ? cumulated[size - 1] : 0;
    }

    // --- METHODS ------------------------------------------------------------------------------------------------------------------------------------------------ //

    /** Distance along the line of an instruction's point */
    double alongOf(ItineraryInstruction instruction) {
        if (cumulated.length == 0) {
            return 0;
        }
        int index = Math.max(0, Math.min(instruction.indexInGeometry, cumulated.length - 1));
        return cumulated[index];
    }

    /**
     * The closest point of the line to the position, searched from the segment fromSegment on
     * (a position never goes back along the line).
     */
    Projection project(GeoPoint position, int fromSegment) {
        Projection best = new Projection();
        best.distance = Double.MAX_VALUE;
        if (points == null || points.isEmpty()) {
            return best;
        }
        if (points.size() == 1) {
            best.distance = position.distanceTo(points.get(0));
            return best;
        }
        double cosLatitude = Math.cos(Math.toRadians(position.getLatitude()));
        double metresPerDegree = Math.toRadians(GeoPoint.EARTH_RADIUS);
        for (int i = Math.max(0, fromSegment); i < points.size() - 1; i++) {
            GeoPoint a = points.get(i);
            GeoPoint b = points.get(i + 1);
            // Local plane around the position (metres), precise enough at a segment's scale
            double ax = (a.getLongitude() - position.getLongitude()) * cosLatitude * metresPerDegree;
            double ay = (a.getLatitude() - position.getLatitude()) * metresPerDegree;
            double bx = (b.getLongitude() - position.getLongitude()) * cosLatitude * metresPerDegree;
            double by = (b.getLatitude() - position.getLatitude()) * metresPerDegree;
            double dx = bx - ax;
            double dy = by - ay;
            double squaredLength = dx * dx + dy * dy;
            double t = squaredLength > 0 ? Math.max(0, Math.min(1, -(ax * dx + ay * dy) / squaredLength)) : 0;
            double px = ax + t * dx;
            double py = ay + t * dy;
            double distance = Math.sqrt(px * px + py * py);
            if (distance < best.distance) {
                best.distance = distance;
                best.segment = i;
                best.along = cumulated[i] + t * (cumulated[i + 1] - cumulated[i]);
            }
        }
        return best;
    }
}
