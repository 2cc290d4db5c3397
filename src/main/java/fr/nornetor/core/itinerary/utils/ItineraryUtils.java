package fr.nornetor.core.itinerary.utils;

import java.util.ArrayList;
import java.util.List;

import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.ItineraryInstruction;
import fr.nornetor.core.itinerary.ItinerarySection;

/**
 * What an itinerary was computed with (bike speed, profile, type, transport modes), the defaults used when
 * nothing is known, and its instructions as one list.
 */
public class ItineraryUtils {

    // --- CONSTANTS ---------------------------------------------------------------------------------

    /** km/h */
    public static final int DEFAULT_BIKE_AVERAGE_SPEED = 12;
    /** km/h */
    public static final int DEFAULT_PEDESTRIAN_AVERAGE_SPEED = 5;

    // --- DEFAULTS ----------------------------------------------------------------------------------

    /** The bike's default speed when the bike is among the modes, else the walking speed (km/h). */
    public static int getDefaultAverageSpeed(List<String> transportModes) {
        return transportModes != null && transportModes.contains("BIKE") ? DEFAULT_BIKE_AVERAGE_SPEED : DEFAULT_PEDESTRIAN_AVERAGE_SPEED;
    }

    public static String getDefaultProfile() {
        return ItineraryBikeProfileUtils.MEDIAN;
    }

    public static String getDefaultType() {
        return ItineraryBikeTypeUtils.REGULAR;
    }

    // --- FROM AN ITINERARY -------------------------------------------------------------------------

    /** Average speed of the first bike section that tells it, else the default for the itinerary's modes. */
    public static int getBikeAverageSpeed(Itinerary itinerary) {
        for (ItinerarySection section : itinerary.sections) {
            if (section.isBike() && section.bikeDetails != null && section.bikeDetails.averageSpeed > 0) {
                return section.bikeDetails.averageSpeed;
            }
        }
        return getDefaultAverageSpeed(getTransportModes(itinerary));
    }

    /** Profile of the first bike section that tells it, else the default. */
    public static String getBikeProfile(Itinerary itinerary) {
        for (ItinerarySection section : itinerary.sections) {
            if (section.isBike() && section.bikeDetails != null && section.bikeDetails.profile != null) {
                return section.bikeDetails.profile;
            }
        }
        return getDefaultProfile();
    }

    /** Bike type of the first bike section that tells it, else the default. Never null. */
    public static String getBikeType(Itinerary itinerary) {
        for (ItinerarySection section : itinerary.sections) {
            if (section.isBike() && section.bikeDetails != null && section.bikeDetails.bikeType != null) {
                return section.bikeDetails.bikeType;
            }
        }
        return getDefaultType();
    }

    /** The sections' transport modes, each once, in route order. */
    public static List<String> getTransportModes(Itinerary itinerary) {
        List<String> transportModes = new ArrayList<>();
        for (ItinerarySection section : itinerary.sections) {
            if (section.transportMode != null && !transportModes.contains(section.transportMode)) {
                transportModes.add(section.transportMode);
            }
        }
        return transportModes;
    }

    /** Every section's instructions, in route order. */
    public static List<ItineraryInstruction> getAllSectionsInstructions(Itinerary itinerary) {
        List<ItineraryInstruction> instructions = new ArrayList<>();
        for (ItinerarySection section : itinerary.sections) {
            instructions.addAll(section.getInstructions());
        }
        return instructions;
    }
}
