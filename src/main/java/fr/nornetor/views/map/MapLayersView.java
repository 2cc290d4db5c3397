/*
 * Puts a floating layers button on the map that opens a dialog of layer toggles. showLayers builds
 * a MaterialDialog from dlg_layers and adds one checkbox per non-empty main POI category. It shows
 * each fixed toggle only when its manager or feature is available, and enables some only when
 * ready. Each toggle's listener refreshes the matching layer manager of the map view given to
 * setMapView. isDisplayingLayers is set when the dialog opens and cleared when it is dismissed, so
 * a second tap cannot stack a second dialog. imgLayers is bound from outside, as MapLayersView_
 * does in onViewChanged, and init needs it set.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import fr.nornetor.Prefs;
import fr.nornetor.core.bikestations.managers.BikeStationManager;
import fr.nornetor.core.bikestations.repositories.BikeStationRepository;
import fr.nornetor.core.bikestations.webservices.BikeStationClient;
import fr.nornetor.core.common.AppFeature;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.parkings.managers.BikeParkingManager;
import fr.nornetor.core.pois.PoiCategory;
import fr.nornetor.core.pois.managers.PoiManager;
import fr.nornetor.core.pois.repositories.PoiCategoryRepository;
import fr.nornetor.core.reports.managers.ReportManager;
import fr.nornetor.core.rides.managers.RideManager;
import fr.nornetor.core.userplaces.managers.UserPlaceManager;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.PoiCategoryCodes;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.nornetor.services.BikeStationAvailabilityUpdaterService_;
import fr.nornetor.views.map.layers.LayersCheckbox;
import fr.geoveloparis.R;

import javax.inject.Inject;

public class MapLayersView extends BaseFrameLayout {

    @Inject
    protected BikeParkingManager parkingManager;
    @Inject
    protected BikeStationRepository bikeStationRepository;
    @Inject
    protected GeoLocationManager geoLocationManager;
    @Inject
    protected BikeStationManager bssManager;
    @Inject
    protected Analytics analytics;
    @Inject
    protected UserPlaceManager userPlaceManager;
    @Inject
    protected RideManager rideManager;
    @Inject
    protected ReportManager reportManager;
    @Inject
    protected PoiManager poiManager;
    @Inject
    protected PoiCategoryRepository poiCategoryRepository;

    /**
     * Assigned after inflation by MapLayersView_.onViewChanged, and used by init, so init must run
     * after binding.
     */
    protected FloatingActionButton imgLayers;

    @Inject
    protected BikeStationClient bikeStationClient;

    /**
     * True from dialog creation until the dismiss listener clears it.
     */
    protected boolean isDisplayingLayers;

    /**
     * The checkbox listeners all dereference this, so setMapView must be called before the user
     * toggles a layer.
     */
    protected NornetorMapView mapView;

    // =========================
    // Initialisation
    // =========================

    public MapLayersView(Context context) {
        super(context);
    }

    public MapLayersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapLayersView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init() {
        // Skips the icon in the layout editor preview.
        if(!isInEditMode()) {
            imgLayers.setImageResource(R.drawable.ic_fab_layers);
        }
    }

    // =========================
    // Affichage des calques
    // =========================

    public void showLayers() {

        // Logged on every tap, even when a dialog is already open and nothing else happens.
        analytics.menuClick("LayerMain");
        if (!isDisplayingLayers) {
            isDisplayingLayers = true;
            // customView's true argument asks the library to wrap the dlg_layers content in a
            // scroll view.
            MaterialDialog dialog = new MaterialDialog.Builder(uiContext)
                    .customView(R.layout.dlg_layers, true)
                    .title(R.string.common_layers)
                    .positiveText(R.string.common_close)
                    .theme(Theme.LIGHT)
                    .build();

            // Matériel
            LayersCheckbox ckbBss = dialog.getCustomView().findViewById(R.id.ckbBss);
            LayersCheckbox ckbFacilities = dialog.getCustomView().findViewById(R.id.ckbFacilities);
            final ViewGroup layFacilities = dialog.getCustomView().findViewById(R.id.layFacilities);
            // Services
            LayersCheckbox ckbCyclability = dialog.getCustomView().findViewById(R.id.ckbCyclability);
            LayersCheckbox ckbReports = dialog.getCustomView().findViewById(R.id.ckbReports);
            LayersCheckbox ckbWeather = dialog.getCustomView().findViewById(R.id.ckbWeather);
            // Mes traces
            LayersCheckbox ckbRides = dialog.getCustomView().findViewById(R.id.ckbRides);

            final LinearLayout layPois = dialog.getCustomView().findViewById(R.id.layPois);

            // The POI section is filled only when the manager is both available and ready;
            // otherwise layPois keeps only what the layout declares.
            if(poiManager.isAvailable() && poiManager.isReady()) {
                // One listener is shared by all category checkboxes, and any change refreshes the
                // whole POI layer of the map.
                LayersCheckbox.LayersCheckboxListener poiListener = new LayersCheckbox.LayersCheckboxListener() {
                    @Override
                    public void onChange() {
                        mapView.getPoiManager().refresh();
                    }
                };

                for(PoiCategory category : poiCategoryRepository.getNonEmptyMainCategories()) {
                    LayersCheckbox checkbox = new LayersCheckbox(uiContext);
                    // Category code C gives the key "show_C" and the tag "LayersC". Code.valueOf
                    // throws IllegalArgumentException if C is not a constant of that enum, which
                    // aborts building the dialog.
                    checkbox.initFromValues(category.getTitle(appContext, 10), "show_" + category.code,
                            "Layers" + category.code,
                            PoiCategoryCodes.Code.valueOf(category.code).getRepresentation().getIcon());

                    layPois.addView(checkbox);
                    checkbox.setListener(poiListener);
                }
            }

            // Stations de vélos en libre-service
            ckbBss.setVisibility(this.bssManager.isAvailable() ? VISIBLE : GONE);
            // The checkbox shows when BSS is available but stays disabled until the manager is
            // ready.
            ckbBss.setEnabled(this.bssManager.isReady());
            ckbBss.setListener(new LayersCheckbox.LayersCheckboxListener() {
                @Override
                public void onChange() {
                    // Availability is loaded near the map centre only when the layer has become
                    // enabled, and then the station layer is refreshed either way.
                    if (MapLayersView.this.bssManager.isEnabled()) {
                        BikeStationAvailabilityUpdaterService_.loadNearby(appContext, MapLayersView.this.mapView.getCurrentCenter());
                    }
                    MapLayersView.this.mapView.getBikeStationManager().refresh();
                }
            });

            // Mes traces
            ckbRides.setVisibility(this.rideManager.isAvailable() ? VISIBLE : GONE);
            ckbRides.setEnabled(this.rideManager.isReady());
            ckbRides.setListener(new LayersCheckbox.LayersCheckboxListener() {
                @Override
                public void onChange() {
                    // Both the ride-set and single-ride layers are cleared before refreshing, so
                    // turning the layer off removes already drawn tracks.
                    MapLayersView.this.mapView.getRideSetManager().clear();
                    MapLayersView.this.mapView.getRideSetManager().refresh();
                    MapLayersView.this.mapView.getRideManager().clear();
                    MapLayersView.this.mapView.getRideManager().refresh();
                }
            });

            // Matériel
            ckbFacilities.setVisibility(AppFeature.FACILITY.isAvailable(appContext) ? VISIBLE : GONE);
            ckbFacilities.setListener(new LayersCheckbox.LayersCheckboxListener() {
                @Override
                public void onChange() {
                    // Each toggle hides the facilities sub-panel and applies the stored
                    // "show_facilities" value. It then runs onPause and onResume on the map so the
                    // change takes effect.
                    layFacilities.setVisibility(GONE);
                    MapLayersView.this.mapView.setShowFacilities(Prefs.getBoolean(appContext, "show_facilities"));
                    MapLayersView.this.mapView.onPause();
                    MapLayersView.this.mapView.onResume();
                }
            });
            // The sub-panel starts hidden whatever the layout says.
            layFacilities.setVisibility(GONE);

            // Services
            ckbCyclability.setVisibility(AppFeature.CYCLABILITY.isAvailable(appContext) ? VISIBLE : GONE);
            ckbCyclability.setListener(new LayersCheckbox.LayersCheckboxListener() {
                @Override
                public void onChange() {

                }
            });

            // The same availability and readiness rule as the BSS toggle; the listener refreshes
            // only the report layer.
            ckbReports.setVisibility(this.reportManager.isAvailable() ? VISIBLE : GONE);
            ckbReports.setEnabled(this.reportManager.isReady());
            ckbReports.setListener(new LayersCheckbox.LayersCheckboxListener() {
                @Override
                public void onChange() {
                    MapLayersView.this.mapView.getReportManager().refresh();
                }
            });

            // The weather checkbox only gets its visibility set here and has no listener.
            ckbWeather.setVisibility(AppFeature.WEATHER.isAvailable(appContext) ? VISIBLE : GONE);

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Clearing the flag on any dismissal lets the next tap open the dialog again.
                    isDisplayingLayers = false;
                }
            });

            dialog.show();
        }
    }

    // =========================
    // Setter
    // =========================

    public void setMapView(NornetorMapView mapView) {
        this.mapView = mapView;
    }

    // =========================
    // Loader
    // =========================

    @Override
    public void showLoader() {
        // Hides any current loader first, so the loader field refers only to the newest dialog.
        this.hideLoader();
        this.loader = Dialogs.loader(this.getContext());
    }

}
