/*
 * Developer screen that shows and edits debug state: the auth token, the backend choice, the
 * location provider type, and a report on user traces and location events. init runs after
 * preferences are bound and recomputes every summary; the click handlers change stored values,
 * then call init or refreshServerUrl again so the summaries follow. Switching server, or saving a
 * user fetched after a token change, ends by posting a ReplaceActivityEvent with a splash screen
 * intent. Trace counts come from newline-separated lists kept in Prefs.
 */
package fr.nornetor.views.settings;

import android.os.Build;
import android.os.PowerManager;
import android.support.v7.preference.Preference;
import android.view.View;

import fr.nornetor.Prefs;
import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.bikestations.managers.BikeStationManager;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.geolocation.GooglePlayServicesGeoLocationManager;
import fr.nornetor.core.geolocation.history.repositories.LocationEventRepository;
import fr.nornetor.core.parkings.managers.BikeParkingManager;
import fr.nornetor.core.pois.managers.PoiManager;
import fr.nornetor.core.rides.managers.RideManager;
import fr.nornetor.core.user.User;
import fr.nornetor.core.user.webservices.UserClient;
import fr.nornetor.core.userplaces.managers.UserPlaceManager;
import fr.nornetor.core.usertraces.UserTrace;
import fr.nornetor.core.usertraces.repositories.UserTraceRepository;
import fr.nornetor.core.utils.AppUtils;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Strings;
import fr.nornetor.injects.base.BasePreferenceFragment;
import fr.nornetor.injects.modules.WebServiceModule;
import fr.nornetor.views.SplashScreenActivity_;
import fr.nornetor.views.common.Titlable;
import fr.nornetor.views.events.ReplaceActivityEvent;
import fr.geoveloparis.R;

import java.util.List;

import org.androidannotations.annotations.AfterPreferences;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.PreferenceByKey;
import org.androidannotations.annotations.PreferenceClick;
import org.androidannotations.annotations.PreferenceScreen;
import org.androidannotations.annotations.SystemService;

import javax.inject.Inject;

@EFragment
@PreferenceScreen(R.xml.settings_developer)
public class SettingsDeveloperFragment extends BasePreferenceFragment implements Titlable
{
	@SystemService
	protected PowerManager powerManager;

	@Inject
	protected AccountManager accountManager;

	@Inject
	protected UserClient userClient;

	@Inject
	protected RideManager rideManager;

	@Inject
	protected BikeStationManager bssManager;

	@Inject
	protected BikeParkingManager parkingManager;

	@Inject
	protected PoiManager poiManager;

	@Inject
	protected UserPlaceManager userPlaceManager;

	@Inject
	protected GeoLocationManager geoLocationManager;

	@Inject
	protected UserTraceRepository userTraceRepository;
	
	@Inject
	protected LocationEventRepository locationEventRepository;

	/**
	 * Bound by key. All four fields are dereferenced in init and refreshServerUrl, so their keys
	 * have to exist in R.xml.settings_developer.
	 */
	@PreferenceByKey(R.string.prefs_developer_auth_token_value)
	Preference prefsAuthTokenValue;

	@PreferenceByKey(R.string.prefs_developer_server_value)
	Preference prefsServerValue;

	@PreferenceByKey(R.string.prefs_developer_gp_services_value)
	Preference prefsGPServicesValue;

	@PreferenceByKey(R.string.prefs_developer_user_traces_value)
	Preference prefsUserTracesValue;

	@Override
	public String getTitle()
	{
		return "Developer tools";
	}

	@AfterPreferences
	void init()
	{
		refreshServerUrl();
		// Shows the raw stored token, or "None" when it is null or empty.
		prefsAuthTokenValue.setSummary(!Strings.isNullOrEmpty(accountManager.getAuthorizationToken()) ? accountManager.getAuthorizationToken() : "None");
		// Reports which provider implementation was injected, not whether the device offers the
		// service.
		final boolean useGooglePlayServices = geoLocationManager instanceof GooglePlayServicesGeoLocationManager;
		prefsGPServicesValue.setSummary(useGooglePlayServices ? "True" : "False");

		final List<UserTrace> userTracesToSync = userTraceRepository.allNotSynced();
		
		final String userTracesNotValid = Prefs.getString(appContext, "user_traces_removed_because_not_valid");
		int nbUserTracesNotValid = 0;
		if (!Strings.isNullOrEmpty(userTracesNotValid))
		{
			// Counts one trace per line. For example, "a\nb" counts 2, and "a\nb\n" also counts 2
			// because split drops trailing empty strings.
			nbUserTracesNotValid = userTracesNotValid.split("\n").length;
		}
		
		final long nbLocationEvents = locationEventRepository.count();
		
		final String userTracesUploaded = Prefs.getString(appContext, "user_traces_valid_and_uploaded");
		int nbUserTracesUploaded = 0;
		if (!Strings.isNullOrEmpty(userTracesUploaded))
		{
			nbUserTracesUploaded = userTracesUploaded.split("\n").length;
		}
		
		StringBuilder userTraces = new StringBuilder();
		// isIgnoringBatteryOptimizations exists only from API 23 (M), so older devices omit this
		// line from the report.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			final boolean isOptimizingBattery = !powerManager.isIgnoringBatteryOptimizations(AppUtils.getPackage(appContext));
			userTraces.append("Battery optimization : " + (isOptimizingBattery ? "Yes" : "No") + "\n");
		}
		userTraces.append("Waiting for sync : " + userTracesToSync.size() + " traces\n");
		for(final UserTrace userTrace : userTracesToSync)
		{
			userTraces.append(userTrace.title + " (" + userTrace.duration + "s, " + userTrace.distance + "m)\n");
		}
		userTraces.append("Locations : " + nbLocationEvents + " events\n");
		// getFirst and getLast are only called when at least one event exists.
		if (nbLocationEvents > 0)
		{
			userTraces.append(locationEventRepository.getFirst().created.toString("dd MMM HH:mm") + " -> " + locationEventRepository.getLast().created.toString("dd MMM HH:mm") + "\n");
		}
		userTraces.append("Uploaded : " + nbUserTracesUploaded + " traces\n");
		userTraces.append(userTracesUploaded + "\n");
		// Each count is followed by its raw list, so the individual trace names appear in the
		// summary.
		userTraces.append("Non-valid : " + nbUserTracesNotValid + " traces\n").append(userTracesNotValid);
		
		prefsUserTracesValue.setSummary(userTraces.toString());
	}

	@PreferenceClick(R.string.prefs_developer_auth_token_value)
	void updateAuthenticationToken()
	{
		// The typed value is stored with a "Token " prefix, so the bare token is expected as
		// input.
		Dialogs.input(uiContext, "Token", accountManager.getAuthorizationToken(), appContext.getString(R.string.common_validate), new Dialogs.DialogInputListener()
		{
			@Override
			public void onInputValidated(final String input)
			{
				Logs.debug(this, "Authorization token updated");
				accountManager.saveAuthorizationToken("Token " + input);
				// Refreshes the summaries so the new token shows at once, before the second
				// prompt.
				SettingsDeveloperFragment.this.init();

				// Second prompt asks for a user ID, which is fetched with the new token. Only on
				// success is the user saved and the app restarted through the splash screen.
				Dialogs.input(uiContext, "User ID", "", appContext.getString(R.string.common_validate), new Dialogs.DialogInputListener()
				{
					@Override
					public void onInputValidated(final String input)
					{
						userClient.getUserAccount(input, new NornetorCallback<User>()
						{
							@Override
							public void onSuccess(final User user)
							{
								accountManager.saveUser(user);
								bus.post(new ReplaceActivityEvent(SplashScreenActivity_.intent(uiContext).get()));
							}

							@Override
							public void onFailure(final ClientFailure failure)
							{
								// On failure only a warning is logged; the new token stays saved.
								Logs.warn(this, failure.getMessage());
							}
						});
					}
				});
			}
		});
	}

	@PreferenceClick(R.string.prefs_developer_user_traces_value)
	void onUserTracesClick()
	{
		// Clears only on confirmation. The uploaded list and the traces waiting for sync are kept.
		Dialogs.ask(uiContext, "Do you want to clear locationEvents and non-valid user traces ?", new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				locationEventRepository.clear();
				Prefs.editString(appContext, "user_traces_removed_because_not_valid", "");
				// Inside the listener this still resolves to the fragment's init, which refreshes
				// the report.
				init();
			}
		});
	}

	@PreferenceClick(R.string.prefs_developer_server_value)
	void showServerUrl()
	{
		Dialogs.select(uiContext, "Server URL", new String[] { "DEV", "PROD" }, 1, new Dialogs.DialogSelectListener()
		{
			@Override
			public void onItemSelected(final int position)
			{
				// Position 0 is DEV; any other position writes the production URL.
				if (position == 0)
				{
					Prefs.editString(appContext, WebServiceModule.PREF_SERVER_URL, "http://dev.cycling-api.example/backend/");
				}
				else
				{
					Prefs.editString(appContext, WebServiceModule.PREF_SERVER_URL, WebServiceModule.PROD_SERVER_URL);
				}
				// Runs after the write, so the summary reflects the new choice.
				refreshServerUrl();

				// Cached data is marked stale and the user is signed out, and the two base-data
				// flags below ask for a full reload. This way nothing from the previous backend is
				// reused.
				poiManager.setAsDirty();
				rideManager.setAsDirty();
				bssManager.setAsDirty();
				parkingManager.setAsDirty();
				userPlaceManager.setAsDirty();
				accountManager.unsetUser();
				Prefs.editBoolean(appContext, "base_data_loaded", false);
				Prefs.editBoolean(appContext, "base_data_needs_reloading", true);
				// Restarts at the splash screen, so startup reloads data from the chosen server.
				bus.post(new ReplaceActivityEvent(SplashScreenActivity_.intent(uiContext).get()));
			}
		});
	}

	private void refreshServerUrl()
	{
		String serverUrl = Prefs.getString(appContext, WebServiceModule.PREF_SERVER_URL);
		// Any URL containing "dev" shows DEV. Null, empty or any other value shows PROD, so the
		// production URL yields PROD unless it itself contains "dev".
		if (!Strings.isNullOrEmpty(serverUrl) && serverUrl.contains("dev"))
		{
			serverUrl = "DEV";
		}
		else
		{
			serverUrl = "PROD";
		}
		prefsServerValue.setSummary(serverUrl);
	}
}
