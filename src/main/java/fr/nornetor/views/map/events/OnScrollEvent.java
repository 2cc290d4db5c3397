package fr.nornetor.views.map.events;

/**
 * Posted when the map moves; isUserScroll tells whether the user moved it.
 */
public class OnScrollEvent {

    public final boolean isUserScroll;

    public OnScrollEvent(boolean isUserScroll) {
        this.isUserScroll = isUserScroll;
    }
}
