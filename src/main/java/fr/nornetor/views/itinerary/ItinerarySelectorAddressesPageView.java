/*
 * Lets the user choose itinerary steps and bike options, then requests itineraries for them. The
 * constructor picks one of three starting states: from an existing itinerary, from a departure, or
 * from scratch. After that, init binds the step list, drag-to-reorder and the bike type button.
 * Tapping a step or adding one opens a search fragment whose result comes back through
 * onAddressSelected, with numStepSearch recording which step to replace. calculateItinerary checks
 * the steps and resolves current-location steps. It then builds the request, stores it in history
 * and posts the results as events.
 */
package fr.nornetor.views.itinerary;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.common.AppFeature;
import fr.nornetor.core.engine.GeoAddress;
import fr.nornetor.core.engine.Waypoint;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.ItineraryRequest;
import fr.nornetor.core.itinerary.exceptions.RequestBuidlerException;
import fr.nornetor.core.itinerary.repositories.ItineraryRequestHistoryRepository;
import fr.nornetor.core.itinerary.repositories.SavedItineraryRepository;
import fr.nornetor.core.itinerary.utils.ItineraryBikeProfileUtils;
import fr.nornetor.core.itinerary.utils.ItineraryBikeTypeUtils;
import fr.nornetor.core.itinerary.utils.ItineraryUtils;
import fr.nornetor.core.itinerary.webservices.ItineraryClient;
import fr.nornetor.core.itinerary.webservices.ItineraryClientCallback;
import fr.nornetor.core.user.User;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.AvailableTransportModes;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.ExceptionsHandler;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.utils.ItineraryWaypoints;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Toasts;
import fr.nornetor.injects.base.BaseRelativeLayout;
import fr.nornetor.views.events.ShowFragmentEvent;
import fr.nornetor.views.events.ShowRootFragmentEvent;
import fr.nornetor.views.itinerary.adapters.EditItemTouchHelperCallback;
import fr.nornetor.views.itinerary.adapters.OnStartDragListener;
import fr.nornetor.views.itinerary.adapters.StepsAdapter;
import fr.nornetor.views.map.events.ShowItinerariesEvent;
import fr.nornetor.views.search.SearchGeoAddressFragment;
import fr.nornetor.views.search.SearchGeoAddressFragment_;
import fr.geoveloparis.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import okhttp3.Response;

public class ItinerarySelectorAddressesPageView extends BaseRelativeLayout implements OnStartDragListener, SearchGeoAddressFragment.SearchGeoAddressListener {

	@Inject protected AccountManager accountManager;
	@Inject protected GeoLocationManager geoLocationManager;
	@Inject protected ItineraryClient itineraryCalculator;
	@Inject protected SavedItineraryRepository savedItineraryRepository;
	@Inject protected ItineraryRequestHistoryRepository itineraryRequestHistoryRepository;
	@Inject protected Analytics analytics;

	protected ItemTouchHelper itemTouchHelper;
	protected RecyclerView lstSteps;
	protected View btnBikeType;
	protected AppCompatButton btnCalculateItinerary;
	protected ImageView imgBikeType;
	protected TextView txtBikeType;
	protected StepsAdapter lstStepsAdapter;
	protected int averageSpeed;
	protected String profile = ItineraryBikeProfileUtils.MEDIAN;
	protected String bikeType = ItineraryBikeTypeUtils.REGULAR;
	protected ArrayList<GeoAddress> steps = new ArrayList<GeoAddress>();
	protected List<String> transportModes = null;
	/**
	 * Index of the step being searched, or -1 when the chosen address should be appended; written
	 * by the click handlers and read by onAddressSelected.
	 */
	private int numStepSearch;

	public ItinerarySelectorAddressesPageView(Context context, GeoAddress departure, Itinerary itinerary) {
		super(context);
		
		// An itinerary wins over a departure; with neither, the page starts from the user's or
		// default settings.
		if (itinerary != null)
			initFromItinerary(itinerary);
		else if (departure != null)
			initFromDeparture(departure);
		else 
			initFromScratch();
	}

	public void initFromScratch() {
		transportModes = AvailableTransportModes.getAllowedTransportModes(appContext);
		// A connected user's saved parameters replace the defaults; transport modes come from the
		// allowed set either way.
		if (accountManager.isUserConnected()) {
			User user = accountManager.getUser();
			averageSpeed = user.getParameters().getAverageSpeed();
			profile = user.getParameters().getProfile();
			bikeType = user.getParameters().getBikeType();
		} else {
			averageSpeed = ItineraryUtils.getDefaultAverageSpeed(transportModes);
			profile = ItineraryUtils.getDefaultProfile();
			bikeType = ItineraryUtils.getDefaultType();
		}
		// Two steps, current location and an empty destination, meet the two-step minimum of
		// isItineraryCompleted, but the empty one is not valid yet.
		steps.add(GeoAddress.currentLocation());
		steps.add(GeoAddress.getEmpty());
	}
	
	public void initFromDeparture(GeoAddress departure) {
		// Reuses initFromScratch for speed, profile, type and modes, then swaps its two steps for
		// the departure and an empty destination.
		initFromScratch();
		steps.clear();
		steps.add(departure);
		steps.add(GeoAddress.getEmpty());
		if (departure.isBikeStation())
			bikeType = ItineraryBikeTypeUtils.SHARED;
	}
	
	public void initFromItinerary(Itinerary itinerary) {
		// Settings and steps all come from the itinerary; steps is appended to, not cleared.
		averageSpeed = ItineraryUtils.getBikeAverageSpeed(itinerary);
		profile = ItineraryUtils.getBikeProfile(itinerary);
		bikeType = ItineraryUtils.getBikeType(itinerary);
		transportModes = ItineraryUtils.getTransportModes(itinerary);
		for(Waypoint waypoint : itinerary.waypoints)
			steps.add(ItineraryWaypoints.toGeoAddress(appContext, waypoint));
	}
	
	public void init() {

		Logs.method(this);
		
		// The button is shown only when the BSS feature is available; INVISIBLE keeps its layout
		// space.
		btnBikeType.setVisibility(AppFeature.BSS.isAvailable(appContext) ? VISIBLE : INVISIBLE);
		updateBikeTypeButton();
		lstSteps.setHasFixedSize(true);
		lstSteps.setLayoutManager(new LinearLayoutManager(uiContext));


		lstStepsAdapter = new StepsAdapter(uiContext, steps, this, new StepsAdapter.StepsAdapterListener() {
			
			@Override
			public void onStepClicked(int position, GeoAddress geoAddress) {

				numStepSearch = position;
				// An empty step after the first one starts its search from the first known address
				if (position != 0 && !geoAddress.isValid()) {
					List<GeoAddress> steps = lstStepsAdapter.getSteps();
					if (steps.size() > 0) {
						GeoAddress firstAddress = steps.get(0);
						if (firstAddress.isValid() && !firstAddress.isCurrentLocation())
							geoAddress = firstAddress;
					}
				}
				// An invalid address is passed as null, so the search opens with no preset
				// address.
				SearchGeoAddressFragment fragment = SearchGeoAddressFragment_.builder().geoAddress(geoAddress.isValid() ? geoAddress : null).build();
				fragment.setListener(ItinerarySelectorAddressesPageView.this);
				bus.post(new ShowFragmentEvent(fragment));
			}
			
			@Override
			public void onDataChanged() {
				// Only the logging side of this check happens here; the result is ignored.
				isItineraryCompleted();
			}

			@Override
			public void onAddStep() {
				addStep();
			}
		});
					
		// The touch helper reorders through the adapter via this callback; onStartDrag below hands
		// it rows to drag.
		ItemTouchHelper.Callback callback = new EditItemTouchHelperCallback(lstStepsAdapter);
		itemTouchHelper = new ItemTouchHelper(callback);
		itemTouchHelper.attachToRecyclerView(lstSteps);

		lstSteps.setAdapter(lstStepsAdapter);
		hideLoader();

	}

	public void calculateItinerary() {
		
		
		// These are recorded before the guards, so refused attempts are counted too.
		analytics.click("ItineraryCalculate");
		Analytics.goal("PlanAnItinerary");
		// Guards run in order (calculation in progress, incomplete steps, no network) and each one
		// stops before the service is called.
		if (isShowingLoader())
			Logs.warn(this, "itinerary_json already calculating");
		else if (!isItineraryCompleted()) 
			Logs.warn(this, "itinerary_json not completed");
		else if (!Internet.isAvailable(appContext)) 
			Dialogs.notifyInternetNeeded(uiContext);
		else {
			showLoader();
			List<Waypoint> waypoints = new ArrayList<Waypoint>();
			for(GeoAddress step : lstStepsAdapter.getSteps()) {
				// A current-location step is replaced by the device position; if that is unknown,
				// the whole request is dropped and the loader hidden.
				if(step.isCurrentLocation()) {
					if (geoLocationManager.getCurrentLocationAsGeoAddress() == null) {
						Toasts.error(uiContext, R.string.common_current_location_not_known);
						hideLoader();
						return;
					} else {
						step = geoLocationManager.getCurrentLocationAsGeoAddress();
					}
				}
				// Any bike station among the steps sets the type to shared, and the field keeps
				// that value afterwards.
				if(step.isBikeStation())
					bikeType = ItineraryBikeTypeUtils.SHARED;
				waypoints.add(ItineraryWaypoints.fromGeoAddress(appContext, step));
			}

			ItineraryRequest.Builder builder = new ItineraryRequest.Builder()
					.waypoints(waypoints)
					.transportModes(transportModes);

			// Speed, type and profile are sent only when BIKE is among the transport modes.
			if (transportModes.contains("BIKE")) {
				builder = builder
					.bikeAverageSpeed(averageSpeed)
					.bikeType(bikeType)
					.bikeProfile(profile);
			}

			ItineraryRequest itineraryRequest;
			try {
				itineraryRequest = builder.build();
			} catch (RequestBuidlerException e) {
				ExceptionsHandler.handle(e);
				return;
			}

			// Saved before the service answers, so failed calculations are also kept in history.
			itineraryRequestHistoryRepository.add(itineraryRequest);

			itineraryCalculator.loadItineraries(itineraryRequest, new ItineraryClientCallback<List<Itinerary>>() {

				@Override
				public void success(List<Itinerary> itineraries) {
					Logs.debug(this, "calculateItinerarySuccess");
					hideLoader();
					// The itineraries are published first, then the root fragment is requested;
					// the failure path shows a toast instead, and both paths hide the loader.
					bus.post(new ShowItinerariesEvent(itineraries));
					bus.post(new ShowRootFragmentEvent());
				}

				@Override
				public void failure(Response response, Throwable error) {
					Logs.error(this, "calculateItineraryFailed");
					Toasts.error(uiContext, R.string.itinerary_calculate_error);
					hideLoader();
				}
			});
		} 		

	}

	public boolean isItineraryCompleted() {
		// Needs at least two steps, all valid. The loop carries false forward: for [A, invalid,
		// B], size 3 gives true, then A keeps it true, the invalid step sets false, and B keeps
		// false.
		boolean isCompleted = false;
		if (lstStepsAdapter == null || lstStepsAdapter.getSteps() == null)
			isCompleted = false;
		else {
			List<GeoAddress> steps = lstStepsAdapter.getSteps();
			if (steps.size() >= 2) 
				isCompleted = true;
			else
				isCompleted = false;
			for (GeoAddress geoAddress : steps) { 
				Logs.debug(this, "geoAddress is valid : " + geoAddress.isValid() + " : " + geoAddress.toString());
				if (!isCompleted || !geoAddress.isValid())
					isCompleted = false;
				else 
					isCompleted = true;
			}
		}
		return isCompleted;
	}

	public void updateBikeType() {
		analytics.click("AccountSettingsBikeType");
		String[] bikeTypes = ItineraryBikeTypeUtils.toReadableStringArray(appContext);
		// The current type is preselected by its ordinal, and the chosen position indexes
		// values(), so both lists must share the readable array's order.
		Dialogs.select(uiContext, appContext.getString(R.string.account_bike_type), bikeTypes, ItineraryBikeTypeUtils.ordinal(bikeType), new Dialogs.DialogSelectListener() {			
			@Override
			public void onItemSelected(int position) {
				bikeType = ItineraryBikeTypeUtils.values().get(position);
				ItinerarySelectorAddressesPageView.this.updateBikeTypeButton();
			}
		});
	}
	
	
	public void addStep() {
		// With no preset address, the search starts empty, and -1 makes the result append.
		numStepSearch = -1;
		SearchGeoAddressFragment fragment = SearchGeoAddressFragment_.builder().geoAddress(null).build();
		fragment.setListener(this);
		bus.post(new ShowFragmentEvent(fragment));
	}
	
	
	public void updateBikeTypeButton() {
		// Skipped while imgBikeType is unbound, as when the constructor's setup runs before init.
		if (imgBikeType != null) {
			imgBikeType.setImageResource(ItineraryBikeTypeUtils.toImageResource(bikeType));
			txtBikeType.setText(ItineraryBikeTypeUtils.toReadableString(appContext, bikeType).toLowerCase());
		}
	}



	@Override
	public void onAddressSelected(GeoAddress address) {
		// Otherwise numStepSearch holds the index recorded in onStepClicked, and that step is
		// replaced.
		if (numStepSearch == -1) {
			lstStepsAdapter.addStep(address);
		} else {
			lstStepsAdapter.updateStep(numStepSearch, address);
		}
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		// The adapter calls this through OnStartDragListener to start dragging a step row.
		itemTouchHelper.startDrag(viewHolder);
	}

}
