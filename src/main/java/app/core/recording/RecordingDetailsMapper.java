package app.core.recording;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;

import app.content.util.ContentUtils;
import rx.functions.Func1;

/**
 * Turns the program details fetched for a recording into the recording's content, with the
 * program's metadata merged in.
 */
public class RecordingDetailsMapper implements Func1<ProgramData, ContentData> {
    public final Recording recording;

    public RecordingDetailsMapper(Recording recording) {
        this.recording = recording;
    }

    @Override
    public ContentData call(ProgramData programData) {
        return ContentUtils.recordingWithProgram(recording, programData);
    }
}
