package fr.nornetor.core.pois;

import java.io.Serializable;

/**
 * A label a point of interest may carry (e.g. "Bike friendly").
 */
public class PoiLabel implements Serializable {

    public long id;

    public String title;
}
