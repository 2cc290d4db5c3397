/*
 * Shows reports as markers on the osmdroid map and tells the map listener which report was tapped.
 * refresh uses the report manager state, the zoom level and the visible bounds to decide whether
 * to start a RefreshReportsOnMapAsyncTask. display builds a grid overlay with one marker per
 * report, taking each icon from a cache keyed by report type. displayDetails adds one
 * non-clickable marker for a single report in a separate layer.
 */
package fr.nornetor.views.map.osmdroid.renderers;

import android.content.Context;
import android.graphics.drawable.Drawable;

import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.reports.Report;
import fr.nornetor.core.reports.ReportTypeCode;
import fr.nornetor.core.reports.managers.ReportManager;
import fr.nornetor.core.reports.repositories.ReportTypeRepository;
import fr.nornetor.core.reports.webservices.ReportClient;
import fr.nornetor.core.utils.Drawables;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.views.map.NornetorMapView;
import fr.nornetor.views.map.osmdroid.OsmdroidMapView;
import fr.nornetor.views.map.osmdroid.overlays.ReportPoiOverlay;
import fr.nornetor.views.map.osmdroid.popups.ReportPoiPopup;
import fr.nornetor.views.map.renderers.ReportMapViewModelRenderer;
import fr.nornetor.views.map.tasks.RefreshReportsOnMapAsyncTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

public class ReportOsmdroidMapViewRenderer extends BaseOsmdroidMapViewModelManager implements ReportMapViewModelRenderer {
	
	// ==========================================================================
	// Variable(s)
	// ==========================================================================

	@Inject
	protected ReportTypeRepository reportTypeRepository;
	@Inject
	protected ReportClient reportClient;
	@Inject
	protected ReportManager reportManager;
	/**
	 * Icons keyed by report type id. getDrawable fills it on demand, and nothing in this class
	 * empties it.
	 */
	protected Map<Long, Drawable> reportTypesDrawables = new HashMap<>();


    /**
     * The area last requested from the server. It is null before the first request and after
     * clear, which makes the next refresh fetch again.
     */
    protected Bounds currentBounds;

    protected NornetorMapView.Listener listener;

    protected ReportPoiOverlay layer;
    protected Overlay layerDetails;
    
    /**
     * The snippet holds the report id as a string, and that string is what the listener receives.
     * Returning true marks the tap as handled.
     */
    Marker.OnMarkerClickListener onReportMarkerClickListener = new Marker.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker, MapView mapView) {
			if (listener != null) {
				listener.onReportSelected(marker.getSnippet());
			}
			return true;
		}
	};

	// ==========================================================================
	// Method(s)
	// ==========================================================================
	
	@Override
	public void init(Context context, NornetorMapView mapView, OsmdroidMapView osmdroidMapView) {
		super.init(context, mapView, osmdroidMapView);
	}
	
	@Override
	public void display(List<Report> reports) {
		Logs.info(this, "size:" + (reports != null ? reports.size() : 0));

		if (reports != null) {
			layer = new ReportPoiOverlay(context);
			layer.setGridSize(1);
			mapView.addLayer(layer);

			for (Report report : reports) {
				Marker marker = getMarker(report, true);
				layer.add(marker);
			}
			mapView.invalidate();
		}
	}

	Marker getMarker(Report report, boolean clickable) {
		Marker marker = new Marker(osmdroidMapView);
		// The report id is stored as text in the snippet so the click listener can pass it on.
		marker.setSnippet(String.valueOf(report.id));
		marker.setPosition(new GeoPoint(report.latitude, report.longitude));
		marker.setIcon(getDrawable(report));
		marker.setImage(getDrawable(report));
		marker.setRelatedObject(report);
		marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
		if (clickable) {
			marker.setOnMarkerClickListener(onReportMarkerClickListener);
			marker.setInfoWindow(new ReportPoiPopup(context, osmdroidMapView));
		}
		return marker;
	}

	public Drawable getDrawable(Report report) {
		Drawable reportTypeDrawable = reportTypesDrawables.get(report.reportTypeId);
		if (reportTypeDrawable == null) {
			// On a cache miss, the type's code is looked up in the repository and mapped to a
			// vector drawable. Two reports of type 3 therefore cause only one lookup.
			ReportTypeCode reportTypeCode = ReportTypeCode.lookup(reportTypeRepository.get(report.reportTypeId).code);
			reportTypeDrawable = Drawables.getVectorDrawable(context, reportTypeCode.getDrawable(context));
			reportTypesDrawables.put(report.reportTypeId, reportTypeDrawable);
		}
		return reportTypeDrawable;
	}

	@Override
	public void displayDetails(Report report) {
		// Replaces the previous detail marker. The new one is built non-clickable, so it has no
		// click listener and no popup.
		clearDetails();
		layerDetails = getMarker(report, false);
		mapView.addLayer(layerDetails);
	}

	@Override
	public boolean isDisplaying() {
		return (layer != null);
	}

	@Override
	public void refresh() {
		// Nothing happens until the manager is ready. When reports are disabled or the zoom level
		// is below 14, the reports are cleared.
		if (!reportManager.isReady()) {
			return;
		}

		if (reportManager.isEnabled()) {
			int currentZoomLevel = mapView.getCurrentZoomLevel();
			if (currentZoomLevel >= 14) {
				// A fetch starts when no area has been requested yet, when the view extends past
				// the requested area, or when the map's report manager shows nothing. For example,
				// panning inside an area already fetched at zoom 15 starts no request.
				boolean isInit = currentBounds == null;
				boolean modified = (currentBounds != null && !currentBounds.contains(mapView.getCurrentBounds())); // Is displaying bounds outside current bounds ?
				if (isInit || modified || !mapView.getReportManager().isDisplaying()) {
					// The new bounds are stored before the task runs, so a refresh during the load
					// compares against the requested area.
					currentBounds = mapView.getCurrentBounds();
					new RefreshReportsOnMapAsyncTask(mapView, currentBounds, reportClient).execute();
				}
			} else {
				clear();
			}
		} else {
			clear();
		}
	}

	@Override
	public void hide() {
		// Disables the overlay without removing it. display must have run first so that layer is
		// set.
		layer.setEnabled(false);
	}

	@Override
	public void clear() {
		if  (layer != null) {
			mapView.removeLayer(layer);
		}
		// Resetting the bounds makes the next refresh request reports again.
		currentBounds = null;
		mapView.invalidate();
	}

	@Override
	public void clearDetails() {
		if  (layerDetails != null) {
			mapView.removeLayer(layerDetails);
		}
		mapView.invalidate();
	}

	@Override
	public void setListener(NornetorMapView.Listener listener) {
		this.listener = listener;
	}
}
