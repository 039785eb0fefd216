package d.a.a.a.b.epg;

import com.symerex.client.connect.core.epg.EpgBatchDao;
import com.symerex.client.rest.data.ProgramData;

import java.util.List;

/**
 * The EPG store as the batch loader and the program items see it: batch rows, stored programs,
 * program lookups by id and raw program queries. {@link EpgDaoImpl} is the greenDAO implementation.
 */
public abstract class EpgDatabase implements Callbacks {

    /**
     * The EPG_BATCH table; null until the database is open.
     */
    public EpgBatchDao batchDao;

    /**
     * Runs a SELECT over GDPROGRAM_DATA that returns the minified program columns (ID, NAME, TYPE,
     * START_TIME, END_TIME, DURATION, CHANNEL_ID, SERIES_ID, SERIES_NAME, IS_RECORDING_ENABLED,
     * SUBCATEGORY) and returns them as minified programs.
     */
    public abstract List<ProgramData> queryPrograms(String sql, String... args);

    /**
     * Stores the programs fetched for one batch and marks the batch as updated.
     */
    public abstract void storePrograms(List<ProgramData> programs, ScheduleEntry batch);

    /**
     * The full stored program with this id, or null.
     */
    public abstract ProgramData getProgramById(String programId);
}
