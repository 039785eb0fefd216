/*
 * Stand-in for WatchNextProgram of androidx.tvprovider, which no package registry serves. Only what
 * this app calls, written from its call sites. A program is a row of the platform's Watch Next
 * table (android.media.tv.TvContract.WatchNextPrograms), kept as ContentValues under the
 * platform's column names.
 */
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public final class WatchNextProgram {
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_SHORT_DESCRIPTION = "short_description";
    private static final String COLUMN_POSTER_ART_URI = "poster_art_uri";
    private static final String COLUMN_INTENT_URI = "intent_uri";
    private static final String COLUMN_INTERNAL_PROVIDER_ID = "internal_provider_id";
    private static final String COLUMN_BROWSABLE = "browsable";
    private static final String COLUMN_DURATION_MILLIS = "duration_millis";
    private static final String COLUMN_LAST_PLAYBACK_POSITION_MILLIS = "last_playback_position_millis";
    private static final String COLUMN_WATCH_NEXT_TYPE = "watch_next_type";
    private static final String COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS = "last_engagement_time_utc_millis";

    private final ContentValues values;

    private WatchNextProgram(ContentValues values) {
        this.values = values;
    }

    /**
     * Reads the cursor's current row; the program holds exactly the columns the cursor has.
     */
    public static WatchNextProgram fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        for (int index = 0; index < cursor.getColumnCount(); index++) {
            String column = cursor.getColumnName(index);
            switch (cursor.getType(index)) {
                case Cursor.FIELD_TYPE_NULL:
                    values.putNull(column);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(column, cursor.getLong(index));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(column, cursor.getDouble(index));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(column, cursor.getBlob(index));
                    break;
                default:
                    values.put(column, cursor.getString(index));
                    break;
            }
        }
        return new WatchNextProgram(values);
    }

    /** The row id, or -1 for a program not read from the provider. */
    public long getId() {
        Long id = values.getAsLong(COLUMN_ID);
        return id != null ? id : -1L;
    }

    public String getInternalProviderId() {
        return values.getAsString(COLUMN_INTERNAL_PROVIDER_ID);
    }

    /** A row without the browsable column counts as browsable, as the provider's default is. */
    public boolean isBrowsable() {
        Integer browsable = values.getAsInteger(COLUMN_BROWSABLE);
        return browsable == null || browsable == 1;
    }

    public int getLastPlaybackPositionMillis() {
        Integer position = values.getAsInteger(COLUMN_LAST_PLAYBACK_POSITION_MILLIS);
        return position != null ? position : 0;
    }

    /**
     * The values to insert or update; the row id is left out, as the URI names the row.
     */
    public ContentValues toContentValues() {
        ContentValues copy = new ContentValues(values);
        copy.remove(COLUMN_ID);
        return copy;
    }

    @Override
    public String toString() {
        return "WatchNextProgram" + values;
    }

    public static final class Builder {
        private final ContentValues values;

        public Builder() {
            values = new ContentValues();
        }

        /** Starts from a copy of the program, so fields not set keep their values. */
        public Builder(WatchNextProgram program) {
            values = new ContentValues(program.values);
        }

        public Builder setType(int type) {
            values.put(COLUMN_TYPE, type);
            return this;
        }

        public Builder setTitle(String title) {
            values.put(COLUMN_TITLE, title);
            return this;
        }

        public Builder setShortDescription(String shortDescription) {
            values.put(COLUMN_SHORT_DESCRIPTION, shortDescription);
            return this;
        }

        public Builder setPosterArtUri(Uri posterArtUri) {
            values.put(COLUMN_POSTER_ART_URI, posterArtUri != null ? posterArtUri.toString() : null);
            return this;
        }

        public Builder setIntentUri(Uri intentUri) {
            values.put(COLUMN_INTENT_URI, intentUri != null ? intentUri.toString() : null);
            return this;
        }

        public Builder setInternalProviderId(String internalProviderId) {
            values.put(COLUMN_INTERNAL_PROVIDER_ID, internalProviderId);
            return this;
        }

        public Builder setDurationMillis(int durationMillis) {
            values.put(COLUMN_DURATION_MILLIS, durationMillis);
            return this;
        }

        public Builder setLastPlaybackPositionMillis(int lastPlaybackPositionMillis) {
            values.put(COLUMN_LAST_PLAYBACK_POSITION_MILLIS, lastPlaybackPositionMillis);
            return this;
        }

        public Builder setWatchNextType(int watchNextType) {
            values.put(COLUMN_WATCH_NEXT_TYPE, watchNextType);
            return this;
        }

        public Builder setLastEngagementTimeUtcMillis(long lastEngagementTimeUtcMillis) {
            values.put(COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, lastEngagementTimeUtcMillis);
            return this;
        }

        public WatchNextProgram build() {
            return new WatchNextProgram(new ContentValues(values));
        }
    }
}
