// Stand-in for DBFlow (com.raizlabs.android.dbflow), an ORM on Android's SQLite that no registry serves:
// only the members the app calls, working on android.database.sqlite.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point: init() registers the holders of a FlowConfig; the rest finds the database and the
 * model adapter of a model class. A later init() with another context (a new Application, as each
 * Robolectric test has) closes the old databases and starts afresh.
 */
public final class FlowManager {

    private static Context context;
    private static final List<DatabaseHolder> holders = new ArrayList<>();

    private FlowManager() {
    }

    public static synchronized void init(FlowConfig config) {
        if (context == config.getContext()) {
            return;
        }
        destroy();
        context = config.getContext();
        for (Class<? extends DatabaseHolder> holderClass : config.getDatabaseHolders()) {
            try {
                holders.add(holderClass.newInstance());
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException("Cannot create database holder " + holderClass, e);
            }
        }
    }

    public static synchronized void destroy() {
        for (DatabaseHolder holder : holders) {
            for (DatabaseDefinition definition : holder.getDatabaseDefinitions()) {
                definition.close();
            }
        }
        holders.clear();
        context = null;
    }

    public static synchronized Context getContext() {
        if (context == null) {
            throw new IllegalStateException("FlowManager.init() was not called");
        }
        return context;
    }

    public static synchronized DatabaseDefinition getDatabaseForTable(Class<?> table) {
        for (DatabaseHolder holder : holders) {
            DatabaseDefinition definition = holder.getDatabaseForTable(table);
            if (definition != null) {
                return definition;
            }
        }
        throw new IllegalArgumentException("Model " + table + " is not registered with a database; call FlowManager.init()");
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return getDatabaseForTable(table).getModelAdapterForTable(table);
    }

    @SuppressWarnings("unchecked")
    public static ModelAdapter getInstanceAdapter(Class<?> table) {
        return getModelAdapter((Class<Object>) table);
    }

    public static DatabaseWrapper getWritableDatabaseForTable(Class<?> table) {
        return getDatabaseForTable(table).getWritableDatabase();
    }
}
