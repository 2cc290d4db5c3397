package fr.nornetor.views.events;

/**
 * Asks for the navigation voice guide to be turned on or off.
 */
public class EnableVoiceGuideEvent {

    public final boolean enabled;

    public EnableVoiceGuideEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
