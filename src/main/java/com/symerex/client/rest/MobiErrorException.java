/*
 * Carries a backend error to callers as a checked exception and turns failed Rx calls into that
 * error. The constructor keeps its own copy of the given ErrorWrapper, with null fields set to
 * empty strings. It also stores a diagnostic code computed from the causing throwable, and an HTTP
 * status can be attached afterwards. The static translate functions log the throwable and then
 * emit an error source of one Rx type. An HttpException becomes the error from
 * MobiRestUtility.convertHttpException, and any other throwable goes through unchanged. The
 * translateHttpException factories return these functions in the shape onErrorResumeNext accepts.
 */
package com.symerex.client.rest;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Function;

import com.symerex.client.rest.diagcodes.DiagnosticCodeProvider;
import com.symerex.client.util.ThrowableFormatter;
import com.symerex.platform.core.dto.ErrorWrapper;

import org.slf4j.Logger;

import retrofit2.HttpException;

import org.slf4j.LoggerFactory;

/**
 * MobiRest Error exception class, encapsulating the MobiRest ErrorWrapper object
 * this class is based on an ErrorWrapper object
 */
public class MobiErrorException extends Exception implements DiagnosticCodeProvider {

    /**
     * Shared by every translate function, so each error passing through an Rx chain is logged once
     * at error level before it is re-emitted.
     */
    private static final Logger sLogger = LoggerFactory.getLogger(MobiErrorException.class);

    /**
     * Always a fresh object filled in by the constructor, so later changes to the caller's
     * ErrorWrapper do not reach it and the three error getters never return null.
     */
    protected ErrorWrapper mErrorWrapper;

    private static final long serialVersionUID = -5843356168950985271L;

    private Integer mDiagnosticCode;
    /**
     * Stays -1 until httpErrorCode(int) is called; no constructor sets it.
     */
    private int httpErrorCode = -1;

    /**
     * err must not be null, since its getters are called directly. throwable only feeds
     * RestUtil.diagnosticCode: super() records no message or cause, so getMessage and getCause
     * give null.
     */
    public MobiErrorException(ErrorWrapper err, Throwable throwable) {
        super();
        mErrorWrapper = new ErrorWrapper();
        mErrorWrapper.setErrorCode(err.getErrorCode() == null ? "" : err.getErrorCode());
        mErrorWrapper.setErrorMessage(err.getErrorMessage() == null ? "" : err.getErrorMessage());
        mErrorWrapper.setErrorDetail(err.getErrorDetail() == null ? "" : err.getErrorDetail());
        mDiagnosticCode = RestUtil.diagnosticCode(throwable);
    }

    /**
     * The error a failed request stands for, as a value: an HttpException converted to the backend's
     * error (as the translate functions emit it), any other throwable as it is.
     */
    public static Throwable getForHttpError(Throwable throwable) {
        // Unlike the translate functions, this neither logs nor wraps the result in an Rx source,
        // so it suits code that handles the error as a plain value.
        return (throwable instanceof HttpException)
                ? MobiRestUtility.convertHttpException((HttpException) throwable)
                : throwable;
    }

    /** The same as getForHttpError, under the name the response mappers call it by. */
    public static Throwable getForError(Throwable throwable) {
        return getForHttpError(throwable);
    }

    /**
     * The public map functions only delegate to the private translate ones and serve as the
     * targets of the method references returned further down.
     */
    public static ObservableSource mapObservableError(Throwable e) {
        return translateObservableError(e);
    }

    public static CompletableSource mapCompletable3Error(Throwable e) {
        return translateCompletable3Error(e);
    }

    public static SingleSource mapSingleError(Throwable e) {
        return translateSingleError(e);
    }

    public static Completable mapCompletableError(Throwable e) {
        return translateCompletableError(e);
    }

    private static Completable translateCompletableError(Throwable throwable) {
        logThrowable(throwable);
        // Example: a Completable failing with an HttpException ends with the converted error
        // instead, while one failing with an IOException ends with that same IOException; both are
        // logged first.
        return (throwable instanceof HttpException)
                ? Completable.error(MobiRestUtility.convertHttpException((HttpException) throwable))
                : Completable.error(throwable);
    }

    /**
     * Same steps as translateCompletableError, but typed as CompletableSource for operators that
     * take a source rather than a Completable.
     */
    private static CompletableSource translateCompletable3Error(Throwable throwable) {
        logThrowable(throwable);
        return (throwable instanceof HttpException)
                ? Completable.error(MobiRestUtility.convertHttpException((HttpException) throwable))
                : Completable.error(throwable);
    }

    private static ObservableSource translateObservableError(Throwable throwable) {
        logThrowable(throwable);
        return (throwable instanceof HttpException)
                ? Observable.error(MobiRestUtility.convertHttpException((HttpException) throwable))
                : Observable.error(throwable);
    }

    private static SingleSource translateSingleError(Throwable throwable) {
        logThrowable(throwable);
        return (throwable instanceof HttpException)
                ? Single.error(MobiRestUtility.convertHttpException((HttpException) throwable))
                : Single.error(throwable);
    }

    private static void logThrowable(Throwable throwable) {
        sLogger.error(ThrowableFormatter.format(throwable));
    }

    /**
     * Each call returns a new reference to the same stateless static logic, so one instance can be
     * reused across chains.
     */
    public static Function<Throwable, ? extends Completable> translateHttpExceptionCompletable() {
        return MobiErrorException::mapCompletableError;
    }

    public static Function<Throwable, ? extends CompletableSource> translateHttpExceptionCompletable3() {
        return MobiErrorException::mapCompletable3Error;
    }

    public static <T> Function<Throwable, ? extends ObservableSource<? extends T>> translateHttpExceptionObservable(Class<T> cls) {
        return MobiErrorException::mapObservableError;
    }

    public static <T> Function<Throwable, ? extends SingleSource<? extends T>> translateHttpExceptionSingle(Class<T> cls) {
        return MobiErrorException::mapSingleError;
    }

    @Override
    public Integer getDiagnosticCode() {
        return mDiagnosticCode;
    }

    public String getErrorCode() {
        return mErrorWrapper.getErrorCode();
    }

    public String getErrorDetail() {
        return mErrorWrapper.getErrorDetail();
    }

    public String getErrorMessage() {
        return mErrorWrapper.getErrorMessage();
    }

    public int getHttpErrorCode() {
        return httpErrorCode;
    }

    /**
     * Fluent setter that returns this, so a caller can write new MobiErrorException(err,
     * t).httpErrorCode(404) in one expression.
     */
    public MobiErrorException httpErrorCode(int httpErrorCode) {
        this.httpErrorCode = httpErrorCode;
        return this;
    }

    @Override
    public String toString() {
        // Shows only the diagnostic code, not the error code or message; a null code prints as
        // "Diagnostic Code = null".
        return "Diagnostic Code = " + mDiagnosticCode;
    }
}
