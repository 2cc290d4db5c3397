/*
 * Fetches the reports inside a bounding box on a worker thread and passes them to the map's report
 * renderer on the main thread.
 */
package fr.nornetor.views.map.tasks;

import android.os.AsyncTask;

import fr.nornetor.core.engine.Bounds;
import fr.nornetor.core.reports.Report;
import fr.nornetor.core.reports.webservices.ReportClient;
import fr.nornetor.views.map.NornetorMapView;

import java.util.List;

/**
 * Asks the server for the reports of an area off the main thread, then shows them on the map.
 */
public class RefreshReportsOnMapAsyncTask extends AsyncTask<Void, Void, List<Report>> {

    protected final NornetorMapView mapView;
    protected final Bounds bounds;
    protected final ReportClient reportClient;

    public RefreshReportsOnMapAsyncTask(NornetorMapView mapView, Bounds bounds, ReportClient reportClient) {
        this.mapView = mapView;
        this.bounds = bounds;
        this.reportClient = reportClient;
    }

    @Override
    protected List<Report> doInBackground(Void... params) {
        // The web service call runs here, off the main thread, and the renderer is not touched
        // from this thread.
        return reportClient.inBounds(bounds);
    }

    @Override
    protected void onPostExecute(List<Report> reports) {
        // A null result is dropped and the reports already drawn stay; an empty list is still
        // passed on.
        if (reports != null) {
            mapView.getReportManager().display(reports);
        }
    }
}
