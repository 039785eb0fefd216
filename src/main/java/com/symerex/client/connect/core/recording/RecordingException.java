package com.symerex.client.connect.core.recording;

import com.symerex.platform.core.dto.ErrorWrapper;

import java.util.List;

/**
 * Thrown when all or some recording requests fail.
 */
public class RecordingException extends RuntimeException
{
    public static final long serialVersionUID = -7561629036017458838L;
    /**
     * Stays -1 until the constructor runs; the constructor stores errorType as given without
     * checking its range.
     */
    public int mErrorType = -1;
    public List<ErrorWrapper> mMobiErrorExceptions;
    // 'true' if some requests were successful and some failed.
    public boolean isPartialSuccess = false;
    /**
     * The constructor leaves both channel lists and seriesName null; they only hold values if a
     * caller assigns them later.
     */
    public List<String> failedChannelIds = null;
    public List<String> successfulChannelIds = null;
    public String seriesName = null;

    /**
     * Creates a new exception.
     * @param errorType The type of error.
     * @param errors A list of any errors that contributed to this exception.  Used if a more detailed error message is needed.
     * @param isPartialSuccess Whether some of the requests were successful.
     */
    public RecordingException(int errorType, List<ErrorWrapper> errors, boolean isPartialSuccess)
    {
        mErrorType = errorType;
        mMobiErrorExceptions = errors;
        this.isPartialSuccess = isPartialSuccess;
    }
}
