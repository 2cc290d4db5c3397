/*
 * Loads every stored user place on a worker thread and passes the list to the map's user-place
 * renderer on the main thread.
 */
package fr.nornetor.views.map.tasks;

import android.os.AsyncTask;

import fr.nornetor.core.userplaces.UserPlace;
import fr.nornetor.core.userplaces.repositories.UserPlaceRepository;
import fr.nornetor.views.map.NornetorMapView;

import java.util.List;

/**
 * Reads the user's places from their repository off the main thread, then shows them on the map.
 */
public class RefreshUserPlaceOnMapAsyncTask extends AsyncTask<Void, Void, List<UserPlace>> {

    protected final NornetorMapView mapView;
    protected final UserPlaceRepository userPlaceRepository;

    public RefreshUserPlaceOnMapAsyncTask(NornetorMapView mapView, UserPlaceRepository userPlaceRepository) {
        this.mapView = mapView;
        this.userPlaceRepository = userPlaceRepository;
    }

    @Override
    protected List<UserPlace> doInBackground(Void... params) {
        // Reading the repository here keeps storage access off the main thread.
        return userPlaceRepository.all();
    }

    @Override
    protected void onPostExecute(List<UserPlace> userPlaces) {
        // A null result is dropped and the places already drawn stay; an empty list is still
        // passed on.
        if (userPlaces != null) {
            mapView.getUserPlaceManager().display(userPlaces);
        }
    }
}
