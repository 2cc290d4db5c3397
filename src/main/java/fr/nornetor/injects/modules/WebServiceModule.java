/*
 * Wires the backend clients onto one shared OkHttpClient, Gson and Retrofit, each a singleton.
 * Requests pass through the interceptor, which calls toBackend. Only URLs under the PROD constant,
 * Retrofit's base, are moved onto the server getServerUrl currently returns and given the account
 * token; all other requests are left untouched. Several Retrofit classes implement more than one
 * client interface. The concrete type gets the real provider, and each interface provider returns
 * that same object, so AuthenticationClient and RegistrationClient, for example, resolve to one
 * AuthenticationClientRetrofit.
 */
package fr.nornetor.injects.modules;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import dagger.Module;
import dagger.Provides;

import fr.nornetor.Prefs;
import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.account.webservices.AuthenticationClient;
import fr.nornetor.core.account.webservices.AuthenticationClientRetrofit;
import fr.nornetor.core.account.webservices.RegistrationClient;
import fr.nornetor.core.bikestations.webservices.BikeStationClient;
import fr.nornetor.core.bikestations.webservices.BikeStationClientRetrofit;
import fr.nornetor.core.bikestations.webservices.UserBikeStationClient;
import fr.nornetor.core.common.webservices.adapters.GsonBuilders;
import fr.nornetor.core.cyclability.webservices.CyclabilityClient;
import fr.nornetor.core.cyclability.webservices.CyclabilityClientRetrofit;
import fr.nornetor.core.geoagglos.webservices.GeoAggloClient;
import fr.nornetor.core.geoagglos.webservices.GeoAggloClientRetrofit;
import fr.nornetor.core.geolocation.webservices.GeocodingClient;
import fr.nornetor.core.geolocation.webservices.GeocodingClientRetrofit;
import fr.nornetor.core.geolocation.webservices.ReverseGeocodingClient;
import fr.nornetor.core.itinerary.webservices.ItineraryClient;
import fr.nornetor.core.itinerary.webservices.ItineraryClientRetrofit;
import fr.nornetor.core.itinerary.webservices.ItineraryFeedbackClient;
import fr.nornetor.core.itinerary.webservices.SavedItineraryClient;
import fr.nornetor.core.parkings.webservices.ParkingsClient;
import fr.nornetor.core.parkings.webservices.ParkingsClientRetrofit;
import fr.nornetor.core.pois.webservices.PoiClient;
import fr.nornetor.core.pois.webservices.PoiClientRetrofit;
import fr.nornetor.core.reports.repositories.ReportRepository;
import fr.nornetor.core.reports.repositories.ReportTypeRepository;
import fr.nornetor.core.reports.webservices.ReportClient;
import fr.nornetor.core.reports.webservices.ReportClientRetrofit;
import fr.nornetor.core.reports.webservices.ReviewClient;
import fr.nornetor.core.reports.webservices.ReviewClientRetrofit;
import fr.nornetor.core.rides.webservices.RideClient;
import fr.nornetor.core.rides.webservices.RideClientRetrofit;
import fr.nornetor.core.rides.webservices.RideSetClient;
import fr.nornetor.core.user.webservices.UserClient;
import fr.nornetor.core.user.webservices.UserClientRetrofit;
import fr.nornetor.core.userplaces.webservices.UserPlaceClient;
import fr.nornetor.core.userplaces.webservices.UserPlaceClientRetrofit;
import fr.nornetor.core.usertraces.webservices.UserTraceClient;
import fr.nornetor.core.usertraces.webservices.UserTraceClientRetrofit;
import fr.nornetor.injects.bus.AppBus;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The backend clients and what they share: one OkHttpClient, the app's Gson and one Retrofit.
 * The backend's base URL is the `nornetor_server` preference (PROD when unset), read on each
 * request so a switch in the developer settings applies at once; each request to the backend
 * carries the signed-in account's authorization token. Answers come back on the main thread.
 */
@Module
public class WebServiceModule {

    /** What SettingsDeveloperFragment calls PROD, the server used while the preference is unset. */
    public static final String PROD_SERVER_URL = "http://backend.cycling-api.example/";

    /**
     * The preference key read by getServerUrl on every backend request.
     */
    public static final String PREF_SERVER_URL = "nornetor_server";

    /**
     * Checked in the constructor, so toBackend and the clients never receive a null Context from
     * this module.
     */
    private Context context;

    public WebServiceModule(Context context) {
        if (context == null) {
            // Failing here surfaces a missing Context when the module is created rather than on
            // the first request.
            throw new RuntimeException("You must provide a Context");
        }
        this.context = context;
    }

    public static String getServerUrl(Context context) {
        String url = Prefs.getString(context, PREF_SERVER_URL);
        // A missing or empty value falls back to PROD; any other value is used as given. Because
        // toBackend appends the path that follows PROD's trailing slash, a stored URL needs its
        // own trailing slash for paths to join correctly.
        return (url == null || url.isEmpty()) ? PROD_SERVER_URL : url;
    }

    // --- SHARED ---------------------------------------------------------------------------------

    @Provides
    @Singleton
    public Gson provideGson() {
        // The converter factory in provideRetrofit receives this same instance, as does any class
        // injecting Gson.
        return GsonBuilders.getInstance();
    }

    @Provides
    @Singleton
    public OkHttpClient provideOkHttpClient(final AccountManager accountManager) {
        // Connect is capped at 15 seconds and reads at 30; the write timeout is left at OkHttp's
        // default.
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        // The AccountManager is captured once, but its token is read on each
                        // request inside toBackend, so signing in or out takes effect without
                        // rebuilding the client.
                        return chain.proceed(toBackend(chain.request(), accountManager));
                    }
                })
                .build();
    }

    /**
     * Requests built on PROD_SERVER_URL (Retrofit's base) go to the current server with the
     * account's token; any other request (weather, photos) goes out unchanged.
     */
    Request toBackend(Request request, AccountManager accountManager) {
        String url = request.url().toString();
        // The test is a plain string prefix on the full URL, query included, so backend requests
        // match and requests to other hosts do not.
        if (!url.startsWith(PROD_SERVER_URL)) {
            return request;
        }
        Request.Builder builder = request.newBuilder()
                .url(HttpUrl.parse(getServerUrl(context) + url.substring(PROD_SERVER_URL.length())));
        String token = accountManager.getAuthorizationToken();
        // A null or empty token sends the request without the header; header() replaces any
        // Authorization value already set.
        if (token != null && !token.isEmpty()) {
            builder.header("Authorization", token);
        }
        return builder.build();
    }

    @Provides
    @Singleton
    public Retrofit provideRetrofit(OkHttpClient okHttpClient, Gson gson) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // The base stays the PROD constant instead of the current server, so toBackend can
        // recognise backend requests by prefix and a server switch needs no new Retrofit.
        return new Retrofit.Builder()
                .baseUrl(PROD_SERVER_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Asynchronous call callbacks are posted to the main looper, so client
                        // code handling a response runs on the main thread.
                        mainHandler.post(command);
                    }
                })
                .build();
    }

    // --- CLIENTS --------------------------------------------------------------------------------

    @Provides
    @Singleton
    public AuthenticationClientRetrofit provideAuthenticationClientRetrofit(AppBus bus, Retrofit retrofit, AccountManager accountManager) {
        // Built once here; the AuthenticationClient and RegistrationClient providers below both
        // return this object.
        return new AuthenticationClientRetrofit(context, bus, retrofit, accountManager);
    }

    @Provides
    @Singleton
    public AuthenticationClient provideAuthenticationClient(AuthenticationClientRetrofit client) {
        return client;
    }

    @Provides
    @Singleton
    public RegistrationClient provideRegistrationClient(AuthenticationClientRetrofit client) {
        return client;
    }

    @Provides
    @Singleton
    public UserClient provideUserClient(AppBus bus, Retrofit retrofit, AccountManager accountManager) {
        // UserClient has a single interface, so its Retrofit implementation is returned directly.
        return new UserClientRetrofit(context, bus, retrofit, accountManager);
    }

    @Provides
    @Singleton
    public BikeStationClientRetrofit provideBikeStationClientRetrofit(AppBus bus, Retrofit retrofit) {
        // Serves both BikeStationClient and UserBikeStationClient through the two providers below.
        return new BikeStationClientRetrofit(context, bus, retrofit);
    }

    @Provides
    @Singleton
    public BikeStationClient provideBikeStationClient(BikeStationClientRetrofit client) {
        return client;
    }

    @Provides
    @Singleton
    public UserBikeStationClient provideUserBikeStationClient(BikeStationClientRetrofit client) {
        return client;
    }

    @Provides
    @Singleton
    public CyclabilityClient provideCyclabilityClient(Retrofit retrofit) {
        // Unlike the bus-aware clients, the cyclability and geo agglo clients get only the Context
        // and Retrofit.
        return new CyclabilityClientRetrofit(context, retrofit);
    }

    @Provides
    @Singleton
    public GeoAggloClient provideGeoAggloClient(Retrofit retrofit) {
        return new GeoAggloClientRetrofit(context, retrofit);
    }

    @Provides
    @Singleton
    public GeocodingClientRetrofit provideGeocodingClientRetrofit(AppBus bus, Retrofit retrofit) {
        // One object answers both forward and reverse geocoding through the two interface
        // providers below.
        return new GeocodingClientRetrofit(context, bus, retrofit);
    }

    @Provides
    @Singleton
    public GeocodingClient provideGeocodingClient(GeocodingClientRetrofit client) {
        return client;
    }

    @Provides
    @Singleton
    public ReverseGeocodingClient provideReverseGeocodingClient(GeocodingClientRetrofit client) {
        return client;
    }

    @Provides
    @Singleton
    public ItineraryClientRetrofit provideItineraryClientRetrofit(Retrofit retrofit) {
        // Backs ItineraryClient, ItineraryFeedbackClient and SavedItineraryClient;
        // NavigationModule's navigation manager takes the ItineraryClient binding.
        return new ItineraryClientRetrofit(context, retrofit);
    }

    @Provides
    @Singleton
    public ItineraryClient provideItineraryClient(ItineraryClientRetrofit client) {
        return client;
    }

    @Provides
    @Singleton
    public ItineraryFeedbackClient provideItineraryFeedbackClient(ItineraryClientRetrofit client) {
        return client;
    }

    @Provides
    @Singleton
    public SavedItineraryClient provideSavedItineraryClient(ItineraryClientRetrofit client) {
        return client;
    }

    @Provides
    @Singleton
    public ParkingsClient provideParkingsClient(Retrofit retrofit) {
        return new ParkingsClientRetrofit(context, retrofit);
    }

    @Provides
    @Singleton
    public PoiClient providePoiClient(Retrofit retrofit) {
        return new PoiClientRetrofit(context, retrofit);
    }

    @Provides
    @Singleton
    public ReportClient provideReportClient(AppBus bus, Retrofit retrofit, AccountManager accountManager,
                                            ReportRepository reportRepository, ReportTypeRepository reportTypeRepository) {
        // Besides the bus and account manager, it needs the report and report type repositories
        // bound in RepositoryModule, so building it also builds those DBFlow and JSON
        // repositories.
        return new ReportClientRetrofit(context, bus, retrofit, accountManager, reportRepository, reportTypeRepository);
    }

    @Provides
    @Singleton
    public ReviewClient provideReviewClient(Retrofit retrofit) {
        return new ReviewClientRetrofit(context, retrofit);
    }

    @Provides
    @Singleton
    public RideClientRetrofit provideRideClientRetrofit(Retrofit retrofit) {
        // One object serves RideClient and RideSetClient through the providers below.
        return new RideClientRetrofit(context, retrofit);
    }

    @Provides
    @Singleton
    public RideClient provideRideClient(RideClientRetrofit client) {
        return client;
    }

    @Provides
    @Singleton
    public RideSetClient provideRideSetClient(RideClientRetrofit client) {
        return client;
    }

    @Provides
    @Singleton
    public UserPlaceClient provideUserPlaceClient(Retrofit retrofit) {
        return new UserPlaceClientRetrofit(context, retrofit);
    }

    @Provides
    @Singleton
    public UserTraceClient provideUserTraceClient(Retrofit retrofit) {
        // The only client built without a Context; it receives just the shared Retrofit.
        return new UserTraceClientRetrofit(retrofit);
    }
}
