/*
 * A greenDAO DAO that stores ScheduleEntry objects as rows of the EPG_BATCH table with six
 * columns: key, channel id, a channel-id list flattened to one string, start, duration and
 * last-updated time. readEntity and readKey turn a cursor row into an entity, the two bindValues
 * overloads write an entity into an insert or update statement in the same column order, and
 * updateKeyAfterInsert stores the generated row id back on the entity. Properties describes the
 * same six columns for queries.
 */
package com.symerex.client.connect.core.epg;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

import d.a.a.a.b.epg.EpgDaoSession;
import d.a.a.a.b.epg.EpgUtils;
import d.a.a.a.b.epg.ScheduleEntry;
import app.track.model.StringUtils;

import java.util.List;

public class EpgBatchDao extends AbstractDao {
    public static final String TABLENAME = "EPG_BATCH";
    public final EpgUtils.EmptyHolder stringListConverter;

    public EpgBatchDao(org.greenrobot.greendao.internal.DaoConfig config, EpgDaoSession daoSession) {
        super(config, daoSession);
        stringListConverter = new EpgUtils.EmptyHolder();
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update stored rows of this entity instead of treating them
        // as read-only.
        return true;
    }

    @Override
    public boolean hasKey(Object entity) {
        // An entity counts as persisted once its key is set, which updateKeyAfterInsert does after
        // an insert.
        return ((ScheduleEntry) entity).key != null;
    }

    // Nothing refreshes an entity in place, so this AbstractDao hook is not supported.
    @Override
    public void readEntity(Cursor cursor, Object entity, int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object readKey(Cursor cursor, int offset) {
        // A SQL NULL in column 0 maps to a null Long rather than 0, so a missing key stays
        // distinct from key 0.
        return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
    }

    @Override
    public Object readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus their position, so the row may start partway through the
        // cursor; position 2 is split back into a list by StringUtils.stringToList.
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
    public void bindValues(SQLiteStatement stmt, Object o) {
        ScheduleEntry entity = (ScheduleEntry) o;
        // The statement is reused and a null field skips its bind, so without clearing, the
        // previous entity's value would stay bound; cleared parameters bind as NULL.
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
            // Flattened with StringUtils.listToString, the counterpart of the stringToList call in
            // readEntity.
            stmt.bindString(3, StringUtils.listToString(channelIds));
        }
        // Bind indices are one-based: cursor position 3 becomes parameter 4; the three time values
        // are bound unconditionally.
        stmt.bindLong(4, entity.startSeconds);
        stmt.bindLong(5, entity.durationSeconds);
        stmt.bindLong(6, entity.lastUpdatedSeconds);
    }

    @Override
    public void bindValues(DatabaseStatement stmt, Object o) {
        ScheduleEntry entity = (ScheduleEntry) o;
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
        stmt.bindLong(4, entity.startSeconds);
        stmt.bindLong(5, entity.durationSeconds);
        stmt.bindLong(6, entity.lastUpdatedSeconds);
    }

    @Override
    public Object getKey(Object o) {
        ScheduleEntry entity = (ScheduleEntry) o;
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.key;
        } else {
            return null;
        }
    }

    @Override
    public Object updateKeyAfterInsert(Object o, long rowId) {
        ((ScheduleEntry) o).key = rowId;
        return rowId;
    }

    /**
     * Ordinals 0 to 5 match the cursor positions in readEntity and sit one below the bind indices;
     * only Id is the primary key, in column _id.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BatchId = new Property(1, String.class, "batchId", false, "BATCH_ID");
        public final static Property ChannelIds = new Property(2, String.class, "channelIds", false, "CHANNEL_IDS");
        public final static Property StartTime = new Property(3, long.class, "startTime", false, "START_TIME");
        public final static Property Duration = new Property(4, long.class, "duration", false, "DURATION");
        public final static Property LastLoadedTime = new Property(5, long.class, "lastLoadedTime", false, "LAST_LOADED_TIME");
    }
}
