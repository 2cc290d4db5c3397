package fr.nornetor.core.navigation.events;

/**
 * Asks the navigation manager to resume a paused navigation (centre-on-position button).
 */
public class ResumeNavigationEvent {

}
