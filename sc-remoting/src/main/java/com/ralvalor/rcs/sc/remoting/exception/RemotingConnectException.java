/*
 * Signals that no connection to a remote end could be made; the producer test finds it as the
 * cause of a failed send.
 */
package com.ralvalor.rcs.sc.remoting.exception;

/**
 * <p>Title: RemotingConnectException</p>
 * <p>Description: 连接远端失败</p>
 */
public class RemotingConnectException extends Exception {

    private static final long serialVersionUID = 1L;

    public RemotingConnectException(String message, Throwable cause) {
        super(message, cause);
    }
}
