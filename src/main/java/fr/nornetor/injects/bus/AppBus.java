package fr.nornetor.injects.bus;

/**
 * The app's event bus: screens, services and managers post events to it and register to receive
 * them through their {@code @Subscribe} methods.
 */
public interface AppBus {

    void post(Object event);

    void register(Object object);

    void unregister(Object object);
}
