/*
 * Exposes one lazily created Otto Bus through AppBus; getInstance is synchronized, so concurrent
 * first calls still share a single instance. The bus uses Otto's main-thread enforcer, which
 * throws when register, unregister or a direct post happen off the main thread. post avoids that
 * by handing off-thread events to the main looper, while register and unregister pass straight
 * through and must be called on the main thread.
 */
package fr.nornetor.injects.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * AppBus on Otto. Every event is delivered on the main thread: a post from another thread is
 * handed to the main looper.
 */
public class AppBusOtto implements AppBus {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    private static AppBusOtto instance;

    private final Bus bus = new Bus(ThreadEnforcer.MAIN);

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public static synchronized AppBusOtto getInstance() {
        if (instance == null) {
            instance = new AppBusOtto();
        }
        return instance;
    }

    private AppBusOtto() {
    }

    // --- BUS -------------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Override
    public void post(final Object event) {
        // On a thread without a looper, myLooper is null, which also fails this test and takes the
        // queued path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    bus.post(event);
                }
            });
        }
    }

    @Override
    public void register(Object object) {
        bus.register(object);
    }

    @Override
    public void unregister(Object object) {
        bus.unregister(object);
    }
}
