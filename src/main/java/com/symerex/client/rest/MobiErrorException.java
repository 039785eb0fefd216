package com.symerex.client.rest;

import com.symerex.platform.core.dto.ErrorWrapper;

import retrofit2.HttpException;
import rx.Completable;
import rx.Observable;
import rx.Single;
import rx.functions.Func1;

/**
 * A failed REST call whose error body the server filled in: the service error code, message and
 * detail, plus the HTTP status. The HttpException it came from is the cause, null when the error
 * was built locally.
 */
public class MobiErrorException extends RuntimeException {

    public final ErrorWrapper errorWrapper;
    public int httpErrorCode = -1;

    public MobiErrorException(ErrorWrapper errorWrapper, HttpException cause) {
        super(errorWrapper != null ? errorWrapper.errorMessage : null, cause);
        this.errorWrapper = errorWrapper != null ? errorWrapper : new ErrorWrapper();
    }

    public MobiErrorException httpErrorCode(int httpErrorCode) {
        this.httpErrorCode = httpErrorCode;
        return this;
    }

    public String getErrorCode() {
        return errorWrapper.errorCode;
    }

    public String getErrorMessage() {
        return errorWrapper.errorMessage;
    }

    public String getErrorDetail() {
        return errorWrapper.errorDetail;
    }

    public int getHttpErrorCode() {
        return httpErrorCode;
    }

    @Override
    public String toString() {
        return "MobiErrorException{httpErrorCode=" + httpErrorCode + ", errorCode=" + getErrorCode()
                + ", errorMessage=" + getErrorMessage() + ", errorDetail=" + getErrorDetail() + "}";
    }

    /**
     * An HttpException with a readable error body becomes a MobiErrorException; any other error is
     * passed on unchanged.
     */
    public static Throwable translate(Throwable throwable) {
        if (throwable instanceof HttpException) {
            return MobiRestUtility.convertHttpException((HttpException) throwable);
        }
        return throwable;
    }

    /**
     * For Completable.onErrorResumeNext.
     */
    public static Func1<Throwable, Completable> translateHttpExceptionCompleteable() {
        return throwable -> Completable.error(translate(throwable));
    }

    /**
     * For Single.onErrorResumeNext; the class only fixes the item type.
     */
    public static <T> Func1<Throwable, Single<T>> translateHttpExceptionSingle(Class<T> cls) {
        return throwable -> Single.error(translate(throwable));
    }

    /**
     * For Observable.compose; the class only fixes the item type.
     */
    public static <T> Observable.Transformer<T, T> translateHttpExceptionObservable(Class<T> cls) {
        return observable -> observable.onErrorResumeNext(throwable -> Observable.error(translate(throwable)));
    }
}
