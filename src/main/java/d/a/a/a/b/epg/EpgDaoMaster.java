/*
 * Defines the greenDAO schema for three EPG tables (batches, channels and programs) and opens
 * sessions on it. createAllTables and dropAllTables run raw SQL against a Database. EpgOpenHelper
 * calls createAllTables when the database is first created. The constructor registers the three
 * DAO classes, and newSession hands the resulting config map to each EpgDaoSession, which copies
 * it.
 */
package d.a.a.a.b.epg;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;

import com.symerex.client.connect.core.epg.EpgBatchDao;
import com.symerex.client.connect.core.epg.GDChannelDataDao;
import com.symerex.client.connect.core.epg.GDProgramDataDao;

public class EpgDaoMaster extends AbstractDaoMaster {
    /**
     * Creates the EPG tables and their indexes.
     */
    public static void createAllTables(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true, each statement skips objects that already exist, so this can run
        // on a populated database. With false, any existing table or index makes execSQL throw,
        // and the remaining statements never run.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint
            + "\"EPG_BATCH\" (\"_id\" INTEGER PRIMARY KEY ,\"BATCH_ID\" TEXT,\"CHANNEL_IDS\" TEXT,\"START_TIME\" INTEGER NOT NULL ,\"DURATION\" INTEGER NOT NULL ,\"LAST_LOADED_TIME\" INTEGER NOT NULL );");
        // The index is UNIQUE, so inserting a second row with an existing BATCH_ID fails with a
        // constraint error instead of adding a row; SQLite still treats null BATCH_ID values as
        // distinct.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_EPG_BATCH_BATCH_ID ON \"EPG_BATCH\" (\"BATCH_ID\" ASC);");
        db.execSQL("CREATE TABLE " + constraint
            + "\"GDCHANNEL_DATA\" (\"_id\" INTEGER PRIMARY KEY ,\"REGION_ID\" TEXT,\"TYPE\" TEXT,\"ID\" TEXT,\"NAME\" TEXT,\"THUMBNAIL_ID\" TEXT,\"MEDIA_CLASS\" TEXT,\"MEDIA_ID\" TEXT,\"MEDIA_ASPECT_RATIO\" TEXT,\"DAI_ARTIFACT_TYPE\" TEXT,\"SKU_IDS\" TEXT,\"THUMBNAIL_FORMATS\" TEXT,\"EVENT_MEDIA_ID\" TEXT,\"IS_CATCHUP_ENABLED\" INTEGER,\"CATCHUP_DURATION\" INTEGER,\"CATEGORY\" TEXT,\"HAS_PROGRAM_DATA\" INTEGER,\"TUNER_POSITION\" INTEGER,\"DESCRIPTION\" TEXT,\"NETWORK\" TEXT,\"CATCHUPDURATION\" INTEGER,\"IS_LOCATION_CHK_REQD\" INTEGER,\"CHANNEL_NUMBER\" INTEGER,\"DRM_RIGHTS\" TEXT,\"IMAGES\" TEXT,\"MEDIA\" TEXT,\"EXTENDED_METADATA_ATTRIBUTE\" TEXT,\"OFFERS\" TEXT,\"IS_RECORDING_ENABLED\" INTEGER,\"IS_TIMESHIFT_ENABLED\" INTEGER,\"TIMESHIFT_DURATION\" INTEGER,\"IS_OUT_OF_HOME_PLAYBACK_ENABLED\" INTEGER,\"AUDIO_LANG\" TEXT,\"PLAYBACK_RESTRICTIONS\" TEXT);");
        // Both channel indexes are non-unique, so several rows may share an ID; they only speed
        // lookups that filter on REGION_ID or ID.
        db.execSQL("CREATE INDEX " + constraint + "IDX_GDCHANNEL_DATA_REGION_ID ON \"GDCHANNEL_DATA\" (\"REGION_ID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_GDCHANNEL_DATA_ID ON \"GDCHANNEL_DATA\" (\"ID\" ASC);");
        db.execSQL("CREATE TABLE " + constraint
            + "\"GDPROGRAM_DATA\" (\"_id\" INTEGER PRIMARY KEY ,\"BATCH_ID\" TEXT,\"ID\" TEXT,\"NAME\" TEXT,\"DESCRIPTION\" TEXT,\"TYPE\" TEXT,\"SHARED_REF_ID\" TEXT,\"START_TIME\" INTEGER NOT NULL ,\"END_TIME\" INTEGER NOT NULL ,\"EXPIRES\" INTEGER NOT NULL ,\"START_OF_AVAILABILITY\" INTEGER NOT NULL ,\"DURATION\" INTEGER NOT NULL ,\"ALLOW_RECORDING\" INTEGER NOT NULL ,\"THUMBNAIL_ID\" TEXT,\"IS_EPISODE\" INTEGER NOT NULL ,\"IS_LIVE\" INTEGER NOT NULL ,\"CHANNEL_ID\" TEXT,\"YEAR\" TEXT,\"IS_REPEAT\" INTEGER NOT NULL ,\"SERIES_ID\" TEXT,\"SERIES_NAME\" TEXT,\"SERIES_DESCRIPTION\" TEXT,\"EPISODE_ID\" TEXT,\"ORIGINAL_AIR_DATE\" INTEGER NOT NULL ,\"LETTER_BOX\" INTEGER NOT NULL ,\"CHILD_PROTECTION_RATING\" TEXT,\"PARENTAL_CONTROL_MINIMUM_AGE\" INTEGER NOT NULL ,\"IS_LOCATION_CHK_REQD\" INTEGER NOT NULL ,\"IS_CATCHUP_ENABLED\" INTEGER NOT NULL ,\"IS_STARTOVER_ENABLED\" INTEGER NOT NULL ,\"CATCHUP_DURATION\" INTEGER NOT NULL ,\"IS_TIMESHIFT_ENABLED\" INTEGER NOT NULL ,\"TIMESHIFT_DURATION\" INTEGER NOT NULL ,\"IS_RECORDING_ENABLED\" INTEGER NOT NULL ,\"SUSPENSION_TIME\" INTEGER NOT NULL ,\"LINKED_CHANNEL_NUMBER\" INTEGER NOT NULL ,\"EPISODE_NUMBER\" TEXT,\"SEASON_NUMBER\" TEXT,\"PROVIDER_NETWORKS\" TEXT,\"SKU_IDS\" TEXT,\"THUMBNAIL_FORMATS\" TEXT,\"GENRE_LIST\" TEXT,\"VIDEO_FLAGS\" TEXT,\"CATEGORY\" TEXT,\"DRM_RIGHTS\" TEXT,\"ACTORS_LIST\" TEXT,\"IMAGES\" TEXT,\"OFFERS\" TEXT,\"AUDIO_LANG\" TEXT,\"SUBCATEGORY\" TEXT,\"EXTENDED_METADATA_ATTRIBUTE\" TEXT,\"MEDIA_ASPECT_RATIO\" TEXT);");
        // These non-unique indexes serve lookups by batch, program ID or channel, such as the
        // CHANNEL_ID IN (...) query in EpgUtils.createTbaBlocks.
        db.execSQL("CREATE INDEX " + constraint + "IDX_GDPROGRAM_DATA_BATCH_ID ON \"GDPROGRAM_DATA\" (\"BATCH_ID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_GDPROGRAM_DATA_ID ON \"GDPROGRAM_DATA\" (\"ID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_GDPROGRAM_DATA_CHANNEL_ID ON \"GDPROGRAM_DATA\" (\"CHANNEL_ID\" ASC);");
    }

    /**
     * Drops the EPG tables (and with them their indexes).
     */
    public static void dropAllTables(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // No DROP INDEX is issued because SQLite drops a table's indexes along with it. With
        // ifExists false, a missing table throws and the tables after it are left in place.
        String constraint = ifExists ? "IF EXISTS " : "";
        db.execSQL("DROP TABLE " + constraint + "\"EPG_BATCH\"");
        db.execSQL("DROP TABLE " + constraint + "\"GDCHANNEL_DATA\"");
        db.execSQL("DROP TABLE " + constraint + "\"GDPROGRAM_DATA\"");
    }

    public abstract static class EpgOpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {

        public EpgOpenHelper(Context context, String name) {
            // 117 is the schema version handed to the greenDAO helper; it matches the value the
            // EpgDaoMaster constructor passes to its superclass.
            super(context, name, 117);
        }

        @Override
        public void onCreate(org.greenrobot.greendao.database.Database db) {
            // onCreate runs only for a database that has no schema yet, so the plain CREATE form
            // is used; an existing file never reaches this call.
            createAllTables(db, false);
        }

    }

    public EpgDaoMaster(org.greenrobot.greendao.database.Database db) {
        super(db, 117);
        // EpgDaoSession looks up each DAO class by key in the resulting daoConfigMap, so any DAO
        // the session builds must also be registered here.
        registerDaoClass((Class) EpgBatchDao.class);
        registerDaoClass((Class) GDChannelDataDao.class);
        registerDaoClass((Class) GDProgramDataDao.class);
    }

    @Override
    public EpgDaoSession newSession() {
        // With the Session scope, loading the same row key twice within one session returns the
        // same cached entity object.
        return new EpgDaoSession(db, org.greenrobot.greendao.identityscope.IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public EpgDaoSession newSession(org.greenrobot.greendao.identityscope.IdentityScopeType type) {
        // The caller chooses the identity scope, for example IdentityScopeType.None to turn off
        // entity caching for this session.
        return new EpgDaoSession(db, type, daoConfigMap);
    }
}
