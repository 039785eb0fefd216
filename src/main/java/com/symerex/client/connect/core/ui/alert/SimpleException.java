/*
 * Exception that carries an ErrorType, which is GENERIC_ERROR whenever the constructor is not
 * given one.
 */
package com.symerex.client.connect.core.ui.alert;

import app.util.TextBuilders;

public class SimpleException extends Exception {
    public static final long serialVersionUID = -22441514720363195L;

    public ErrorType mErrorType;

    public SimpleException(ErrorType errorType) {
        this.mErrorType = errorType;
    }

    public SimpleException(ErrorType errorType, String message) {
        super(message);
        this.mErrorType = errorType;
    }

    public SimpleException(String message) {
        super(message);
        this.mErrorType = ErrorType.GENERIC_ERROR;
    }

    public SimpleException() {
        // An empty message makes toString print "SimpleException: " with nothing after the
        // separator.
        super("");
        this.mErrorType = ErrorType.GENERIC_ERROR;
    }

    @Override
    public String toString() {
        String s = this.getLocalizedMessage();
        // Uses a fixed label instead of the runtime class name; the message "timeout" gives
        // "SimpleException: timeout".
        return s != null ? TextBuilders.concatThree("SimpleException", ": ", s) : "SimpleException";
    }
}
