package fr.nornetor.core.usertraces.repositories;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import fr.nornetor.core.usertraces.UserTrace;
import fr.nornetor.core.usertraces.UserTrace_Table;

import java.util.List;

/**
 * User traces in the DBFlow table `UserTrace`. A trace with a null created field is one not yet
 * accepted by the server.
 */
public class DBFlowUserTraceRepository implements UserTraceRepository {

    @Override
    public void save(UserTrace userTrace) {
        userTrace.save();
    }

    @Override
    public List<UserTrace> allNotSynced() {
        return SQLite.select()
                .from(UserTrace.class)
                .where(UserTrace_Table.created.isNull())
                .queryList();
    }

    @Override
    public void removeNotSynced(UserTrace userTrace) {
        SQLite.delete(UserTrace.class)
                .where(UserTrace_Table.id.eq(userTrace.id))
                .execute();
    }
}
