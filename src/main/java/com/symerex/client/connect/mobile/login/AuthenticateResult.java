package com.symerex.client.connect.mobile.login;

import com.symerex.client.auth.data.AuthenticationInfo;
import com.symerex.client.rest.MobiErrorException;

import app.alert.ErrorAlert;

/**
 * Represents the result of an Authentication attempt.
 *
 */
public final class AuthenticateResult
{
    public enum ResultType
    {
        SUCCESS,
        CANCELLED,
        ERROR;
    }


    public final ErrorAlert mError;
    public final AuthenticationInfo mAuthInfo;
    public final MobiErrorException mErrorException;    
    public final ResultType mResultType;


    /**
     * Creates an AuthenticationResult with the provided error.
     * 
     * @param error
     */
    public AuthenticateResult(final ErrorAlert error)
    {
        mResultType = ResultType.ERROR;

        mError = error;
        mAuthInfo = null;
        mErrorException = null;
    }
    
    /**
     * Carries no payload. It is used for CANCELLED and for an ERROR with neither alert nor
     * exception. Passing SUCCESS here gives a success whose auth info is null.
     */
    public AuthenticateResult(ResultType resultType)
    {
        mResultType = resultType;

        mError = null;
        mAuthInfo = null;
        mErrorException = null;
    }    


    /**
     * Creates an AuthenticateResult with the provided {@code AuthenticationInfo}
     * 
     * @param authInfo
     */
    public AuthenticateResult(final AuthenticationInfo authInfo)
    {
        mResultType = ResultType.SUCCESS;

        mError = null;
        mAuthInfo = authInfo;
        mErrorException = null;
    }
    
    /**
     * An ERROR built this way has a null getError(). Callers that branch on the alert's type
     * therefore fall through to the exception handling instead.
     */
    public AuthenticateResult(final MobiErrorException errorException)
    {
        mResultType = ResultType.ERROR;

        mError = null;
        mAuthInfo = null;
        mErrorException = errorException;
    }    

    /**
     * Helper to create an {@link AuthenticateResult} to represent a cancelled authentication attempt.
     * 
     * @return {@link AuthenticateResult}
     */
    public static AuthenticateResult createCancelledResult()
    {
        return new AuthenticateResult(ResultType.CANCELLED);
    }
    
    
    /**
     * An ERROR with no alert and no exception. The form login shows its generic authentication
     * dialog for it, without error info.
     */
    public static AuthenticateResult createEmptyErrorResult()
    {
        return new AuthenticateResult(ResultType.ERROR);
    }

    /**
     * @return the {@link AuthenticationInfo} produced by the attempt to authenticate. A {@code null} is returned if
     *         there was an error
     *         or the operation was cancelled.
     */
    public AuthenticationInfo getAuthInfo()
    {
        return mAuthInfo;
    }


    /**
     * If the result is of {@code ResultType.ERROR}, the details may be provided by the {@link ErrorAlert} retrieved by
     * this method.
     * 
     * @return the {@link ErrorAlert} which provides the details of the error.  Returns {@code null} if there was no
     *         such error or if the operation was cancelled.
     */
    public ErrorAlert getError()
    {
        return mError;
    }
    
    public MobiErrorException getErrorException()
    {
        return mErrorException;
    }    


    /**
     * @return the result
     */
    public ResultType getResult()
    {
        return mResultType;
    }

}
