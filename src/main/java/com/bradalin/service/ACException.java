/*
 * INTERNAL_ERROR marks failures inside the SDK, such as I/O, parsing or timeouts. Other codes come
 * from the service or from the HTTP status.
 */
package com.bradalin.service;

/**
 * An SDK error: a code (the service's, an HTTP status or INTERNAL_ERROR) and a message.
 */
public class ACException extends Exception {
    public static final int INTERNAL_ERROR = 1999;

    private final int errorCode;

    public ACException(int errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ACException{errorCode=" + errorCode + ", errorMsg='" + getMessage() + "'}";
    }
}
