/*
 * Turns instruction type codes into a drawable resource and a localised phrase. Any code starting
 * with ROUNDABOUT gets the roundabout icon, and a phrase whose exit number is read from the code's
 * trailing digits. Null and unknown codes fall back to going straight. The icon method and the
 * text method both test the roundabout case before null and before their switch, so the two stay
 * in step.
 */
package fr.nornetor.core.itinerary.utils;

import android.content.Context;

import fr.geoveloparis.R;

/**
 * What an instruction type code means: its icon, its wording, and for a roundabout ("ROUNDABOUT_EXIT_n") the exit
 * to take.
 */
public class ItineraryInstructionTypeUtils {

    // --- CONSTANTS ---------------------------------------------------------------------------------

    public static final String ROUNDABOUT_PREFIX = "ROUNDABOUT";

    // --- METHODS -----------------------------------------------------------------------------------

    public static boolean isRoundAbout(String type) {
        // A prefix test, so "ROUNDABOUT" alone or any longer code starting with it counts; null
        // gives false.
        return type != null && type.startsWith(ROUNDABOUT_PREFIX);
    }

    /**
     * The exit number ending a roundabout type ("ROUNDABOUT_EXIT_3" gives 3), 0 when there is none.
     */
    public static int getRoundAboutExitNumber(String type) {
        // Also catches null, so the code below can read type.
        if (!isRoundAbout(type)) {
            return 0;
        }
        // Walks back from the end over digits: for "ROUNDABOUT_EXIT_12" (length 18), start stops
        // at 16, just past the last underscore, and the result is 12.
        int start = type.length();
        while (start > 0 && Character.isDigit(type.charAt(start - 1))) {
            start--;
        }
        // With no trailing digits start is unchanged and the result is 0, e.g. for "ROUNDABOUT". A
        // digit run too long for an int makes parseInt throw NumberFormatException.
        return start == type.length() ? 0 : Integer.parseInt(type.substring(start));
    }

    /** The arrow of the instruction type (straight ahead when unknown). */
    public static int getResourceDrawable(String type) {
        // Tested before the switch, since roundabout codes vary with the exit number and can't be
        // listed as cases.
        if (isRoundAbout(type)) {
            return R.drawable.gv_ic_instruction_type_roundabout;
        }
        // A switch on a null String throws NullPointerException, hence this guard.
        if (type == null) {
            return R.drawable.gv_ic_instruction_type_arrow_go_straight;
        }
        switch (type) {
            case "HEAD_ON":
                return R.drawable.gv_ic_instruction_type_arrow_head_on;
            case "TURN_LEFT":
                return R.drawable.gv_ic_instruction_type_arrow_turn_left;
            case "TURN_RIGHT":
                return R.drawable.gv_ic_instruction_type_arrow_turn_right;
            case "TURN_SLIGHT_LEFT":
                return R.drawable.gv_ic_instruction_type_arrow_turn_slight_left;
            case "TURN_SLIGHT_RIGHT":
                return R.drawable.gv_ic_instruction_type_arrow_turn_slight_right;
            case "TURN_SHARP_LEFT":
                return R.drawable.gv_ic_instruction_type_arrow_turn_sharp_left;
            case "TURN_SHARP_RIGHT":
                return R.drawable.gv_ic_instruction_type_arrow_turn_sharp_right;
            case "U_TURN":
                return R.drawable.gv_ic_instruction_type_arrow_u_turn;
            case "LEAVE_AGAINST_ALLOWED_DIRECTION":
                return R.drawable.gv_ic_instruction_type_arrow_leave_against_allowed_direction;
            case "REACHED_YOUR_DESTINATION":
                // The arrival gets the itinerary's arrival icon rather than an arrow.
                return R.drawable.gv_ic_itinerary_arrival;
            // Unlisted codes, GO_STRAIGHT among them, end up here.
            default:
                return R.drawable.gv_ic_instruction_type_arrow_go_straight;
        }
    }

    /** The notification's small icon for the instruction type. */
    public static int getResourceDrawableForNotification(String type) {
        // Gives the same icon as getResourceDrawable for every code.
        return getResourceDrawable(type);
    }

    /** The icon a watch shows for the instruction type. */
    public static int getResourceDrawableForWatchNotification(String type) {
        // Same icon as getResourceDrawable for every code.
        return getResourceDrawable(type);
    }

    /** The action the instruction asks for, e.g. "Turn left" or "At the roundabout, take exit 2". */
    public static String toReadableString(Context context, String type) {
        if (isRoundAbout(type)) {
            // The exit number fills the string's format argument, so a roundabout code without
            // digits reads as exit 0.
            return context.getString(R.string.instruction_type_roundabout, getRoundAboutExitNumber(type));
        }
        // Same guard as for the icons, needed before the switch.
        if (type == null) {
            return context.getString(R.string.instruction_type_go_straight);
        }
        switch (type) {
            case "HEAD_ON":
                return context.getString(R.string.instruction_type_head_on);
            case "TURN_LEFT":
                return context.getString(R.string.instruction_type_turn_left);
            case "TURN_RIGHT":
                return context.getString(R.string.instruction_type_turn_right);
            case "TURN_SLIGHT_LEFT":
                return context.getString(R.string.instruction_type_turn_slight_left);
            case "TURN_SLIGHT_RIGHT":
                return context.getString(R.string.instruction_type_turn_slight_right);
            case "TURN_SHARP_LEFT":
                return context.getString(R.string.instruction_type_turn_sharp_left);
            case "TURN_SHARP_RIGHT":
                return context.getString(R.string.instruction_type_turn_sharp_right);
            case "U_TURN":
                return context.getString(R.string.instruction_type_u_turn);
            case "LEAVE_AGAINST_ALLOWED_DIRECTION":
                return context.getString(R.string.instruction_type_leave_against_allowed_direction);
            case "REACHED_YOUR_DESTINATION":
                return context.getString(R.string.instruction_type_reached_your_destination);
            // The same fallback as the icons, so an unknown code both reads and looks like going
            // straight.
            default:
                return context.getString(R.string.instruction_type_go_straight);
        }
    }
}
