/*
 * Search rows for the shared-bike stations: the whole station list is read from the repository
 * once, when the adapter is built, and each row shows the station's name over its address, so
 * typed words are matched against both.
 */
package fr.nornetor.views.search.adapters;

import android.content.Context;

import fr.nornetor.core.bikestations.BikeStation;
import fr.nornetor.core.bikestations.repositories.BikeStationRepository;
import fr.nornetor.injects.DependencyInjector;
import fr.geoveloparis.R;

/**
 * The shared-bike stations, filtered by name and address.
 */
public class BikeStationsSearchAdapter extends SearchRowsAdapter<BikeStation> {

    public BikeStationsSearchAdapter(Context context) {
        super(context, R.drawable.ic_bss, DependencyInjector.from(context).bikeStationRepository().all());
    }

    @Override
    protected String getTitle(BikeStation station) {
        return station.name;
    }

    @Override
    protected String getSubtitle(BikeStation station) {
        return station.address;
    }
}
