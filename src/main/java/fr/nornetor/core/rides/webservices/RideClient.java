/*
 * Fetches rides and ride themes from the server; each method returns nothing and delivers its list
 * through the callback.
 */
package fr.nornetor.core.rides.webservices;

import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.rides.Ride;
import fr.nornetor.core.rides.RideTheme;

import java.util.List;

/**
 * The rides and their themes.
 */
public interface RideClient {

    void getRides(NornetorCallback<List<Ride>> callback);

    void getRideThemes(NornetorCallback<List<RideTheme>> callback);
}
