package fr.nornetor.core.pois;

import java.util.ArrayList;

/**
 * A list of points of interest that can travel as one serializable fragment argument.
 */
public class PoiList extends ArrayList<Poi> {
}
