/*
 * Defines the app's DBFlow database: its name, its version and the model adapters of its two
 * tables, which are registered with the holder at construction.
 */
package fr.nornetor.core.common.repositories.dbflow;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

import fr.nornetor.core.reports.Report_Table;
import fr.nornetor.core.usertraces.UserTrace_Table;

/**
 * The app's database ("Nornetor.db"): the UserTrace and Report tables.
 */
public final class NornetorDatabase extends DatabaseDefinition {

    // --- CONSTANTS ---------------------------------------------------------------------------------

    public static final String NAME = "Nornetor";
    /**
     * SQLite compares this number with the version stored on the device and runs an upgrade when
     * this one is higher.
     */
    public static final int VERSION = 1;

    // --- CONSTRUCTORS ------------------------------------------------------------------------------

    public NornetorDatabase(DatabaseHolder holder) {
        // Each adapter is added together with the holder passed in, so that holder learns about
        // the table as well as this definition.
        addModelAdapter(new UserTrace_Table(holder, this), holder);
        addModelAdapter(new Report_Table(holder, this), holder);
    }

    // --- METHODS -----------------------------------------------------------------------------------

    @Override
    public String getDatabaseName() {
        return NAME;
    }

    @Override
    public int getDatabaseVersion() {
        return VERSION;
    }
}
