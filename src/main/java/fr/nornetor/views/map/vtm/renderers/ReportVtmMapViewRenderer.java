/*
 * Shows reports as markers drawn with their report type, but unlike the other marker renderers it
 * does not load them in place: refresh hands the expanded area to a background task and load
 * returns nothing. The reload test is the base one, so a new task starts when no area is loaded,
 * when the view leaves the loaded area, or when the layer holds no markers.
 */
package fr.nornetor.views.map.vtm.renderers;

import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.reports.Report;
import fr.nornetor.core.reports.ReportTypeCode;
import fr.nornetor.core.reports.managers.ReportManager;
import fr.nornetor.core.reports.repositories.ReportTypeRepository;
import fr.nornetor.core.reports.webservices.ReportClient;
import fr.nornetor.views.map.events.OnReportSelectedEvent;
import fr.nornetor.views.map.renderers.ReportMapViewModelRenderer;
import fr.nornetor.views.map.tasks.RefreshReportsOnMapAsyncTask;
import fr.nornetor.views.map.vtm.layers.SimpleMarkerItem;
import fr.nornetor.views.map.vtm.layers.SortableLayer;

import java.util.List;

import javax.inject.Inject;

import org.oscim.layers.marker.MarkerItem;

/**
 * Reports of the visible area, from zoom 14, asked from the server (in the background) when the area
 * leaves the one loaded; each marker shows its report type; a tap selects the report.
 */
public class ReportVtmMapViewRenderer extends MarkersVtmMapViewRenderer<Report> implements ReportMapViewModelRenderer {

    @Inject
    protected ReportClient reportClient;
    @Inject
    protected ReportManager reportManager;
    @Inject
    protected ReportTypeRepository reportTypeRepository;

    @Override
    protected int getPriority() {
        return SortableLayer.LayerPriority.MARKERS.getPriority();
    }

    @Override
    protected boolean isEnabled() {
        return reportManager.isReady() && reportManager.isEnabled();
    }

    @Override
    protected int getMinZoomLevel() {
        return 14;
    }

    /** Reports come from the server: see refresh. */
    @Override
    protected List<Report> load(Bounds bounds) {
        // Not reached from the overridden refresh; should display receive this null, it only
        // empties the layer and shows it.
        return null;
    }

    @Override
    public void refresh() {
        if (isEnabled() && mapView.getCurrentZoomLevel() >= getMinZoomLevel()) {
            Bounds bounds = mapView.getCurrentBounds();
            if (currentBounds == null || !currentBounds.contains(bounds) || !isDisplaying()) {
                // Stored before the task starts, so a refresh while the request runs finds the
                // view inside the expanded area and only shows the layer, unless the layer is
                // still empty.
                currentBounds = bounds.expandToDisplay();
                // The task gets the map view and the expanded bounds; the markers are expected to
                // reach the layer through the map view once it ends.
                new RefreshReportsOnMapAsyncTask(mapView, currentBounds, reportClient).execute();
            } else {
                show();
            }
        } else {
            hide();
        }
    }

    @Override
    protected MarkerItem getMarker(Report report, boolean details) {
        // Expects the report's type id to be in the repository; its code is then mapped to the
        // drawable shown on the marker.
        ReportTypeCode reportTypeCode = ReportTypeCode.lookup(reportTypeRepository.get(report.reportTypeId).code);
        return new SimpleMarkerItem(context, reportTypeCode.getDrawable(context), report.getPoint(), report);
    }

    @Override
    protected void onModelSelected(Report report) {
        bus.post(new OnReportSelectedEvent(report));
    }
}
