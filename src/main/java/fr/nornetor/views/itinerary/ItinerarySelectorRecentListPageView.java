/*
 * Lists past itinerary requests and recomputes the itineraries for one when it is tapped. init()
 * starts a background task that reads the request history, creates the adapter only if none exists
 * yet, and on the main thread toggles the explanation panel and attaches the adapter when there is
 * at least one entry. A tap checks for connectivity, shows a loader dialog and sends the stored
 * request to the itinerary client. On success it posts the returned itineraries and the navigation
 * event, and on failure it shows an error toast.
 */
package fr.nornetor.views.itinerary;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.ItineraryRequest;
import fr.nornetor.core.itinerary.repositories.ItineraryRequestHistoryRepository;
import fr.nornetor.core.itinerary.webservices.ItineraryClient;
import fr.nornetor.core.itinerary.webservices.ItineraryClientCallback;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Toasts;
import fr.nornetor.injects.base.BaseFrameLayout;
import fr.nornetor.views.events.ShowRootFragmentEvent;
import fr.nornetor.views.itinerary.adapters.ItinerarySelectorRecentListAdapter;
import fr.nornetor.views.map.events.ShowItinerariesEvent;
import fr.geoveloparis.R;

import java.util.List;

import javax.inject.Inject;

import okhttp3.Response;

public class ItinerarySelectorRecentListPageView extends BaseFrameLayout {
	
	/**
	 * Used by onItinerarySelected to rerun a stored request.
	 */
	@Inject protected ItineraryClient itineraryCalculator;
	@Inject protected GeoLocationManager geoLocationManager;
	@Inject protected ItineraryRequestHistoryRepository itineraryRequestHistoryRepository;
	
	protected ViewGroup layExplanations;
	protected ListView lstRecentItineraries;
	/**
	 * Created only by a loader run that finds it null; later runs reuse the existing instance and
	 * do not hand it the newly read list.
	 */
	protected ItinerarySelectorRecentListAdapter lstRecentItinerariesAdapter;
	
	public ItinerarySelectorRecentListPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ItinerarySelectorRecentListPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ItinerarySelectorRecentListPageView(Context context) {
		super(context);
	}
	
	public void init() {
		Logs.info(this, "init");
		// Each call starts a new task; the adapter is shared between tasks through the field
		// above.
		new RecentItinerariesAsyncLoader().execute();
	}
	
	
	public void onItinerarySelected(int position) {
		// Offline, the user is told a connection is needed and no dialog or request is started.
		if (!Internet.isAvailable(appContext)) {
			Dialogs.notifyInternetNeeded(uiContext);
			return;
		}
		// The dialog is shown before the request and dismissed in both callbacks, so it closes on
		// success and on failure alike.
		Dialog loader = Dialogs.loader(uiContext);
		loader.show();
		ItineraryRequest request = lstRecentItinerariesAdapter.getItem(position);
		itineraryCalculator.loadItineraries(request, new ItineraryClientCallback<List<Itinerary>>() {
			
			@Override
			public void success(List<Itinerary> itineraries) {
				loader.dismiss();
				// All returned itineraries are posted, before the event that returns to the root
				// screen.
				bus.post(new ShowItinerariesEvent(itineraries));
				bus.post(new ShowRootFragmentEvent());
			}
			
			@Override
			public void failure(Response response, Throwable error) {
				loader.dismiss();
				// On failure there is no navigation, and the dialog is already closed when the
				// toast appears.
				Toasts.error(uiContext, R.string.itinerary_calculate_error);
			}
		});
	}
		
	private class RecentItinerariesAsyncLoader extends AsyncTask<String, Void, Integer> {
		
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected Integer doInBackground(String... args) {
			// Stays 0 if the history read throws, so a failure is shown as an empty list.
			int nbRecentItineraries = 0;
			try {
				List<ItineraryRequest> recentItineraries =  itineraryRequestHistoryRepository.all();
				if (lstRecentItinerariesAdapter == null) {
					lstRecentItinerariesAdapter = new ItinerarySelectorRecentListAdapter(uiContext, recentItineraries);
				} 
				nbRecentItineraries = recentItineraries.size();
			} catch (Exception e) {
				Logs.error(this, "Error : " + e.getMessage());
				e.printStackTrace();
			}
			return nbRecentItineraries;
		}
		
		@Override
		protected void onProgressUpdate(Void... args) {}
		
		@Override
		protected void onPostExecute(Integer nbRecentItineraries) {
			layExplanations.setVisibility(nbRecentItineraries == 0 ? View.VISIBLE : View.GONE);
			// With zero entries no adapter is set, so the list keeps whatever adapter it had
			// before.
			if (nbRecentItineraries > 0) {
				lstRecentItineraries.setAdapter(lstRecentItinerariesAdapter);
			}
		}
	}
}
