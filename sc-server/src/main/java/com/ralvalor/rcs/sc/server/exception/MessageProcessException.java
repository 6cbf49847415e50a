/*
 * Checked exception for a message that could not be processed. It carries a recoverable flag that
 * defaults to false, and setRecoverable returns this so the flag can be set inside a throw
 * expression.
 */
package com.ralvalor.rcs.sc.server.exception;

/**
 * 消息处理异常
 */
public class MessageProcessException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * 重新发送该消息是否可能成功
     */
    private boolean recoverable = false;

    public MessageProcessException(String message) {
        super(message);
    }

    public MessageProcessException(String message, Throwable cause) {
        super(message, cause);
    }

    public MessageProcessException setRecoverable(boolean recoverable) {
        this.recoverable = recoverable;
        return this;
    }
}
