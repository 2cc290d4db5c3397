/*
 * Builds the app-wide Dagger component once, when the process starts, and registers the
 * notification channels. getComponent then hands out that same component for the life of the
 * process.
 */
package fr.nornetor;

import android.app.Application;

import fr.nornetor.core.utils.Notifications;
import fr.nornetor.injects.AppComponent;
import fr.nornetor.injects.DaggerAppComponent;
import fr.nornetor.injects.modules.ImageLoaderModule;
import fr.nornetor.injects.modules.MainModule;
import fr.nornetor.injects.modules.ManagerModule;
import fr.nornetor.injects.modules.MapModule;
import fr.nornetor.injects.modules.NavigationModule;
import fr.nornetor.injects.modules.RepositoryModule;
import fr.nornetor.injects.modules.WebServiceModule;

/**
 * The application: builds the Dagger component that DependencyInjector hands out.
 */
public class NornetorApplication extends Application {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    private AppComponent component;

    // --- LIFECYCLE -------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Override
    public void onCreate() {
        super.onCreate();
        // Every module is built with the Application itself as its context, and the component is
        // complete before onCreate returns.
        component = DaggerAppComponent.builder()
                .mainModule(new MainModule(this))
                .imageLoaderModule(new ImageLoaderModule(this))
                .navigationModule(new NavigationModule(this))
                .repositoryModule(new RepositoryModule(this))
                .managerModule(new ManagerModule(this))
                .webServiceModule(new WebServiceModule(this))
                .mapModule(new MapModule(this))
                .build();
        // The channels are set up at every start, before any activity, service or receiver of the
        // app is created, so the navigation, live stats, past activities and background work
        // notifications find their channel.
        Notifications.createNavigationNotificationChannelIfNeeded(this);
        Notifications.createLiveStatsNotificationChannelIfNeeded(this);
        Notifications.createPastActivitiesNotificationChannelIfNeeded(this);
        Notifications.createBackgroundWorkNotificationChannelIfNeeded(this);
    }

    /**
     * Null until onCreate has assigned the component.
     */
    public AppComponent getComponent() {
        return component;
    }
}
