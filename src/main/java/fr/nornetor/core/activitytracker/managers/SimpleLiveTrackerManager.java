/*
 * Runs a live tracking session around the location event repository: starting enables event
 * recording, marks the session started, launches LiveTrackerService and sets the widgets to
 * recording, and stopping undoes each of these. While recording, getCurrentLiveStats derives
 * duration, distance, speeds, vertical gain and calories from the stored events.
 * createUserTracesFromLocationEvents turns those events into user traces, saves the valid ones and
 * clears the repository. The preference navigation_last_itinerary_id links these steps: start
 * writes it, both readers copy it into their results, and stop unsets it.
 */
package fr.nornetor.core.activitytracker.managers;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import fr.nornetor.Prefs;
import fr.nornetor.core.geolocation.history.LocationEvent;
import fr.nornetor.core.geolocation.history.repositories.LocationEventRepository;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.navigation.LiveStats;
import fr.nornetor.core.usertraces.UserTrace;
import fr.nornetor.core.usertraces.repositories.UserTraceRepository;
import fr.nornetor.core.utils.ExceptionsHandler;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.UserTraceUtils;
import fr.nornetor.services.LiveTrackerService;
import fr.nornetor.services.LiveTrackerService_;
import fr.nornetor.widgets.LiveTrackerWidgetProvider;

import java.util.Iterator;
import java.util.List;

public class SimpleLiveTrackerManager implements LiveTrackerManager {

	protected Context context;
	protected LocationEventRepository locationEventRepository;
	protected UserTraceRepository userTraceRepository;
	/**
	 * Kept in memory only and false after construction; it guards start against running twice.
	 */
	protected boolean isStarted;

	public SimpleLiveTrackerManager(
		Context context,
		LocationEventRepository locationEventRepository,
		UserTraceRepository userTraceRepository)
	{
		this.context = context;
		this.locationEventRepository = locationEventRepository;
		this.userTraceRepository = userTraceRepository;
	}

	@Override
	public void start() {
		start(null);
	}

	@Override
	public void startFromNavigation(Itinerary itinerary) {
		start(itinerary);
	}

	/**
	 * Does nothing when already started, so a second call cannot replace the stored itinerary id
	 * or launch the service again.
	 */
	void start(Itinerary itinerary) {

		if (!isStarted()) {

			// A plain start passes null, so traces and stats of that session carry no itinerary
			// id.
			String itineraryId = itinerary != null ? itinerary.id : null;
			Prefs.editString(this.context, "navigation_last_itinerary_id", itineraryId);

			this.locationEventRepository.enable();
			this.isStarted = true;

			LiveTrackerService_.start(context, "extra_origin_manager");

			updateWidget(this.context, true);
		}
	}

	@Override
	public void createUserTracesFromLocationEvents() {

		List<LocationEvent> geoLocations =  this.locationEventRepository.all();

		Logs.debug(this, "locationEvents : " + geoLocations.size());

		List<UserTrace> userTraces =  UserTraceUtils.fromLocationEvents(geoLocations);

		String routeId = Prefs.getString(context, "navigation_last_itinerary_id");

		if (userTraces.isEmpty()) {
			Logs.warn(this, "No userTraces retrieved from locationEvents");
		}
		else {
			Iterator<UserTrace> iterator = userTraces.iterator();
			while (iterator.hasNext())
			{
				UserTrace userTrace = iterator.next();
				if (userTrace.isValid()) {
					// Only valid traces get the itinerary id stored at start and are saved.
					userTrace.computedRouteId = routeId;
					Logs.info(this, "UserTrace is valid : " + userTrace);
					this.userTraceRepository.save(userTrace);
				}
				else {
					Logs.warn(this, "UserTrace is not valid : won't be uploaded (Geometry:" + userTrace.isValidGeometry()
							+ ", Distance:" + userTrace.isValidDistance()
							+ ", Duration:" + userTrace.isValidDuration()
							+ ")");

					// Rejected traces are prepended to a text preference, newest first, one line
					// each with title, point count, distance and duration.
					String debug = Prefs.getString(this.context, "user_traces_removed_because_not_valid");
					debug = userTrace.title + " (" + userTrace.geometry.size() + "pts, " + userTrace.distance + "m, "  + userTrace.duration + "s)\n"  + debug;
					Prefs.editString(this.context, "user_traces_removed_because_not_valid", debug);
					iterator.remove();

				}
			}
		}

		// The repository is cleared in every case, including when no trace was built, so a later
		// call does not rebuild traces from the same events.
		this.locationEventRepository.clear();
	}

	@Override
	public LiveStats getCurrentLiveStats() {

		LiveStats liveStats = null;

		try {

			List<LocationEvent> geoLocations = this.locationEventRepository.all();

			if (geoLocations.size() == 0) {
				Logs.debug(this, "LocationEventRepository is empty, won't do anything");
				return null;
			}

			LocationEvent previousGeoLocation = null;
			LocationEvent lastGeoLocation = geoLocations.get(geoLocations.size() - 1);
			LocationEvent firstGeoLocation = geoLocations.get(0);

			// Duration spans the first to last event timestamps in whole seconds, truncated: e.g.
			// 90500 ms gives 90 s.
			long durationMillis = lastGeoLocation.created.getMillis() - firstGeoLocation.created.getMillis();
			long durationSeconds =  durationMillis / 1000;
			double rawDistance = 0 ;
			double avgSpeed = 0;
			double rawVerticalGain = 0;


			for (LocationEvent loc: geoLocations) {

				// Calculate avgSpeed
				double speed = loc.getSpeed() ;
				// The average is the mean of per-event speeds, not distance divided by duration.
				avgSpeed += speed;


				// Calculate distance
				if (previousGeoLocation != null)
				{
					// distanceTo gives float meters, kept with their fractions; only the total is
					// cut to whole meters.
					rawDistance += previousGeoLocation.location.distanceTo(loc.location);

					// Calculate vertical gain
					double altitudeChange = loc.location.getAltitude() - previousGeoLocation.location.getAltitude();
					// Only climbs count: altitudes 10, 15, 12, 20 give 5 + 8 = 13.
					if (altitudeChange > 0)
						rawVerticalGain += altitudeChange;
				}
				previousGeoLocation = loc;
			}

			avgSpeed = avgSpeed / geoLocations.size();


			// Build result
			liveStats = new LiveStats();
			// A flat 450 per hour of duration: 1800 s is 0.5 h, giving 225.
			liveStats.calories = (int) (450.0 * (((float)durationSeconds / 60.0)/60.0));
			liveStats.duration = durationSeconds;
			// Truncated toward zero, e.g. 1234.7 becomes 1234.
			liveStats.distance = (long) rawDistance;
			// Current speed is the last event's speed, while avgSpeed covers the whole session.
			liveStats.realSpeed = lastGeoLocation.getSpeed();
			liveStats.avgSpeed = avgSpeed;
			liveStats.verticalGain = (rawVerticalGain);

			liveStats.startDateTime = firstGeoLocation.created;
			liveStats.endDateTime = lastGeoLocation.created;

			liveStats.itineraryId = Prefs.getString(this.context, "navigation_last_itinerary_id");


		} catch (Exception e) {
			// Any failure while reading events or computing yields null, the same result as an
			// empty repository, so callers must handle null.
			ExceptionsHandler.handle(e);
			liveStats = null;
		}

		return liveStats;
	}


	/**
	 * Static so it can be called without a manager; each placed instance of the widget is redrawn
	 * with the recording flag, and errors go to ExceptionsHandler instead of propagating into
	 * start or stop.
	 */
	public static void updateWidget(Context context, boolean isRecording)
	{
		try
		{
			Logs.method(LiveTrackerService.class);
			ComponentName widget = new ComponentName(context, LiveTrackerWidgetProvider.class);
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);


			int[] appWidgetIds = widgetManager.getAppWidgetIds(widget);
			for (int appWidgetId : appWidgetIds) {

				LiveTrackerWidgetProvider.updateWidget(context, widgetManager, appWidgetId, isRecording);
			}
		}
		catch (Exception exception)
		{
			ExceptionsHandler.handle(exception);
		}
	}


	@Override
	public boolean isStarted() {
		return this.isStarted;
	}

	@Override
	public void stop() {

		// stop does not check isStarted, and it disables recording without clearing stored events;
		// those are cleared only by createUserTracesFromLocationEvents.
		Prefs.unset(this.context, "navigation_last_itinerary_id");

		updateWidget(this.context, false);

		/* Stop location event */
		this.locationEventRepository.disable();

		this.isStarted = false;

		LiveTrackerService_.stop(this.context);
	}
}
