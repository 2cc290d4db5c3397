package fr.nornetor.core.itinerary.utils;

import fr.geoveloparis.R;

/**
 * Icons of the bike facilities an instruction's way may have.
 */
public class ItineraryInstructionRoadTypeUtils {

    /**
     * The facility icon of the road type, or -1 when the way has no bike facility (or the type is unknown).
     */
    public static int getResourceDrawable(String roadType) {
        if (roadType == null) {
            return -1;
        }
        switch (roadType) {
            case "CYCLEWAY":
                return R.drawable.gv_ic_road_type_cycleway;
            case "CYCLE_LANE":
                return R.drawable.gv_ic_road_type_cycle_lane;
            case "GREENWAY":
                return R.drawable.gv_ic_road_type_greenway;
            case "BUS_LANE":
                return R.drawable.gv_ic_road_type_bus_lane;
            default:
                return -1;
        }
    }
}
