package com.symerex.client.rest;

import A9.D_2;
import A9.H_2;
import A9.a_2;
import A9.e_2;
import A9.u;
import A9.z_2;

import D9.o_2;

import app.content3.ContentMapper;
import app.content3.ResponseMapper;

import app.series.ResultMapper;

import app.alerts.SharedDataMapper;

import com.symerex.client.rest.diagcodes.DiagnosticCodeProvider;
import com.symerex.client.util.ThrowableFormatter;
import com.symerex.platform.core.dto.ErrorWrapper;

import org.slf4j.Logger;

import retrofit2.HttpException;

import logging.LoggerFactory;

/**
 * MobiRest Error exception class, encapsulating the MobiRest ErrorWrapper object
 * this class is based on an ErrorWrapper object
 */
public class MobiErrorException extends Exception implements DiagnosticCodeProvider {

    /**
     * All four translate methods log every incoming throwable here at error level before mapping
     * it, including ones that are not HttpExceptions.
     */
    private static final Logger sLogger = LoggerFactory.getLogger(MobiErrorException.class);

    protected ErrorWrapper mErrorWrapper;

    private static final long serialVersionUID = -5843356168950985271L;

    private Integer mDiagnosticCode;
    /**
     * -1 means no HTTP status has been attached. Only httpErrorCode(int) changes it; the
     * constructor never does.
     */
    private int httpErrorCode = -1;

    /**
     * err must not be null, because its getters are called directly. Its three fields are copied
     * into a new wrapper, and any null field becomes "". So getErrorCode, getErrorMessage and
     * getErrorDetail never return null.
     */
    public MobiErrorException(ErrorWrapper err, Throwable throwable) {
        super();
        mErrorWrapper = new ErrorWrapper();
        mErrorWrapper.setErrorCode(err.getErrorCode() == null ? "" : err.getErrorCode());
        mErrorWrapper.setErrorMessage(err.getErrorMessage() == null ? "" : err.getErrorMessage());
        mErrorWrapper.setErrorDetail(err.getErrorDetail() == null ? "" : err.getErrorDetail());
        mDiagnosticCode = RestUtil.diagnosticCode(throwable);
    }

    public static z_2 mapObservableError(Throwable e) {
        return translateObservableError(e);
    }

    public static e_2 mapCompletable3Error(Throwable e) {
        return translateCompletable3Error(e);
    }

    public static H_2 mapSingleError(Throwable e) {
        return translateSingleError(e);
    }

    public static a_2 mapCompletableError(Throwable e) {
        return translateCompletableError(e);
    }

    /**
     * An HttpException is converted by MobiRestUtility.convertHttpException before being emitted.
     * Any other throwable is emitted unchanged.
     */
    private static a_2 translateCompletableError(Throwable throwable) {
        logThrowable(throwable);
        return (throwable instanceof HttpException)
                ? a_2.k(MobiRestUtility.convertHttpException((HttpException) throwable))
                : a_2.k(throwable);
    }

    private static e_2 translateCompletable3Error(Throwable throwable) {
        logThrowable(throwable);
        return (throwable instanceof HttpException)
                ? a_2.k(MobiRestUtility.convertHttpException((HttpException) throwable))
                : a_2.k(throwable);
    }

    private static z_2 translateObservableError(Throwable throwable) {
        logThrowable(throwable);
        return (throwable instanceof HttpException)
                ? u.error(MobiRestUtility.convertHttpException((HttpException) throwable))
                : u.error(throwable);
    }

    private static H_2 translateSingleError(Throwable throwable) {
        logThrowable(throwable);
        return (throwable instanceof HttpException)
                ? D_2.d(MobiRestUtility.convertHttpException((HttpException) throwable))
                : D_2.d(throwable);
    }

    private static void logThrowable(Throwable throwable) {
        sLogger.error(ThrowableFormatter.format(throwable));
    }

    public static o_2<Throwable, ? extends a_2> translateHttpExceptionCompletable() {
        return new ResultMapper(9);
    }

    public static o_2<Throwable, ? extends e_2> translateHttpExceptionCompletable3() {
        return new ContentMapper(14);
    }

    public static <T> o_2<Throwable, ? extends z_2<? extends T>> translateHttpExceptionObservable(Class<T> cls) {
        return new SharedDataMapper(24);
    }

    public static <T> o_2<Throwable, ? extends H_2<? extends T>> translateHttpExceptionSingle(Class<T> cls) {
        return new ResponseMapper(20);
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
     * Returns this so the status can be chained onto a freshly built exception.
     */
    public MobiErrorException httpErrorCode(int httpErrorCode) {
        this.httpErrorCode = httpErrorCode;
        return this;
    }

    @Override
    public String toString() {
        // Reports only the diagnostic code. The error code, message and detail are left out of the
        // string.
        return "Diagnostic Code = " + mDiagnosticCode;
    }
}
