/*
 * Shows an info bubble for a report marker on the osmdroid map. The constructor builds the bubble
 * from its layout and looks up the text and photo views once. onOpen then fills them from the
 * Report carried by the clicked marker. Opening asks the map view to close its popups and then
 * registers this one, and onClose unregisters it, so the map view's popup list depends on each
 * open being matched by a close.
 */
package fr.nornetor.views.map.osmdroid.popups;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.nornetor.core.reports.Report;
import fr.nornetor.core.utils.Strings;
import fr.nornetor.views.map.osmdroid.OsmdroidMapView;
import fr.geoveloparis.R;

import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;

public class ReportPoiPopup extends MarkerInfoWindow {

	protected Context context;
	protected OsmdroidMapView mapView;
    
	protected Report report;

	protected TextView txtTitle;
	protected TextView txtDescription = null;
	protected TextView txtDatedAuthor = null;
	protected ImageView imgPhoto = null;
	protected ViewGroup layPhoto = null;
	
    public ReportPoiPopup(Context context, OsmdroidMapView mapView) {
        super(R.layout.view_report_poi_bubble, mapView);
        this.context = context;
        this.mapView = mapView;
    	// mView is the view the superclass built from the layout passed to super, so every lookup
    	// searches that bubble.
    	txtTitle = mView.findViewById(R.id.txtTitle);
    	txtDescription = mView.findViewById(R.id.txtDescription);
    	txtDatedAuthor = mView.findViewById(R.id.txtDatedAuthor);
    	imgPhoto = mView.findViewById(R.id.imgPhoto);
    	layPhoto = mView.findViewById(R.id.layPhoto);
    }

    @Override
    public void onOpen(Object item) {
    	// Popups already held by the map view are closed before this one is added at the end of
    	// onOpen.
    	mapView.closeAllPopups();
    	Marker marker = (Marker)item;
        String title;
        String description;
        String datedAuthor;
        // The marker must be a Marker whose related object is a Report or null. With null, the
        // views keep their previous text, but the popup is still registered below.
        report = (Report)marker.getRelatedObject();
        if (report != null) {
	        title = "";
	        if (Strings.isNullOrEmpty(report.description)) {
	        	description = context.getString(R.string.common_no_description);
	        } else {
	        	description = report.description;
	        	// Longer descriptions are cut to 100 characters plus an ellipsis, so a
	        	// 130-character text shows as 103 characters.
	        	if (description.length() > 100) {
	        		description = description.substring(0, Math.min(description.length(), 100)) + "...";
	        	}
	        }
	        // The creation date is formatted with the "d MMMM" pattern, for example "5 March",
	        // then the localized "by" string and the creator.
	        datedAuthor = report.created.toString("d MMMM") + ", " +
			        		context.getString(R.string.common_by)+ " " +
			        		report.creator;
	        // Every string goes through Html.fromHtml, so markup in the description or creator
	        // name is rendered rather than shown literally.
	        txtTitle.setText(Html.fromHtml(title));
	        txtDescription.setText(Html.fromHtml(description));
	        txtDatedAuthor.setText(Html.fromHtml(datedAuthor));
            // The photo area is hidden for every report.
            layPhoto.setVisibility(View.GONE);
        }
        mapView.setScrollableAreaLimit(null);
        mapView.addPopup(this);
    }

    @Override
    public void onClose() {
    	mapView.removePopup(this);
    }
}
