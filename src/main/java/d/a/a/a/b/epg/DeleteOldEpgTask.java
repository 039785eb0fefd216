package d.a.a.a.b.epg;

import rx.functions.Action0;

import java.util.List;

/**
 * Deletes the stored programs of outdated batches. Run in the background by the EPG clean-up.
 */
public class DeleteOldEpgTask implements Action0 {
    public final EpgDaoImpl database;
    public final List<String> batchIds;

    public DeleteOldEpgTask(EpgDaoImpl database, List<String> batchIds) {
        this.database = database;
        this.batchIds = batchIds;
    }

    @Override
    public void call() {
        database.deletePrograms(batchIds);
    }
}
