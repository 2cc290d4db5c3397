package fr.nornetor.core.navigation;

import fr.nornetor.core.itinerary.ItineraryInstruction;

/**
 * Tells when a feed-back manager announces the coming instruction: once when it becomes the
 * coming one, and again once it is close.
 */
class InstructionAnnouncer {

    /** The coming instruction is announced again closer than this (metres) */
    static final double CLOSE_INSTRUCTION_DISTANCE = 50;

    private ItineraryInstruction announcedInstruction;
    private boolean announcedAsClose;

    /** @return true when the progress must be announced */
    boolean mustAnnounce(NavigationProgress progress) {
        if (progress == null || progress.currentInstruction == null) {
            return false;
        }
        boolean close = isClose(progress);
        if (progress.currentInstruction != announcedInstruction) {
            announcedInstruction = progress.currentInstruction;
            announcedAsClose = close;
            return true;
        }
        if (close && !announcedAsClose) {
            announcedAsClose = true;
            return true;
        }
        return false;
    }

    static boolean isClose(NavigationProgress progress) {
        return progress.distanceToNextInstruction < CLOSE_INSTRUCTION_DISTANCE;
    }

    /** The next progress announces its instruction again (back on the route, new itinerary...) */
    void reset() {
        announcedInstruction = null;
        announcedAsClose = false;
    }
}
