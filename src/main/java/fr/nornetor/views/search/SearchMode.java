/*
 * Lists the three kinds of search and gives each one a drawable for its icon.
 */
package fr.nornetor.views.search;

import fr.geoveloparis.R;

public enum SearchMode {
    ADDRESS,
    BIKE_STATION,
    RIDE;

    public int getIcon() {
        int icon = R.drawable.ic_place;
        // Every constant has its own case; ic_place is only the starting value.
        switch (this) {
            case ADDRESS:
                icon = R.drawable.ic_place;
                break;
            case BIKE_STATION:
                icon = R.drawable.ic_bss;
                break;
            case RIDE:
                icon = R.drawable.ic_rides;
        }
        return icon;
    }

}
