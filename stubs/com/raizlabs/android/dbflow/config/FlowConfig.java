// Stand-in for DBFlow (com.raizlabs.android.dbflow), an ORM on Android's SQLite that no registry serves:
// only the members the app calls, working on android.database.sqlite.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * What FlowManager.init needs: the application context and the holders that register the databases.
 */
public final class FlowConfig {

    private final Context context;
    private final List<Class<? extends DatabaseHolder>> databaseHolders;

    private FlowConfig(Builder builder) {
        this.context = builder.context;
        this.databaseHolders = new ArrayList<>(builder.databaseHolders);
    }

    public Context getContext() {
        return context;
    }

    public List<Class<? extends DatabaseHolder>> getDatabaseHolders() {
        return databaseHolders;
    }

    public static final class Builder {
        private final Context context;
        private final List<Class<? extends DatabaseHolder>> databaseHolders = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder addDatabaseHolder(Class<? extends DatabaseHolder> holderClass) {
            databaseHolders.add(holderClass);
            return this;
        }

        public FlowConfig build() {
            return new FlowConfig(this);
        }
    }
}
