package fr.nornetor.core.user.events;

/**
 * Posted when the user's account changes (login, logout, profile update).
 */
public class OnUserAccountUpdatedEvent {
}
