package com.symerex.client.connect.core.epg;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import b0.c.b.a;
import b0.c.b.e;
import b0.c.b.g.c;

import d.a.a.a.b.epg.EpgDaoSession;
import d.a.a.a.b.epg.EpgUtils;
import d.a.a.a.b.epg.ScheduleEntry;
import app.track.model.StringUtils;

import java.util.List;

/**
 * Maps ScheduleEntry objects to rows of EPG_BATCH. Column order 0 to 5 must match both the cursor
 * offsets and the 1-based statement indices below.
 */
public class EpgBatchDao extends a {
    public static final String TABLENAME = "EPG_BATCH";
    public final EpgUtils.EmptyHolder stringListConverter;

    public EpgBatchDao(b0.c.b.i.a config, EpgDaoSession daoSession) {
        super(config, daoSession);
        stringListConverter = new EpgUtils.EmptyHolder();
    }

    @Override
    public final boolean d() {
        return true;
    }

    @Override
    public Object b(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
    }

    @Override
    public Object a(Cursor cursor, int offset) {
        // Columns 0 to 2 may be NULL and map to null. Columns 3 to 5 are read without a null
        // check.
        ScheduleEntry entity = new ScheduleEntry( //
                cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), // key
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // channelId
                cursor.isNull(offset + 2) ? null : StringUtils.stringToList(cursor.getString(offset + 2)), // channelIds
                cursor.getLong(offset + 3),// startSeconds. NOT NULL
                cursor.getLong(offset + 4),// duration. NOT NULL
                cursor.getLong(offset + 5)// lastUpdated. NOT NULL
        );
        return entity;
    }

    @Override
    public void a(SQLiteStatement stmt, Object o) {
        ScheduleEntry entity = (ScheduleEntry) o;
        // Clearing first means a null field leaves its parameter NULL instead of the value bound
        // for the previous entity.
        stmt.clearBindings();

        Long key = entity.key;
        if (key != null) {
            stmt.bindLong(1, key);
        }

        String channelId = entity.channelId;
        if (channelId != null) {
            stmt.bindString(2, channelId);
        }

        List<String> channelIds = entity.channelIds;
        if (channelIds != null) {
            stmt.bindString(3, StringUtils.listToString(channelIds));
        }
        // The three time columns are primitive longs, so they are always bound.
        stmt.bindLong(4, entity.startSeconds);
        stmt.bindLong(5, entity.durationSeconds);
        stmt.bindLong(6, entity.lastUpdatedSeconds);
    }

    @Override
    public void a(c stmt, Object o) {
        ScheduleEntry entity = (ScheduleEntry) o;
        // These are the same bindings as the SQLiteStatement overload; keep both in step when
        // columns change.
        stmt.a.clearBindings();

        Long key = entity.key;
        if (key != null) {
            stmt.a.bindLong(1, key);
        }

        String channelId = entity.channelId;
        if (channelId != null) {
            stmt.a.bindString(2, channelId);
        }

        List<String> channelIds = entity.channelIds;
        if (channelIds != null) {
            stmt.a.bindString(3, StringUtils.listToString(channelIds));
        }
        stmt.a.bindLong(4, entity.startSeconds);
        stmt.a.bindLong(5, entity.durationSeconds);
        stmt.a.bindLong(6, entity.lastUpdatedSeconds);
    }

    @Override
    public Object a(Object o) {
        ScheduleEntry entity = (ScheduleEntry) o;
        // A null entity yields a null key rather than throwing.
        if (entity != null) {
            return entity.key;
        } else {
            return null;
        }
    }

    @Override
    public Object a(Object o, long rowId) {
        ((ScheduleEntry) o).key = rowId;
        return rowId;
    }

    public static class Properties {
        public final static e Id = new e(0, Long.class, "id", true, "_id");
        public final static e BatchId = new e(1, String.class, "batchId", false, "BATCH_ID");
        public final static e ChannelIds = new e(2, String.class, "channelIds", false, "CHANNEL_IDS");
        public final static e StartTime = new e(3, long.class, "startTime", false, "START_TIME");
        public final static e Duration = new e(4, long.class, "duration", false, "DURATION");
        public final static e LastLoadedTime = new e(5, long.class, "lastLoadedTime", false, "LAST_LOADED_TIME");
    }
}
