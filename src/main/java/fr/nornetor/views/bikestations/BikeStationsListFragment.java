/*
 * Lists the shared-bike stations from the repository, sorted once by distance from the user when
 * init runs. Each change to the filter field rebuilds the adapter from that sorted list, keeping
 * the stations whose name or address contains the lowercased text, so the distance order survives
 * filtering. A tap posts ShowRootFragmentEvent at once, then posts the station selection on a
 * later main-thread turn, so the map screen comes back before it receives the station.
 */
package fr.nornetor.views.bikestations;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fr.nornetor.core.bikestations.BikeStation;
import fr.nornetor.core.bikestations.repositories.BikeStationRepository;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.utils.Distances;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Strings;
import fr.nornetor.injects.base.BaseFragment;
import fr.nornetor.views.bikestations.utils.BikeStationAvailabilities;
import fr.nornetor.views.common.Titlable;
import fr.nornetor.views.events.ShowRootFragmentEvent;
import fr.nornetor.views.map.events.OnBikeStationSelectedEvent;
import fr.geoveloparis.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * The shared-bike stations (menu): nearest to the user first, filtered by name or address, each
 * with its availability. A tap shows the station on the map.
 */
@EFragment(R.layout.frg_bike_stations_list)
public class BikeStationsListFragment extends BaseFragment implements Titlable
{
    // --- INJECTS ---------------------------------------------------------------------------------
    @Inject
    protected BikeStationRepository bssRepository;
    @Inject
    protected GeoLocationManager geoLocationManager;

    // --- VIEWS -----------------------------------------------------------------------------------
    @ViewById(R.id.edtFilter)
    protected EditText edtFilter;

    @ViewById(R.id.txtEmpty)
    protected TextView txtEmpty;

    @ViewById(R.id.lstStations)
    protected ListView lstStations;

    // --- FIELDS ----------------------------------------------------------------------------------
    private List<BikeStation> stations = new ArrayList<>();

    // --- METHODS ---------------------------------------------------------------------------------
    @Override
    public String getTitle()
    {
        return appContext.getString(R.string.bss_stations_list_title);
    }

    @AfterViews
    public void init()
    {
        Logs.info(this, "init");

        // With no known position the stations keep the repository's order.
        final GeoPoint location = geoLocationManager.getCurrentLocationAsGeoPoint();
        // Copied into a new list, so the sort below reorders this copy and not the list the
        // repository returned.
        stations = new ArrayList<>(bssRepository.all());
        if (location != null)
        {
            Collections.sort(stations, new Comparator<BikeStation>()
            {
                @Override
                public int compare(BikeStation first, BikeStation second)
                {
                    // Nearest first: a station 300 away comes before one 1200 away, whatever their
                    // order in the repository.
                    return Float.compare(location.distanceTo(first.toGeoAddress().toGeoPoint()), location.distanceTo(second.toGeoAddress().toGeoPoint()));
                }
            });
        }
        // Goes through the same filter path as typing, so any text already in the field is applied
        // to the first display.
        display(edtFilter.getText().toString());
    }

    @AfterTextChange(R.id.edtFilter)
    public void onFilterChanged()
    {
        display(edtFilter.getText().toString());
    }

    private void display(String filter)
    {
        // Trimmed and lowercased with the default locale, the same way contains lowercases the
        // station fields, so "  Gare " matches a station named "gare du nord".
        String needle = filter.trim().toLowerCase(Locale.getDefault());
        List<BikeStation> shown = new ArrayList<>();
        for (BikeStation station : stations)
        {
            // An empty filter shows every station; otherwise a match in either the name or the
            // address is enough.
            if (needle.isEmpty() || contains(station.name, needle) || contains(station.address, needle))
            {
                shown.add(station);
            }
        }
        // The empty text shows both when there are no stations at all and when the filter matches
        // none.
        txtEmpty.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        // The location is read again here, so the distances in the rows can differ from the
        // position the sort used.
        lstStations.setAdapter(new StationsAdapter(shown, geoLocationManager.getCurrentLocationAsGeoPoint()));
    }

    private static boolean contains(String text, String needle)
    {
        // A station with a null name or address fails that test instead of throwing.
        return text != null && text.toLowerCase(Locale.getDefault()).contains(needle);
    }

    /**
     * Back to the map, where the station is then selected (once the map screen is resumed).
     */
    @ItemClick(R.id.lstStations)
    public void selectStation(final BikeStation station)
    {
        Logs.debug(this, "station: " + station.id);
        // The map screen is shown first; the selection event is posted to the main looper so it
        // runs after the current message, leaving the root fragment's switch to happen before the
        // station arrives.
        bus.post(new ShowRootFragmentEvent());
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                bus.post(new OnBikeStationSelectedEvent(station));
            }
        });
    }

    // --- ADAPTER ---------------------------------------------------------------------------------
    private class StationsAdapter extends ArrayAdapter<BikeStation>
    {
        private final GeoPoint location;

        StationsAdapter(List<BikeStation> stations, GeoPoint location)
        {
            // The rows are inflated later through getContext, which is this uiContext; the strings
            // come from appContext.
            super(uiContext, R.layout.view_bike_station_item, stations);
            this.location = location;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses the recycled row when the list passes one and inflates a new row only
            // otherwise.
            View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.view_bike_station_item, parent, false);
            BikeStation station = getItem(position);

            ((TextView) row.findViewById(R.id.txtName)).setText(station.name);
            ((ImageView) row.findViewById(R.id.imgAvailability)).setImageResource(BikeStationAvailabilities.getImageResource(appContext, station));

            // A closed station shows only the closed text; an open one with 4 bikes and 10 slots
            // shows the two formatted counts joined by ", ".
            String details = station.status == BikeStation.Status.CLOSED
                    ? appContext.getString(R.string.bss_closed)
                    : appContext.getString(R.string.bss_free_bikes, station.availableBikes) + ", " + appContext.getString(R.string.bss_free_slots, station.availablePlaces);
            if (location != null)
            {
                // The distance is added only when a location was known when this adapter was
                // built.
                details += " - " + Distances.format(location.distanceTo(station.toGeoAddress().toGeoPoint()));
            }
            if (!Strings.isNullOrEmpty(station.address))
            {
                // The address, when there is one, goes on its own line above the counts.
                details = station.address + "\n" + details;
            }
            ((TextView) row.findViewById(R.id.txtDetails)).setText(details);
            return row;
        }
    }
}
