package fr.nornetor.views.map.vtm.layers;

/**
 * A layer that goes into the map's layer group of its priority, so that layers stack in the same order
 * whatever order they are added in (a higher priority is drawn above and gets gestures first).
 */
public interface SortableLayer {

    /** The layer groups of the map, from the bottom up */
    enum LayerPriority {
        BASE(10),
        CYCLABILITY(20),
        ITINERARIES(30),
        RIDES(40),
        MARKERS(50),
        DETAILS(60),
        USER_LOCATION(70),
        SCALE_BAR(80),
        GESTURES(90);

        private final int priority;

        LayerPriority(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }
    }

    int getPriority();
}
