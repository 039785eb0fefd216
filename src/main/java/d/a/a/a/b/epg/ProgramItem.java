/*
 * Wraps one ProgramData for the guide. A minified program is swapped for the full database row the
 * first time getProgram finds that row. Equality and hash code use only the program id and channel
 * id.
 */
package d.a.a.a.b.epg;

import app.subscribe.TimeUtil;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.rest.data.ProgramData;

import java.util.Objects;

public class ProgramItem {
    public ProgramData program;

    public ProgramItem(ProgramData program) {
        this.program = program;
    }

    public ProgramItem(String channelId, String query, long fromSeconds, long durationSeconds) {
        this.program = EpgUtils.buildTbaProgram(channelId, query, fromSeconds, durationSeconds);
    }

    /**
     * If the database has no row for the id, the minified program is kept, and each later call
     * tries the lookup again.
     */
    public ProgramData getProgram() {
        if (program.is_minified) {
            final EpgManager epgManager = AppManager.instance.getEpgManager();
            final ProgramData temp = ((EpgDatabase) epgManager.database).getProgramById(program.id);
            if (temp != null) {
                program = temp;
            }
        }
        return program;
    }

    public boolean isAiring() {
        final long now = TimeUtil.serverNowSeconds();
        // Start is inclusive and end is exclusive, so the program no longer counts as airing at
        // end_time.
        return program.start_time <= now && now < program.end_time;
    }

    public boolean isPlaceholder() {
        // True when the program id begins with "_tba_"; the id must not be null.
        return program.id.startsWith("_tba_");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || ProgramItem.class != o.getClass()) {
            return false;
        }
        ProgramItem that = (ProgramItem) o;
        // Reads the fields directly rather than through getProgram, so comparing items never
        // triggers a database lookup.
        return Objects.equals(program.id, that.program.id) && Objects.equals(program.channel_id, that.program.channel_id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(program.id, program.channel_id);
    }
}
