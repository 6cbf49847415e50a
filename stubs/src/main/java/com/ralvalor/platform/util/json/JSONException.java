/*
 * Stand-in for the maker's platform library (com.ralvalor.platform), which can't be had:
 * the checked exception of its JSON utility.
 */
package com.ralvalor.platform.util.json;

public class JSONException extends Exception {

    private static final long serialVersionUID = 1L;

    public JSONException(Throwable cause) {
        super(cause);
    }
}
