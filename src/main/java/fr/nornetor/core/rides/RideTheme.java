package fr.nornetor.core.rides;

import java.io.Serializable;

/**
 * A theme rides are grouped by (heritage, nature...).
 */
public class RideTheme implements Serializable {

    public long id;

    public String title;
}
