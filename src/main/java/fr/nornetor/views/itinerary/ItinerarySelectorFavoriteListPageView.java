/*
 * Shows the user's favorite saved itineraries and reacts to taps and delete requests. init()
 * starts a background load that reads the favorites from the repository, builds a new adapter and,
 * on the main thread, attaches it and shows the explanation panel when the list is empty. A tap
 * first checks for connectivity, then turns the saved entry into an itinerary and posts bus events
 * to display it and return to the root screen. A DeleteSavedItineraryEvent removes the entry on
 * the server, then from the repository, then reloads the list.
 */
package fr.nornetor.views.itinerary;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.SavedItinerary;
import fr.nornetor.core.itinerary.repositories.SavedItineraryRepository;
import fr.nornetor.core.itinerary.webservices.ItineraryClient;
import fr.nornetor.core.itinerary.webservices.SavedItineraryClient;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.nornetor.views.events.DeleteSavedItineraryEvent;
import fr.nornetor.views.events.ShowRootFragmentEvent;
import fr.nornetor.views.itinerary.adapters.ItinerarySelectorFavoritesListAdapter;
import fr.nornetor.views.map.events.ShowItinerariesEvent;
import fr.geoveloparis.R;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class ItinerarySelectorFavoriteListPageView extends BaseFrameLayout {
	
	@Inject protected ItineraryClient itineraryCalculator;
	/**
	 * Source of the favorites list and of the entries looked up by id for deletion.
	 */
	@Inject protected SavedItineraryRepository savedItineraryRepository;
	@Inject protected GeoLocationManager geoLocationManager;
	@Inject protected AccountManager accountManager;
	@Inject protected SavedItineraryClient savedItineraryClient;
	
	/**
	 * Bound by the view-binding subclass; shown only when the last load found zero favorites.
	 */
	protected ViewGroup layExplanations;
	protected ListView lstSavedItineraries;
	/**
	 * Null until a load completes, then replaced as a whole by each load.
	 */
	protected ItinerarySelectorFavoritesListAdapter lstSavedItinerariesAdapter;
	
	public ItinerarySelectorFavoriteListPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ItinerarySelectorFavoriteListPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ItinerarySelectorFavoriteListPageView(Context context) {
		super(context);
	}
	
	/**
	 * Each call starts a new loader task, so calling it twice runs two loads that each replace the
	 * adapter.
	 */
	public void init() {
		Logs.info(this, "init");
		new FavoritesItinerariesAsyncLoader().execute();
	}
	
	
	public void onItinerarySelected(int position) {
		// Offline, the user is told a connection is needed and the adapter is not touched.
		if (!Internet.isAvailable(appContext)) {
			Dialogs.notifyInternetNeeded(uiContext);
			return;
		}
		
		// The position is the clicked row of the list, which indexes the same adapter the list
		// displays.
		SavedItinerary savedItinerary = lstSavedItinerariesAdapter.getItem(position);
		launchItinerary(savedItinerary.getItinerary(appContext));
	}
	
	/**
	 * Called by the event bus; an id with no repository entry returns before showing the loader or
	 * sending any request.
	 */
	@Subscribe
	public void deleteSavedItinerary(final DeleteSavedItineraryEvent e) {
		
		// Retrieve saved itinerary
		final SavedItinerary savedItinerary = savedItineraryRepository.get(e.savedItineraryId);
		if (savedItinerary == null) {
			return;
		}
		
		// Send delete request
		showLoader();
		savedItineraryClient.remove(savedItinerary, new NornetorCallback<SavedItinerary>() {
			
			@Override
			public void onSuccess(SavedItinerary object) {
				hideLoader();
				// Reloads from the repository, without the removed entry, so it disappears. Each
				// reload builds a new adapter.
				savedItineraryRepository.remove(savedItinerary.id);
				new FavoritesItinerariesAsyncLoader().execute();
			}

			@Override
			public void onFailure(ClientFailure failure) {
				hideLoader();
				// On failure the repository entry and the displayed list are left unchanged and
				// only a generic error toast appears.
				displayToast(appContext.getString(R.string.error_unknown));
			}

		});
	}
	
	public void launchItinerary(Itinerary itinerary) {
		// The single itinerary is posted before the navigation event, so it is available by the
		// time the root screen is shown.
		bus.post(new ShowItinerariesEvent(Collections.singletonList(itinerary)));
		
		bus.post(new ShowRootFragmentEvent());
	}


	
	/**
	 * Reads the favorites off the main thread and publishes the result only in onPostExecute,
	 * which runs on the main thread.
	 */
	private class FavoritesItinerariesAsyncLoader extends AsyncTask<String, Void, Integer> {

		/**
		 * Stays null if reading the repository throws, which tells onPostExecute to keep the
		 * current adapter.
		 */
		private ItinerarySelectorFavoritesListAdapter adapter;
		
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected Integer doInBackground(String... args) {
			// Stays 0 when an exception is caught, so a failed read looks like an empty list to
			// onPostExecute.
			int nbSavedItineraries = 0;
			try {
				List<SavedItinerary> savedItineraries = savedItineraryRepository.getAllFavorites();
				// Built on the background thread. It replaces the view's adapter and is attached to
				// the list together, in onPostExecute, on the main thread.
				adapter = new ItinerarySelectorFavoritesListAdapter(uiContext, savedItineraries);
				nbSavedItineraries = savedItineraries.size();
			} catch (Exception e) {
				Logs.error(this, "Error : " + e.getMessage());
				e.printStackTrace();
			}
			return nbSavedItineraries;
		}
		
		@Override
		protected void onProgressUpdate(Void... args) {}
		
		@Override
		protected void onPostExecute(Integer nbSavedItineraries) {
			// For example, 0 favorites shows the explanations, while 3 favorites hides them with
			// GONE.
			layExplanations.setVisibility(nbSavedItineraries == 0 ? View.VISIBLE : View.GONE);
			// After a failed load the adapter is null, so the list keeps its previous adapter
			// while the explanations are shown.
			if (adapter != null) {
				lstSavedItinerariesAdapter = adapter;
				lstSavedItineraries.setAdapter(lstSavedItinerariesAdapter);
			}
		}
	}
	
}
