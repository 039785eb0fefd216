/*
 * Opens a greenDAO session over the EPG database and serves the program reads and writes that
 * EpgDatabase declares. The constructor opens a writable database, and a schema upgrade drops and
 * recreates every table after notifying actionListener. queryPrograms maps raw SQL rows by column
 * position into minified ProgramData, and storePrograms writes one batch's programs before its
 * batch row. findProgram and findProgramAt look up single rows through query builders, and
 * deletePrograms removes rows by batch id. SQLite errors in queryPrograms and storePrograms are
 * logged, not thrown.
 */
package d.a.a.a.b.epg;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

import com.symerex.client.connect.core.epg.GDChannelDataDao;
import com.symerex.client.connect.core.epg.GDProgramDataDao;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.rest.data.ProgramData;

import app.analytics.RemoteLogHub;
import app.subscribe.TimeUtil;
import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The greenDAO EPG database: the channel lineup per region (GDCHANNEL_DATA), the programs per
 * batch (GDPROGRAM_DATA) and the batch rows (EPG_BATCH).
 */
public class EpgDaoImpl extends EpgDatabase {
    public static final String TAG = "GreenDaoEpgDatabase";

    public final EpgDaoSession daoSession;
    public GDProgramDataDao programDao;
    public GDChannelDataDao channelDao;
    /**
     * Called before the tables are dropped on a schema upgrade.
     */
    public Callbacks.ActionListener actionListener;

    public EpgDaoImpl(Context context, String name) {
        // This helper's onUpgrade throws away the stored data. The listener hears of it first,
        // while the old tables still exist, then all tables are dropped and onCreate builds the
        // current schema, so an upgraded install starts with an empty guide.
        EpgDaoMaster.EpgOpenHelper helper = new EpgDaoMaster.EpgOpenHelper(context, name) {
            @Override
            public void onUpgrade(Database db, int oldVersion, int newVersion) {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.WARN,
                        "Upgrading EPG schema from {} to {} by dropping all tables", oldVersion, newVersion);
                if (actionListener != null) {
                    actionListener.onAction();
                }
                // With true, each drop uses IF EXISTS, so a table missing from the old schema does
                // not make the upgrade fail.
                EpgDaoMaster.dropAllTables(db, true);
                onCreate(db);
            }
        };
        // Opening the writable database here can run onUpgrade during construction, before any
        // caller could set actionListener, which is why onUpgrade checks it for null.
        this.daoSession = new EpgDaoMaster(helper.getWritableDb()).newSession();
        this.programDao = daoSession.gdProgramDataDao;
        this.channelDao = daoSession.gdChannelDataDao;
        this.batchDao = daoSession.epgBatchDao;
    }

    @Override
    public List<ProgramData> queryPrograms(String sql, String... args) {
        List<ProgramData> programs = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Columns are read by position, so the SQL must select the eleven columns in the order
            // listed on EpgDatabase.queryPrograms.
            cursor = daoSession.getDatabase().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                ProgramData program = new ProgramData();
                program.id = cursor.getString(0);
                program.name = cursor.getString(1);
                program.type = cursor.getString(2);
                program.start_time = cursor.getLong(3);
                program.end_time = cursor.getLong(4);
                program.duration = cursor.getLong(5);
                program.channel_id = cursor.getString(6);
                program.series_id = cursor.getString(7);
                program.series_name = cursor.getString(8);
                // SQLite keeps the flag as an integer, and any non-zero value counts as enabled.
                program.is_recording_enabled = cursor.getShort(9) != 0;
                program.subcategory = cursor.getString(10);
                // Only these columns were read; getProgram() loads the full row on first access.
                program.is_minified = true;
                programs.add(program);
            }
        } catch (SQLiteException e) {
            // After an error, the rows read so far are still returned, so callers get a partial or
            // empty list rather than an exception.
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.WARN, "queryPrograms failed: {}", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return programs;
    }

    @Override
    public void storePrograms(List<ProgramData> programs, ScheduleEntry batch) {
        if (programDao == null || batchDao == null) {
            return;
        }
        List<ProgramModel> models = new ArrayList<>(programs.size());
        for (ProgramData program : programs) {
            // Every model gets the batch's channel id, whatever channel_id the fetched program
            // carries.
            models.add(new ProgramModel(program, batch.channelId));
        }
        try {
            // All models are written in one transaction, and rows whose key is already stored are
            // replaced.
            programDao.insertOrReplaceInTx(models);
            // The batch is stamped and saved only after the program insert succeeds, so a failed
            // insert leaves the batch row unchanged.
            batch.lastUpdatedSeconds = TimeUtil.serverNowSeconds();
            batchDao.insertOrReplace(batch);
        } catch (SQLiteException e) {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.WARN, "storePrograms: SQLLiteException thrown, database was resetting? {}", e);
        }
    }

    @Override
    public ProgramData getProgramById(String programId) {
        return findProgram(programId);
    }

    /**
     * The stored program with this id, or null.
     */
    public ProgramData findProgram(String programId) {
        // A null or blank id returns null without running a query.
        if (programDao == null || StringUtils.isBlank(programId)) {
            return null;
        }
        QueryBuilder<ProgramModel> queryBuilder = programDao.queryBuilder();
        queryBuilder.where(GDProgramDataDao.Properties.Id.eq(programId));
        List<ProgramModel> models = queryBuilder.limit(1).list();
        return models.isEmpty() ? null : models.get(0).toProgramData();
    }

    /**
     * The stored program of the channel that airs at {@code when} (seconds), or null. With
     * catchupOnly, only a program with catch-up or start-over enabled counts.
     */
    public ProgramData findProgramAt(String channelId, long when, boolean catchupOnly) {
        if (programDao == null || StringUtils.isBlank(channelId)) {
            return null;
        }
        QueryBuilder<ProgramModel> queryBuilder = programDao.queryBuilder();
        // These conditions are combined with AND: start <= when < end. For a program from 1000 to
        // 2800, when 1000 or 2799 matches it, but 2800 does not.
        queryBuilder.where(GDProgramDataDao.Properties.Channel_id.eq(channelId),
                GDProgramDataDao.Properties.Start_time.le(Long.valueOf(when)),
                GDProgramDataDao.Properties.End_time.gt(Long.valueOf(when)));
        if (catchupOnly) {
            // whereOr adds a single condition that either flag satisfies, and it is combined with
            // AND with the time conditions above.
            queryBuilder.whereOr(GDProgramDataDao.Properties.Is_catchup_enabled.eq(Boolean.TRUE),
                    GDProgramDataDao.Properties.Is_startover_enabled.eq(Boolean.TRUE));
        }
        // If stored programs overlap at when, the one with the earliest start wins.
        List<ProgramModel> models = queryBuilder.orderAsc(GDProgramDataDao.Properties.Start_time).limit(1).list();
        return models.isEmpty() ? null : models.get(0).toProgramData();
    }

    public ProgramData queryProgram(String channelId, long when, boolean catchupOnly) {
        return findProgramAt(channelId, when, catchupOnly);
    }

    /**
     * Deletes the programs stored for the given batch ids.
     */
    public void deletePrograms(List<String> batchIds) {
        if (programDao == null || batchIds.isEmpty()) {
            return;
        }
        // The delete runs as SQL and leaves greenDAO's identity scope alone, so entities already
        // loaded for those rows stay cached in the session.
        programDao.queryBuilder().where(GDProgramDataDao.Properties.BatchId.in(batchIds))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
