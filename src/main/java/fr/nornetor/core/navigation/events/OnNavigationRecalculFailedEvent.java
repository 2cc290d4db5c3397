package fr.nornetor.core.navigation.events;

/**
 * Posted when the recalculation failed; message tells why.
 */
public class OnNavigationRecalculFailedEvent {

    public final String message;

    public OnNavigationRecalculFailedEvent(String message) {
        this.message = message;
    }
}
