/*
 * Supplies app-wide singletons for dependency injection: an event bus, an analytics tracker, a
 * geolocation manager and a speech engine. Each provider except the bus's builds from the Context
 * held in the module's field. The location provider takes the bus that Dagger resolves from
 * provideBus. It prefers the Play Services location manager and uses the platform one otherwise.
 */
package fr.nornetor.injects.modules;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import dagger.Module;
import dagger.Provides;

import fr.nornetor.core.geolocation.GeoLocationManager;
import fr.nornetor.core.geolocation.GooglePlayServicesGeoLocationManager;
import fr.nornetor.core.geolocation.NativeGeoLocationManager;
import fr.nornetor.core.speeches.AndroidNativeSpeecher;
import fr.nornetor.core.speeches.Speecher;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.injects.bus.AppBus;
import fr.nornetor.injects.bus.AppBusOtto;
import fr.geoveloparis.R;

import javax.inject.Singleton;

@Module
public class MainModule {

    private Context context;

    public MainModule(Context context) {
        if (context == null) {
            new RuntimeException("You must provide a Context");
        }
        this.context = context;
    }

    @Provides
    @Singleton
    public AppBus provideBus() {
        // The bus comes from AppBusOtto's static accessor, not from the module's Context;
        // @Singleton makes Dagger keep the first result for the component.
        return AppBusOtto.getInstance();
    }

    @Provides
    @Singleton
    public Analytics provideAnalytics() {
        return new Analytics(context, R.xml.analytics);
    }

    @Provides
    @Singleton
    public GeoLocationManager provideLocationManager(AppBus appBus) {

        GeoLocationManager geoLocationManager = null;

        // The check runs once per component because of @Singleton; only ConnectionResult.SUCCESS
        // selects Play Services, and any other status falls through to the native manager.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS) {
            geoLocationManager = GooglePlayServicesGeoLocationManager.getInstance(context, appBus);
        }

        // This covers both an unavailable Play Services and a null from getInstance, so the method
        // never returns null.
        if (geoLocationManager == null) {
            geoLocationManager = new NativeGeoLocationManager(context, appBus);
        }

        return geoLocationManager;
    }

    @Provides
    @Singleton
    public Speecher provideSpeecher() {
        return new AndroidNativeSpeecher(context);
    }

}
