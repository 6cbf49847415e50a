/*
 * Stand-in for the UCM (configuration center) client library, which can't be had: the interface
 * of a handler that the UCM client calls when a watched configuration key changes.
 */
package com.ralvalor.ucm.client.jmx.operator;

import java.util.Map;

public interface IJMXOperator {

    void onAddOrUpdate(Map<String, Object> recMap);

    void onDelete(Map<String, Object> recMap);
}
