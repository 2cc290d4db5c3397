package fr.nornetor.core.rides.comparators;

import java.util.Comparator;

import fr.nornetor.core.rides.RideSetComposition;

/**
 * Orders a ride set's rides by their position in the set.
 */
public class RideSetCompositionComparator implements Comparator<RideSetComposition> {

    @Override
    public int compare(RideSetComposition first, RideSetComposition second) {
        return Integer.compare(first.position, second.position);
    }
}
