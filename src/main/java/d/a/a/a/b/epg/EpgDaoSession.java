package d.a.a.a.b.epg;

import b0.c.b.c;
import b0.c.b.g.b;
import b0.c.b.i.a;

import com.symerex.client.connect.core.epg.EpgBatchDao;
import com.symerex.client.connect.core.epg.GDChannelDataDao;
import com.symerex.client.connect.core.epg.GDProgramDataDao;

import java.util.Map;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class EpgDaoSession extends c {

    public final a epgBatchDaoConfig;
    public final a gdChannelDataDaoConfig;
    public final a gdProgramDataDaoConfig;

    public final EpgBatchDao epgBatchDao;
    public final GDChannelDataDao gdChannelDataDao;
    public final GDProgramDataDao gdProgramDataDao;

    public EpgDaoSession(b db, IdentityScopeType type, Map<Class<? extends b0.c.b.a<?, ?>>, a>
        daoConfigMap) {
        super(db);
        epgBatchDaoConfig = new a(daoConfigMap.get(EpgBatchDao.class));
        epgBatchDaoConfig.a(type);
        gdChannelDataDaoConfig = new a(daoConfigMap.get(GDChannelDataDao.class));
        gdChannelDataDaoConfig.a(type);
        gdProgramDataDaoConfig = new a(daoConfigMap.get(GDProgramDataDao.class));
        gdProgramDataDaoConfig.a(type);
        // All three configs are built above before any DAO, since each DAO constructor takes its
        // config.
        epgBatchDao = new EpgBatchDao(epgBatchDaoConfig, this);
        gdChannelDataDao = new GDChannelDataDao(gdChannelDataDaoConfig, this);
        gdProgramDataDao = new GDProgramDataDao(gdProgramDataDaoConfig, this);
        // Each model class maps to the DAO built just above; a wrong pairing sends that model to
        // another table's DAO.
        a.put(ScheduleEntry.class, epgBatchDao);
        a.put(ChannelModel.class, gdChannelDataDao);
        a.put(ProgramModel.class, gdProgramDataDao);
    }
}
