/*
 * Draws itinerary routes on the osmdroid map and keeps every overlay it adds in a list, so that
 * clear can remove it later. display with a selected id replaces the route overlays, drawing the
 * selected itinerary in the main styles and the others in the secondary ones. displayDetails
 * starts from an empty map and adds departure, step and arrival pins. displayItineraryInstruction
 * keeps a single instruction marker. Each itinerary section becomes one path overlay, styled by
 * its transport mode. For shared-bike itineraries, the pickup and drop-off stations found in the
 * injected repository are added as station markers to the same list.
 */
package fr.nornetor.views.map.osmdroid.renderers;

import android.content.Context;

import fr.nornetor.core.bikestations.BikeStation;
import fr.nornetor.core.bikestations.repositories.BikeStationRepository;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.ItinerarySection;
import fr.nornetor.core.itinerary.utils.ItineraryBikeTypeUtils;
import fr.nornetor.core.itinerary.utils.ItineraryUtils;
import fr.nornetor.core.utils.ItineraryWaypoints;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.views.map.NornetorMapView;
import fr.nornetor.views.map.osmdroid.OsmdroidMapView;
import fr.nornetor.views.map.osmdroid.overlays.BssMarker;
import fr.nornetor.views.map.osmdroid.overlays.CircuitOverlay;
import fr.nornetor.views.map.osmdroid.overlays.MainBikeItineraryOverlay;
import fr.nornetor.views.map.osmdroid.overlays.MainPedestrianItineraryOverlay;
import fr.nornetor.views.map.osmdroid.overlays.MarkerOverlay;
import fr.nornetor.views.map.osmdroid.overlays.RoadJoinOverlay;
import fr.nornetor.views.map.osmdroid.overlays.SecondaryBikeItineraryOverlay;
import fr.nornetor.views.map.osmdroid.overlays.SecondaryPedestrianItineraryOverlay;
import fr.nornetor.views.map.renderers.ItineraryMapViewRenderer;
import fr.geoveloparis.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

public class ItineraryOsmdroidMapViewRenderer extends BaseOsmdroidMapViewModelManager implements ItineraryMapViewRenderer {

	// ==========================================================================
	// Variable(s)
	// ==========================================================================

	@Inject
	protected BikeStationRepository bikeStationRepository;

	/**
	 * The single instruction marker. It is null whenever none is shown, which
	 * clearItineraryInstruction relies on.
	 */
	protected RoadJoinOverlay itineraryStepOverlay;

	/**
	 * Route paths and station markers added by displayMainItinerary and displaySecondaryItinerary.
	 * isDisplaying reports whether it is empty.
	 */
	protected List<Overlay> itinerariesOverlays = new ArrayList<>();
	protected List<Overlay> navigationOverlays = new ArrayList<>();
	/**
	 * Waypoint pins added by displayDetails and removed by clear.
	 */
	protected List<Overlay> departureAndArrivalOverlays = new ArrayList<>();

	// ==========================================================================
	// Method(s)
	// ==========================================================================

	@Override
	public void init(Context context, NornetorMapView mapView, OsmdroidMapView osmdroidMapView) {
		super.init(context, mapView, osmdroidMapView);
	}

	@Override
	public boolean isDisplaying() {
		// Stays true after hide, because hide only disables these overlays and leaves them in the
		// list.
		return (itinerariesOverlays != null && !itinerariesOverlays.isEmpty());
	}

	@Override
	public void refresh() {
		// do nothing
	}

	@Override
	public void hide() {
		// Overlays are disabled, not removed, so they stay on the map and in the lists. Waypoint
		// pins are left as they are.
		if (itineraryStepOverlay!=null) {
			itineraryStepOverlay.setEnabled(false);
		}

		if (itinerariesOverlays!=null) {
			for (Overlay overlay : itinerariesOverlays) {
				overlay.setEnabled(false);
			}
		}
	}

	@Override
	public void clear() {
		// Each list's overlays are removed from the map before the list is emptied, so no layer
		// loses the only reference that could remove it.
		if (itinerariesOverlays != null) {
			for (Overlay overlay : itinerariesOverlays) {
				mapView.removeLayer(overlay);
			}
			itinerariesOverlays.clear();
		}

		if (departureAndArrivalOverlays != null) {
			for (Overlay overlay : departureAndArrivalOverlays) {
				mapView.removeLayer(overlay);
			}
			departureAndArrivalOverlays.clear();
		}

		if (navigationOverlays != null) {
			for (Overlay overlay : navigationOverlays) {
				mapView.removeLayer(overlay);
			}
			navigationOverlays.clear();
		}

		// The instruction marker is dropped as well, then a single invalidate redraws the map
		// after all removals.
		clearItineraryInstruction();

		mapView.invalidate();
	}

	@Override
	public void clearDetails() {
		// There is no separate detail state, so this removes the routes, pins and instruction
		// marker too.
		clear();
	}

	@Override
	public void setListener(NornetorMapView.Listener listener) {
		// do nothing
	}

	// ---------------------------------------------------------
	// Display itineraries
	// ---------------------------------------------------------

	@Override
	public void display(List<Itinerary> itineraries, String selectedItineraryId) {
		Logs.info(this, "index:" + selectedItineraryId);
		// Only route overlays are replaced; pins and the instruction marker stay. The old routes
		// go before the null check, so passing null just clears them.
		for (Overlay overlay : itinerariesOverlays) {
			mapView.removeLayer(overlay);
		}
		itinerariesOverlays.clear();

		if  (itineraries == null) {
			return;
		}
		// Main itinerary
		for (Itinerary itinerary : itineraries) {
			// The first itinerary whose id matches is drawn in the main styles. If none matches,
			// all of them are drawn as secondary. Every id must be non-null, because equals is
			// called on it.
			if  (itinerary.id.equals(selectedItineraryId)) {
				displayMainItinerary(itinerariesOverlays, itinerary);
				break;
			}
		}
		// Secondary itineraries
		for (Itinerary itinerary : itineraries) {
			// Itineraries that repeat the selected id after the first match are skipped by both
			// loops and are not drawn at all.
			if  (!itinerary.id.equals(selectedItineraryId)) {
				displaySecondaryItinerary(itinerariesOverlays, itinerary);
			}
		}
	}

	@Override
	public void display(List<Itinerary> itineraries) {
		// Unlike the other overload, this adds to the existing route overlays without removing any
		// and draws every itinerary in the main styles.
		if (itineraries != null) {
			for (Itinerary itinerary : itineraries) {
				displayMainItinerary(itinerariesOverlays, itinerary);
			}
		}
	}

	@Override
	public void displayDetails(Itinerary itinerary) {
		// A waypoint gets a pin only if it is neither the current location nor a bike station. For
		// example, a trip from the current location to an address shows only the arrival pin.
		clear();
		GeoAddress departure = ItineraryWaypoints.toGeoAddress(context, itinerary.getDeparture());
		List<GeoAddress> steps = ItineraryWaypoints.toGeoAddresses(context, itinerary.getSteps());
		GeoAddress arrival = ItineraryWaypoints.toGeoAddress(context, itinerary.getArrival());
		if (!departure.isCurrentLocation() && !departure.isBikeStation()) {
			MarkerOverlay markerOverlay = new MarkerOverlay(context, R.drawable.ic_itinerary_departure_marker, MarkerOverlay.Mode.CENTER, new GeoPoint(departure.getLatitude(), departure.getLongitude()));
			departureAndArrivalOverlays.add(markerOverlay);
			mapView.addLayer(markerOverlay);
		}
		// Steps share one icon and go into the same list as the end pins, so clear removes them
		// together.
		for (GeoAddress step : steps) {
			if (!step.isCurrentLocation() && !step.isBikeStation()) {
				MarkerOverlay markerOverlay = new MarkerOverlay(context, R.drawable.ic_itinerary_step_marker, MarkerOverlay.Mode.CENTER, new GeoPoint(step.getLatitude(), step.getLongitude()));
				departureAndArrivalOverlays.add(markerOverlay);
				mapView.addLayer(markerOverlay);
			}
		}
		if (!arrival.isCurrentLocation() && !arrival.isBikeStation()) {
			MarkerOverlay markerOverlay = new MarkerOverlay(context, R.drawable.ic_itinerary_arrival_marker, MarkerOverlay.Mode.CENTER, new GeoPoint(arrival.getLatitude(), arrival.getLongitude()));
			departureAndArrivalOverlays.add(markerOverlay);
			mapView.addLayer(markerOverlay);
		}
	}

	public void displayMainItinerary(List<Overlay> overlayList, Itinerary itinerary) {
		for(ItinerarySection section : itinerary.sections) {
			CircuitOverlay overlay;
			// Only the exact string "PEDESTRIAN" gets the pedestrian style; any other mode is
			// drawn as bike. A null mode throws here.
			if(section.transportMode.equals("PEDESTRIAN")) {
				overlay = new MainPedestrianItineraryOverlay(context);
			} else {
				overlay = new MainBikeItineraryOverlay(context);
			}

			overlay.clearPath();
			overlay.setEnabled(true);
			org.osmdroid.util.GeoPoint point;
			// The core geometry is copied point by point, in order, into osmdroid GeoPoints.
			for (fr.nornetor.core.engine.GeoPoint coords : section.geometry) {
				point = new org.osmdroid.util.GeoPoint(coords.getLatitude(), coords.getLongitude());
				overlay.addPoint(point);
			}
			// Station markers need a shared-bike itinerary and a non-null chain down to the from
			// or to entry. A selected id of 0 or less means no station, and a station the
			// repository does not return is skipped. For example, from.selected 42 is looked up as
			// "42".
			if (ItineraryUtils.getBikeType(itinerary).equals(ItineraryBikeTypeUtils.SHARED) && section.bikeDetails != null && section.bikeDetails.bikeStations != null) {
				if (section.bikeDetails.bikeStations.from != null && section.bikeDetails.bikeStations.from.selected > 0) {
					BikeStation bikeStationNearDeparture = bikeStationRepository.get(String.valueOf(section.bikeDetails.bikeStations.from.selected));
					if (bikeStationNearDeparture != null) {
						Marker marker = new BssMarker(this.context, this.osmdroidMapView, bikeStationNearDeparture);
						// Station markers go into the same list as the path, so display and clear
						// remove them together with the route.
						overlayList.add(marker);
						mapView.addLayer(marker);
					}
				}
				if (section.bikeDetails.bikeStations.to != null && section.bikeDetails.bikeStations.to.selected > 0L) {
					BikeStation bikeStationNearArrival = bikeStationRepository.get(String.valueOf(section.bikeDetails.bikeStations.to.selected));
					if (bikeStationNearArrival != null) {
						Marker marker = new BssMarker(this.context, this.osmdroidMapView, bikeStationNearArrival);
						overlayList.add(marker);
						mapView.addLayer(marker);
					}
				}
			}

			overlayList.add(overlay);
			mapView.addLayer(overlay);
		}
		// The map is invalidated once after all sections rather than once per section.
		mapView.invalidate();
	}

	/**
	 * Works like displayMainItinerary, except that the path overlays use the secondary pedestrian
	 * and bike styles.
	 */
	public void displaySecondaryItinerary(List<Overlay> overlayList, Itinerary itinerary) {
		for(ItinerarySection section : itinerary.sections) {
			CircuitOverlay overlay;
			if(section.transportMode.equals("PEDESTRIAN")) {
				overlay = new SecondaryPedestrianItineraryOverlay(context);
			} else {
				overlay = new SecondaryBikeItineraryOverlay(context);
			}
			overlay.clearPath();
			overlay.setEnabled(true);
			org.osmdroid.util.GeoPoint point;
			for(fr.nornetor.core.engine.GeoPoint coords : section.geometry) {
				point = new org.osmdroid.util.GeoPoint(coords.getLatitude(), coords.getLongitude());
				overlay.addPoint(point);
			}
			if (ItineraryUtils.getBikeType(itinerary).equals(ItineraryBikeTypeUtils.SHARED) && section.bikeDetails != null && section.bikeDetails.bikeStations != null) {
				if (section.bikeDetails.bikeStations.from != null && section.bikeDetails.bikeStations.from.selected > 0L) {
					BikeStation from = bikeStationRepository.get(String.valueOf(section.bikeDetails.bikeStations.from.selected));
					if (from != null) {
						Marker marker = new BssMarker(this.context, this.osmdroidMapView, from);
						overlayList.add(marker);
						mapView.addLayer(marker);
					}
				}
				if (section.bikeDetails.bikeStations.to != null && section.bikeDetails.bikeStations.to.selected > 0L) {
					BikeStation to = bikeStationRepository.get(String.valueOf(section.bikeDetails.bikeStations.to.selected));
					if (to != null) {
						Marker marker = new BssMarker(this.context, this.osmdroidMapView, to);
						overlayList.add(marker);
						mapView.addLayer(marker);
					}
				}
			}

			overlayList.add(overlay);
			mapView.addLayer(overlay);
		}
		mapView.invalidate();
	}

	@Override
	public void clearItineraryInstruction() {
		// The marker is removed and set to null, so a second call does nothing.
		if (itineraryStepOverlay != null) {
			mapView.removeLayer(itineraryStepOverlay);
			itineraryStepOverlay = null;
		}
	}

	@Override
	public void displayItineraryInstruction(fr.nornetor.core.engine.GeoPoint geoPoint) {
		// Any earlier marker is removed first, so this class keeps at most one instruction marker
		// on the map.
		clearItineraryInstruction();
		itineraryStepOverlay = new RoadJoinOverlay(context, new org.osmdroid.util.GeoPoint(geoPoint.getLatitude(), geoPoint.getLongitude()));
		mapView.addLayer(itineraryStepOverlay);
	}
}
