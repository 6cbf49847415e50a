/*
 * Signals a failed request to a remote end, with a message alone or a wrapped cause; the producer
 * test sees it for a refusal and an unreachable server.
 */
package com.ralvalor.rcs.sc.remoting.exception;

/**
 * <p>Title: RemotingSendRequestException</p>
 * <p>Description: 请求远端异常</p>
 */
public class RemotingSendRequestException extends Exception {

    private static final long serialVersionUID = 1L;

    public RemotingSendRequestException(String message) {
        super(message);
    }

    public RemotingSendRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
