/*
 * Lists the report categories and resolves them from text. It decides which categories are enabled
 * by reading a string array resource, and it maps each category to a marker drawable. The enabled
 * list is built once and kept in a static field that every constant shares. isAvailable checks
 * membership in that list, so its answers reflect whatever the resources held on the first call.
 */
package fr.nornetor.core.reports;

import android.content.Context;

import fr.geoveloparis.R;

import java.util.ArrayList;

public enum ReportTypeCode {
    BIKE_FACILITY,
    BIKE_PARKING,
    CARTOGRAPHIC_ISSUE,
    RATE_CYCLABILITY,
    TO_DO_TO_SEE,
    DANGEROUS,
    ROADWORK,
    ROAD_BLOCKED,
    POTHOLE,
    GCUM;

    /**
     * Compares names case-insensitively, so "pothole" yields POTHOLE. An unknown name or a null
     * name matches nothing and yields null.
     */
    public static ReportTypeCode lookup(String name) {
        for (ReportTypeCode reportTypeCode : ReportTypeCode.values()) {
            if (reportTypeCode.name().equalsIgnoreCase(name))
                return reportTypeCode;
        }
        return null;
    }

    /**
     * Filled lazily on the first getAllowedReportTypes call and then reused by all constants for
     * every context.
     */
    private static ArrayList<ReportTypeCode> allowedReportTypes;

    public boolean isAvailable(Context context) {
        return getAllowedReportTypes(context).contains(this);
    }

    public static ArrayList<ReportTypeCode> getAllowedReportTypes(Context context) {
        // Only the first call reads resources, so only the context passed then is used; later
        // calls return the same list object.
        if (allowedReportTypes == null) {
            allowedReportTypes = new ArrayList<>();
            String[] availableReportTypes = context.getResources().getStringArray(R.array.available_report_types);
            for (String availableReportType : availableReportTypes) {
                // Each array entry must be a constant's exact name, because valueOf is
                // case-sensitive, unlike lookup. An entry that names no constant throws
                // IllegalArgumentException.
                ReportTypeCode reportTypeCode = ReportTypeCode.valueOf(availableReportType);
                if (reportTypeCode != null) {
                    allowedReportTypes.add(reportTypeCode);
                }
            }
        }
        return allowedReportTypes;
    }

    /**
     * Returns a drawable resource id chosen per constant by the switch below, not a loaded
     * drawable.
     */
    public int getDrawable(Context context) {
        int drawable;
        switch (this) {
            case BIKE_FACILITY:
                drawable = R.drawable.ic_marker_report_bike_facilities;
                break;
            case BIKE_PARKING:
                drawable = R.drawable.ic_marker_report_parking;
                break;
            case CARTOGRAPHIC_ISSUE:
                drawable = R.drawable.ic_marker_report_map_error;
                break;
            case TO_DO_TO_SEE:
                drawable = R.drawable.ic_marker_report_add_place;
                break;
            case DANGEROUS:
                drawable = R.drawable.ic_marker_report_dangerous;
                break;
            case ROADWORK:
                drawable = R.drawable.ic_marker_report_roadwork;
                break;
            case ROAD_BLOCKED:
                drawable = R.drawable.ic_marker_report_blocked_road;
                break;
            case POTHOLE:
                drawable = R.drawable.ic_marker_report_deformed_road;
                break;
            case GCUM:
                drawable = R.drawable.ic_gcum;
                break;
            // RATE_CYCLABILITY, and any constant added without its own case.
            default:
                drawable = R.drawable.ic_contribution;
                break;
        }
        return drawable;
    }
}
