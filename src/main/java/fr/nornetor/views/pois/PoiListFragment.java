/*
 * Lists points of interest in a grid, each row with a title, an address and a distance, and sends
 * a tapped POI to the map. init runs once the views are bound and starts loadNearPois on a
 * background thread. That method takes the POIs from findPois, which subclasses override, sorts
 * them by distance when a location is known, stores them in pois and hands over to displayPois on
 * the UI thread. The pois field is both an argument and the loaded result, so a later load starts
 * from the already sorted list.
 */
package fr.nornetor.views.pois;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import fr.nornetor.core.common.IdList;
import fr.nornetor.core.engine.GeoPoint;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.pois.Poi;
import fr.nornetor.core.pois.PoiList;
import fr.nornetor.core.pois.repositories.PoiRepository;
import fr.nornetor.core.utils.Distances;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Strings;
import fr.nornetor.injects.base.BaseFragment;
import fr.nornetor.views.common.Titlable;
import fr.nornetor.views.events.ShowRootFragmentEvent;
import fr.nornetor.views.map.events.OnPoiSelectedEvent;
import fr.geoveloparis.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * List of points of interest: the given POIs, or those of the given ids, nearest to the user
 * first. A tap shows the POI on the map.
 */
@EFragment(R.layout.frg_poi_list)
@OptionsMenu(R.menu.menu_empty)
public class PoiListFragment extends BaseFragment implements Titlable
{
    // --- INJECTS ---------------------------------------------------------------------------------
    @Inject
    protected PoiRepository poiRepository;
    @Inject
    protected GeoLocationManager geoLocationManager;

    // --- VIEWS -----------------------------------------------------------------------------------
    @ViewById(R.id.grdNear)
    protected GridLayout grdNear;

    // --- FIELDS ----------------------------------------------------------------------------------
    @FragmentArg("extra_poi_ids")
    protected IdList poiIds;

    /**
     * Given POIs. Once a load has run, this field holds the sorted list that displayPois reads, in
     * place of the argument.
     */
    @FragmentArg("extra_pois")
    protected PoiList pois;

    @FragmentArg("extra_title")
    protected String title;

    // --- METHODS ---------------------------------------------------------------------------------
    @Override
    public String getTitle()
    {
        return Strings.isNullOrEmpty(title) ? appContext.getString(R.string.poi_list_title) : title;
    }

    /**
     * With REUSE propagation the method runs directly when called on the UI thread, and is posted
     * there otherwise.
     */
    @AfterViews
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void init()
    {
        Logs.info(this, "init");

        loadNearPois();
    }

    /**
     * Gets the POIs (those given, or those of the given ids from the repository), sorts them by
     * distance to the user when the location is known, then displays them.
     */
    @Background
    public void loadNearPois()
    {
        PoiList loaded = new PoiList();
        // Every POI source goes through findPois here, including subclass overrides, so an
        // override only has to return its list.
        loaded.addAll(findPois());

        // Without a location the list keeps the order that findPois gave.
        final GeoPoint location = geoLocationManager.getCurrentLocationAsGeoPoint();
        if (location != null)
        {
            Collections.sort(loaded, new Comparator<Poi>()
            {
                @Override
                public int compare(Poi first, Poi second)
                {
                    // Sorts by ascending distance, so a POI 300 m away comes before one 1200 m
                    // away.
                    return Double.compare(distance(location, first), distance(location, second));
                }
            });
        }
        // Stored before the display step, because displayPois reads the field rather than taking a
        // parameter.
        pois = loaded;

        // This call comes from the background thread, so it is posted to the UI thread.
        displayPois();
    }

    /**
     * The POIs to list: those given, else those of the given ids.
     */
    protected List<Poi> findPois()
    {
        // Given POIs take precedence over ids when both are set.
        if (pois != null)
        {
            return pois;
        }
        if (poiIds != null)
        {
            return poiRepository.getFromIds(poiIds);
        }
        // With neither argument set, the list is empty and the empty-state row is shown.
        return new ArrayList<>();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void displayPois()
    {
        // The view may be gone when the background load ends.
        if (grdNear == null || pois == null)
        {
            return;
        }
        Logs.debug(this, "pois: " + pois.size());

        // Clears earlier rows so that a reload does not add duplicates.
        grdNear.removeAllViews();
        // The location is read again here. A location found after the sort still adds distances,
        // and a lost one drops them.
        GeoPoint location = geoLocationManager.getCurrentLocationAsGeoPoint();
        LayoutInflater inflater = LayoutInflater.from(uiContext);

        // An empty list shows a single row with the empty message instead of a blank grid.
        if (pois.isEmpty())
        {
            View row = inflater.inflate(R.layout.view_poi_list_item, grdNear, false);
            ((TextView) row.findViewById(R.id.txtTitle)).setText(R.string.poi_list_empty);
            grdNear.addView(row, rowParams());
            return;
        }

        for (final Poi poi : pois)
        {
            View row = inflater.inflate(R.layout.view_poi_list_item, grdNear, false);
            ((TextView) row.findViewById(R.id.txtTitle)).setText(poi.title);

            // Details join the address and the distance with " - ". With no address only the
            // distance remains, and with no location only the address remains, which may be empty.
            String details = Strings.isNullOrEmpty(poi.address) ? "" : poi.address;
            if (location != null)
            {
                String distance = appContext.getString(R.string.poi_distance_from_you, Distances.format(distance(location, poi)));
                details = details.isEmpty() ? distance : details + " - " + distance;
            }
            ((TextView) row.findViewById(R.id.txtDetails)).setText(details);

            // poi is final, so each listener keeps the POI of its own row.
            row.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    selectPoi(poi);
                }
            });
            grdNear.addView(row, rowParams());
        }
    }

    /**
     * Back to the map, then the POI is selected there (once the map screen is resumed).
     */
    protected void selectPoi(final Poi poi)
    {
        Logs.debug(this, "poi: " + poi.id);
        bus.post(new ShowRootFragmentEvent());
        // The selection goes out in a later main-thread message, so it is posted after the screen
        // change requested just above has started.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                bus.post(new OnPoiSelectedEvent(poi));
            }
        });
    }

    private static GridLayout.LayoutParams rowParams()
    {
        // Undefined positions let the grid place each row in the next free cell. A column weight
        // of 1 with a zero width makes the row stretch across the grid's width.
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
        lp.width = 0;
        return lp;
    }

    private static double distance(GeoPoint location, Poi poi)
    {
        // Measures the distance from the user to the point of the POI's address.
        return location.distanceTo(poi.toGeoAddress().toGeoPoint());
    }
}
