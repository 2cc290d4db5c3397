/*
 * Detail screen for one cyclability rating passed in as a fragment argument. After the views are
 * bound, init attaches the injected map view to layMap, sets up the map for the rating and fills
 * the text and icon fields. onResume and onPause pass the lifecycle on to the map.
 */
package fr.nornetor.views.reports;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.nornetor.core.cyclability.CyclabilityRating;
import fr.nornetor.core.cyclability.webservices.CyclabilityClient;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.map.MapMode;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Zones;
import fr.nornetor.injects.base.BaseFragment;
import fr.nornetor.views.common.Titlable;
import fr.nornetor.views.map.NornetorMapView;
import fr.geoveloparis.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import javax.inject.Inject;

@EFragment
public class MyReportsViewCyclabilityFragment extends BaseFragment implements Titlable {

    // Parcelables
    @FragmentArg protected CyclabilityRating cyclabilityRating;

    // Map
    @ViewById protected ViewGroup layMap;
    @Inject protected NornetorMapView mapView;

    @Inject protected Analytics analytics;
    @Inject protected CyclabilityClient cyclabilityClient;

    @ViewById protected TextView txtAuthor;
    @ViewById protected TextView txtDate;
    @ViewById protected TextView txtDescription;
    @ViewById protected ImageView imgFriendly;

    @Override
    public String getTitle() {
        return appContext.getString(R.string.common_cyclability);
    }

    @AfterViews
    public void init() {
        analytics.view("ReportsViewCyclabilityDetail");
        // The map view fills the whole container.
        layMap.addView(mapView.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setUpMap();
        setUpCyclabilityRating();
    }

    public void setUpCyclabilityRating() {
        txtAuthor.setText(appContext.getString(R.string.common_by) + " " + cyclabilityRating.creator);
        txtDate.setText(appContext.getString(R.string.common_the) + " " + cyclabilityRating.getFormattedCreated());
        txtDescription.setText(cyclabilityRating.comment);
        // Above 4 shows thumbs up: a rating of 5 gives thumbs up and a rating of 4 gives thumbs
        // down.
        imgFriendly.setImageResource(cyclabilityRating.rating >  4 ? R.drawable.ic_thumbs_up : R.drawable.ic_thumbs_down);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map resumes after the fragment and pauses before it.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    private void setUpMap() {
        Logs.debug(this, "rating: " + cyclabilityRating);
        // A point outside the zone bounds gives Online mode; a point inside, or no point at all,
        // gives Offline mode.
        if (cyclabilityRating.geo_point != null && !Zones.getBounds(appContext).contains(cyclabilityRating.geo_point)) {
            mapView.setMapMode(MapMode.Online);
        } else {
            mapView.setMapMode(MapMode.Offline);
        }
        // Facility and cyclability layers are off, so the map shows only this rating.
        mapView.setShowFacilities(false);
        mapView.setShowCyclability(false);
        // Mode and layer flags are set before setUpMap.
        mapView.setUpMap();
        mapView.showUserLocation();

        // The rating is drawn either as an intersection or as a street, depending on its own test.
        if (cyclabilityRating.isIntersection()) {
            mapView.displayCyclabilityIntersection(cyclabilityRating.getAsIntersection());
        } else {
            mapView.displayCyclabilityStreet(cyclabilityRating.getAsStreet());
        }
        // Without a point the map zooms to the whole zone bounds instead.
        if (cyclabilityRating.geo_point != null) {
            // Zooms to the rating's own point.
            mapView.zoomToGeoAddress(new GeoAddress("", cyclabilityRating.geo_point.getLatitude(), cyclabilityRating.geo_point.getLongitude()));
        } else {
            mapView.zoomToArea(Zones.getBounds(appContext));
        }
    }

}
