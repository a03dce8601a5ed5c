/*
 * Mutable holder pairing an error message with an ErrorType category; each field is set
 * independently through its own setter.
 */
package com.veltatra.client.http;

public class ErrorInfo {
    private String message;
    /**
     * Starts as UNKWON, so an ErrorInfo whose type is never set reports that value.
     */
    private ErrorType errorType = ErrorType.UNKWON;

    public enum ErrorType {
        UNKWON,
        STATUSCODE,
        TIMEOUT,
        IO
    }

    public ErrorType getErrorType() {
        return this.errorType;
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
