// Stand-in for the maker's proprietary media engine, which no registry serves: a player error with its
// numeric error code. Unchecked, as the app throws it where no throws clause is declared.
package com.symerex.client.mediaengine;

public class MediaException extends RuntimeException {
    /** Error code reported with the error; 0 when built from a cause. */
    public long m_errno;

    public MediaException(long errno, String message) {
        super(message);
        this.m_errno = errno;
    }

    public MediaException(Throwable cause) {
        super(cause != null ? cause.getMessage() : null, cause);
    }

    public MediaException(Throwable cause, String message) {
        super(message, cause);
    }
}
