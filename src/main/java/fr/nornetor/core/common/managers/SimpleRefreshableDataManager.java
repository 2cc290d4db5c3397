package fr.nornetor.core.common.managers;

import android.content.Context;

import fr.nornetor.Prefs;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.utils.Logs;

import org.joda.time.DateTime;

/**
 * What the app's Simple*Manager share, as SimpleReportManager does it: readiness and the last
 * refresh date live in the shared preferences (so they outlast the process), data goes stale one
 * week after the last refresh, and a refresh marks the manager ready again whether it succeeded
 * or not. Each manager says where its data comes from and where it is stored.
 */
public abstract class SimpleRefreshableDataManager implements RefreshableDataManager {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    protected Context context;

    /** Prefix of this manager's preferences */
    private final String name;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    protected SimpleRefreshableDataManager(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    // --- TO IMPLEMENT ----------------------------------------------------------------------------------------------------------------------------------------------- //

    /** @return true when nothing is stored on the device */
    protected abstract boolean isEmpty();

    /** Asks the server for the data, stores it, then tells done */
    protected abstract void loadFromServer(NornetorCallback<Void> done);

    /** @return the preference holding the user's choice to show this data */
    protected abstract String getShowPreference();

    /** A server answer in loadFromServer: its failure ends the load (done is told) */
    protected abstract static class LoadStep<T> implements NornetorCallback<T> {

        private final NornetorCallback<Void> done;

        protected LoadStep(NornetorCallback<Void> done) {
            this.done = done;
        }

        @Override
        public void onFailure(ClientFailure failure) {
            done.onFailure(failure);
        }
    }

    // --- STATE ------------------------------------------------------------------------------------------------------------------------------------------------------ //

    @Override
    public boolean isEnabled() {
        return isAvailable() && Prefs.getBoolean(context, getShowPreference());
    }

    @Override
    public boolean isReady() {
        return Prefs.getBoolean(context, "prefs_" + name + "_base_data_loaded");
    }

    protected void setAsReady() {
        Prefs.editBoolean(context, "prefs_" + name + "_base_data_loaded", true);
    }

    protected void setAsNotReady() {
        Prefs.editBoolean(context, "prefs_" + name + "_base_data_loaded", false);
    }

    /**
     * With nothing stored a refresh is always needed; otherwise data goes stale one week after
     * the last refresh.
     */
    @Override
    public boolean needRefresh() {
        if (!isAvailable()) {
            return false;
        }
        if (!isEmpty()) {
            DateTime dataLastRefresh = new DateTime(Prefs.getLong(context, name + "_date_last_refresh"));
            return dataLastRefresh.plusWeeks(1).isBefore(new DateTime());
        }
        return true;
    }

    @Override
    public void setAsDirty() {
        Prefs.editLong(context, name + "_date_last_refresh", new DateTime().minusYears(2).getMillis());
    }

    // --- LOADING ---------------------------------------------------------------------------------------------------------------------------------------------------- //

    /**
     * Data already there and fresh is ready as it is; otherwise it is loaded from the server.
     */
    @Override
    public void init() {
        if (needRefresh()) {
            refresh(new RefreshDataListener() {
                @Override
                public void onDataRefreshed() {
                    Logs.info(SimpleRefreshableDataManager.this, name + " loaded");
                }
            });
        } else {
            setAsReady();
        }
    }

    @Override
    public void refresh(final RefreshDataListener listener) {
        if (!isAvailable()) {
            setAsReady();
            listener.onDataRefreshed();
            return;
        }

        setAsNotReady();
        loadFromServer(new NornetorCallback<Void>() {
            @Override
            public void onSuccess(Void nothing) {
                Prefs.editLong(context, name + "_date_last_refresh", new DateTime().getMillis());
                setAsReady();
                listener.onDataRefreshed();
            }

            @Override
            public void onFailure(ClientFailure failure) {
                Logs.error(SimpleRefreshableDataManager.this, name + " failure: " + failure);
                setAsReady();
                listener.onDataRefreshed();
            }
        });
    }
}
