/*
 * Drives CharacterEncodingFilter through proxy fakes of the servlet interfaces and checks which
 * encoding ends up on the request and response: forced by default, or with forceEncoding false
 * only filling a request that declared none. Each run also checks that the filter passed the call
 * down the chain.
 */
package com.ralvalor.sc.webapp.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.Test;

public class CharacterEncodingFilterTest {

    /** A servlet object whose getters answer from the map and whose setters write to it. */
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, Map<String, String> values) {
        // Setters store their argument under the name minus "set", so setCharacterEncoding("GBK")
        // stores CharacterEncoding=GBK; a getter without arguments reads the name minus its first
        // three letters, so getCharacterEncoding() reads it back; a getter with an argument uses
        // that argument as key, so getInitParameter("encoding") reads the "encoding" entry.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.startsWith("set")) {
                values.put(name.substring(3), (String) args[0]);
            } else if (name.equals("doFilter")) {
                values.put("chained", "yes");
            } else {
                return values.get(null == args ? name.substring(3) : (String) args[0]);
            }
            return null;
        });
    }

    private static Map<String, String> filter(Map<String, String> params, String declared) throws Exception {
        CharacterEncodingFilter filter = new CharacterEncodingFilter();
        filter.init(fake(FilterConfig.class, params));
        Map<String, String> request = new HashMap<>();
        // A null declared encoding makes getCharacterEncoding() answer null, as for a request that
        // declared none.
        request.put("CharacterEncoding", declared);
        Map<String, String> response = new HashMap<>();
        Map<String, String> chain = new HashMap<>();
        filter.doFilter(fake(ServletRequest.class, request), fake(ServletResponse.class, response), fake(FilterChain.class, chain));
        assertEquals("yes", chain.get("chained"));
        Map<String, String> result = new HashMap<>();
        result.put("request", request.get("CharacterEncoding"));
        // A null response entry means setCharacterEncoding was never called on the response.
        result.put("response", response.get("CharacterEncoding"));
        return result;
    }

    @Test
    public void forcedEncodingOverridesRequestAndResponse() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("encoding", "GBK");
        Map<String, String> result = filter(params, "ISO-8859-1");
        assertEquals("GBK", result.get("request"));
        assertEquals("GBK", result.get("response"));
        // With no init parameters at all the response still gets UTF-8.
        assertEquals("UTF-8", filter(new HashMap<>(), null).get("response"));
    }

    @Test
    public void unforcedEncodingOnlyFillsAMissingRequestEncoding() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("encoding", "GBK");
        params.put("forceEncoding", "false");
        Map<String, String> declared = filter(params, "ISO-8859-1");
        assertEquals("ISO-8859-1", declared.get("request"));
        assertNull(declared.get("response"));
        Map<String, String> undeclared = filter(params, null);
        assertEquals("GBK", undeclared.get("request"));
        assertNull(undeclared.get("response"));
    }
}
