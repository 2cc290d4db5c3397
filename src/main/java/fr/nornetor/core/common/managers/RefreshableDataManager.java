package fr.nornetor.core.common.managers;

/**
 * A kind of data the app keeps on the device and refreshes from the server: the base data
 * (stations, parkings, POIs, rides, ...) and the user's own data (places, favourite stations,
 * saved itineraries).
 */
public interface RefreshableDataManager {

    interface RefreshDataListener {
        /** Called once the refresh ended, whether it succeeded or not */
        void onDataRefreshed();
    }

    /** @return true if the app offers this data (feature in the build, account connected, ...) */
    boolean isAvailable();

    /** @return true if the data is available and the user chose to show it */
    boolean isEnabled();

    /** @return true once the data is loaded and no refresh is running */
    boolean isReady();

    /** First start of the app: gets the data ready, loading it if there is none */
    void init();

    /** @return true when the data is missing or stale */
    boolean needRefresh();

    /** Marks the data stale: the next check asks for a refresh */
    void setAsDirty();

    /** Loads the data from the server; the listener is told when it ended */
    void refresh(RefreshDataListener listener);
}
