/*
 * Stand-in for the maker's platform library (com.ralvalor.platform), which can't be had:
 * an exception of its cacheable queue.
 */
package com.ralvalor.platform.cacheableQueue.exception;

public class UninitializedException extends Exception {

    private static final long serialVersionUID = 1L;

    public UninitializedException(String message) {
        super(message);
    }
}
