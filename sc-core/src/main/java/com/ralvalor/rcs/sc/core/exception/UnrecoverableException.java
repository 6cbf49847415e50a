/*
 * Checked exception for errors a retry will not cure, such as a bad client config; instances come
 * only from the create factories, as the constructor is private.
 */
package com.ralvalor.rcs.sc.core.exception;

/**
 * 不可恢复的异常
 */
public class UnrecoverableException extends Exception {

    private static final long serialVersionUID = 1L;

    private UnrecoverableException(String message, Throwable cause) {
        super(message, cause);
    }

    public static UnrecoverableException create(String message) {
        return new UnrecoverableException(message, null);
    }

    public static UnrecoverableException create(String message, Throwable cause) {
        return new UnrecoverableException(message, cause);
    }
}
