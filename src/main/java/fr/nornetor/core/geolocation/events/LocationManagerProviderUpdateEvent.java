package fr.nornetor.core.geolocation.events;

/**
 * Posted when the location provider is turned on or off.
 */
public class LocationManagerProviderUpdateEvent {
}
