/*
 * Stand-in for the maker's platform library (com.ralvalor.platform), which can't be had:
 * its JSON utility, handing on to Jackson.
 */
package com.ralvalor.platform.util.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public final class JSONUtil {

    private static final ObjectMapper mapper = new ObjectMapper();

    private JSONUtil() {
    }

    /** Null or empty input gives null. */
    public static <T> T toJavaBean(byte[] json, TypeReference<T> type) throws JSONException {
        try {
            return null == json ? null : read(mapper.getFactory().createParser(json), type);
        } catch (IOException e) {
            throw new JSONException(e);
        }
    }

    /** Null or empty input gives null. */
    public static <T> T toJavaBean(InputStream json, TypeReference<T> type) throws JSONException {
        try {
            return null == json ? null : read(mapper.getFactory().createParser(json), type);
        } catch (IOException e) {
            throw new JSONException(e);
        }
    }

    public static byte[] toJSONBytes(Object bean) throws JSONException {
        try {
            return mapper.writeValueAsBytes(bean);
        } catch (IOException e) {
            throw new JSONException(e);
        }
    }

    private static <T> T read(JsonParser parser, TypeReference<T> type) throws IOException {
        try (JsonParser p = parser) {
            return null == p.nextToken() ? null : mapper.readValue(p, type);
        }
    }
}
