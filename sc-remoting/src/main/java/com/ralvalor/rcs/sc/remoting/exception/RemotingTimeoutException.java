/*
 * Signals that a request to a remote end got no answer in time; it carries a message only.
 */
package com.ralvalor.rcs.sc.remoting.exception;

/**
 * <p>Title: RemotingTimeoutException</p>
 * <p>Description: 请求远端超时</p>
 */
public class RemotingTimeoutException extends Exception {

    private static final long serialVersionUID = 1L;

    public RemotingTimeoutException(String message) {
        super(message);
    }
}
