package fr.nornetor.core.itinerary.exceptions;

/**
 * An itinerary request that can not be built from what its builder was given.
 */
public class RequestBuidlerException extends Exception {

    public RequestBuidlerException(String message) {
        super(message);
    }
}
