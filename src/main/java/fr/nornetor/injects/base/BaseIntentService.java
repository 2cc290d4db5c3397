/*
 * Base for IntentServices that gives each one its injected bus and the application context,
 * setting both up in onCreate before any intent is handled and leaving the bus in onDestroy.
 */
package fr.nornetor.injects.base;

import android.app.IntentService;
import android.content.Context;

import fr.nornetor.injects.DependencyInjector;
import fr.nornetor.injects.bus.AppBus;

import javax.inject.Inject;

/**
 * Base of the app's intent services: injected on creation, on the bus until destroyed.
 * {@code context} is the application.
 */
public abstract class BaseIntentService extends IntentService {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Inject
    protected AppBus bus;

    protected Context context;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public BaseIntentService(String name) {
        super(name);
    }

    // --- LIFECYCLE -------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Injection must precede registration because bus is an @Inject field and is null until
        // this call; the service itself serves as the Context for finding the component.
        DependencyInjector.inject(this, this);
        bus.register(this);
    }

    @Override
    public void onDestroy() {
        bus.unregister(this);
        super.onDestroy();
    }
}
