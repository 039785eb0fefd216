/*
 * Holds one set of the three EPG DAOs for a single session. Each DaoConfig from the master's map
 * is copied and given its own identity scope, so entity caches belong to this session alone. The
 * DAOs are then built on those copies and registered under their entity classes.
 */
package d.a.a.a.b.epg;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import com.symerex.client.connect.core.epg.EpgBatchDao;
import com.symerex.client.connect.core.epg.GDChannelDataDao;
import com.symerex.client.connect.core.epg.GDProgramDataDao;

import java.util.Map;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class EpgDaoSession extends AbstractDaoSession {

    public final DaoConfig epgBatchDaoConfig;
    public final DaoConfig gdChannelDataDaoConfig;
    public final DaoConfig gdProgramDataDaoConfig;

    public final EpgBatchDao epgBatchDao;
    public final GDChannelDataDao gdChannelDataDao;
    public final GDProgramDataDao gdProgramDataDao;

    public EpgDaoSession(Database db, IdentityScopeType type, Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>, DaoConfig>
        daoConfigMap) {
        super(db);
        // The copy keeps the master's shared config untouched. initIdentityScope runs before the
        // DAO is built because a greenDAO DAO picks up its config's identity scope in its
        // constructor.
        epgBatchDaoConfig = new DaoConfig(daoConfigMap.get(EpgBatchDao.class));
        epgBatchDaoConfig.initIdentityScope(type);
        gdChannelDataDaoConfig = new DaoConfig(daoConfigMap.get(GDChannelDataDao.class));
        gdChannelDataDaoConfig.initIdentityScope(type);
        gdProgramDataDaoConfig = new DaoConfig(daoConfigMap.get(GDProgramDataDao.class));
        gdProgramDataDaoConfig.initIdentityScope(type);
        epgBatchDao = new EpgBatchDao(epgBatchDaoConfig, this);
        gdChannelDataDao = new GDChannelDataDao(gdChannelDataDaoConfig, this);
        gdProgramDataDao = new GDProgramDataDao(gdProgramDataDaoConfig, this);
        // registerDao maps each entity class to its DAO, so the generic AbstractDaoSession methods
        // such as insert(entity) can find the DAO from the entity's class.
        registerDao(ScheduleEntry.class, epgBatchDao);
        registerDao(ChannelModel.class, gdChannelDataDao);
        registerDao(ProgramModel.class, gdProgramDataDao);
    }
}
