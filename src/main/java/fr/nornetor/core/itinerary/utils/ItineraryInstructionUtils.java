package fr.nornetor.core.itinerary.utils;

import android.content.Context;
import android.text.TextUtils;

import fr.geoveloparis.R;
import fr.nornetor.core.engine.GeoLineString;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.itinerary.ItineraryInstruction;

/**
 * Wording of instructions: the road taken, the action, and for the first instruction the heading.
 */
public class ItineraryInstructionUtils {

    /**
     * The name of the road the instruction leads onto, or "" when it has none.
     */
    public static String getRoadName(Context context, ItineraryInstruction instruction) {
        return instruction.roadName == null ? "" : instruction.roadName.trim();
    }

    /** "<b>Turn left</b> onto <b>Rue X</b>" (no road part when the road has no name). */
    public static String toReadableHtmlString(Context context, ItineraryInstruction instruction) {
        String action = "<b>" + TextUtils.htmlEncode(ItineraryInstructionTypeUtils.toReadableString(context, instruction.type)) + "</b>";
        return withRoad(context, action, instruction);
    }

    /**
     * "Head <b>north</b> on <b>Rue X</b>": the heading is that of the line from the instruction's point to the next
     * point of its section.
     */
    public static String toReadableCardinalDirectionHtmlString(Context context, ItineraryInstruction instruction) {
        String direction = getCardinalDirection(context, instruction);
        if (direction == null) {
            return toReadableHtmlString(context, instruction);
        }
        String action = TextUtils.htmlEncode(context.getString(R.string.instruction_type_head_on)) + " <b>" + TextUtils.htmlEncode(direction) + "</b>";
        return withRoad(context, action, instruction);
    }

    private static String withRoad(Context context, String action, ItineraryInstruction instruction) {
        String roadName = getRoadName(context, instruction);
        if (roadName.isEmpty()) {
            return action;
        }
        return action + " " + TextUtils.htmlEncode(context.getString(R.string.instruction_onto)) + " <b>" + TextUtils.htmlEncode(roadName) + "</b>";
    }

    /** One of the eight compass points, or null when the section's line does not tell. */
    private static String getCardinalDirection(Context context, ItineraryInstruction instruction) {
        if (instruction.section == null || instruction.section.geometry == null) {
            return null;
        }
        GeoLineString geometry = instruction.section.geometry;
        int index = instruction.indexInGeometry;
        if (index < 0 || index + 1 >= geometry.size()) {
            return null;
        }
        double bearing = bearing(geometry.get(index), geometry.get(index + 1));
        int[] names = {R.string.direction_north, R.string.direction_north_east, R.string.direction_east,
                R.string.direction_south_east, R.string.direction_south, R.string.direction_south_west,
                R.string.direction_west, R.string.direction_north_west};
        return context.getString(names[(int) Math.round(bearing / 45.0) % 8]);
    }

    /** Initial bearing from a to b, degrees clockwise from north in [0, 360). */
    private static double bearing(GeoPoint a, GeoPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }
}
