package app.recording;

import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;

import app.track.model.StringUtils;
import d.a.a.a.b.epg.ProgramItem;

/**
 * Fills a recording's missing artwork from the program it was made of.
 */
public final class RecordingPrograms {

    private RecordingPrograms() {
    }

    /**
     * As in ContentUtils.mergeRecordingWithProgram, the program thumbnail is used only when the
     * recording has no thumbnail id. A null program item or program changes nothing.
     */
    public static void applyProgram(Recording recording, ProgramItem programItem) {
        ProgramData program = programItem != null ? programItem.getProgram() : null;
        if (program == null) {
            return;
        }
        if (StringUtils.isEmpty(recording.thumbnail_id)) {
            recording.thumbnail_id = program.thumbnail_id;
            recording.thumbnail_formats = program.thumbnail_formats;
        }
    }
}
