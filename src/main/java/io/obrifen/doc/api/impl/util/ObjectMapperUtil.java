package io.obrifen.doc.api.impl.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.zkoss.json.JSONObject;
import org.zkoss.zk.ui.UiException;

/**
 * Converts between objects and their JSON form with one shared Jackson mapper. Unknown properties
 * are ignored, since the style creators are handed whole node maps, and an {@code Instant} is
 * written as an ISO-8601 string.
 */
public class ObjectMapperUtil {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .registerModule(new JavaTimeModule())
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private ObjectMapperUtil() {
    }

    /**
     * Returns the Jackson properties of an object; nested values become maps and lists, and a
     * {@code byte[]} stays a {@code byte[]}. A null object gives an empty JSON object.
     */
    public static JSONObject toJSON(Object object) {
        return toJSONObject(object == null ? null : MAPPER.convertValue(object, Map.class));
    }

    public static <T> T fromJSON(Map<?, ?> map, Class<T> clazz) {
        return MAPPER.convertValue(map, clazz);
    }

    public static JSONObject readJSON(String json) {
        try {
            return toJSONObject(MAPPER.readValue(json, Map.class));
        } catch (IOException e) {
            throw new UiException("Failed to read JSON", e);
        }
    }

    public static JSONObject readJSON(InputStream is) {
        try {
            return toJSONObject(MAPPER.readValue(is, Map.class));
        } catch (IOException e) {
            throw new UiException("Failed to read JSON", e);
        }
    }

    public static JSONObject readJSON(File file) {
        try {
            return toJSONObject(MAPPER.readValue(file, Map.class));
        } catch (IOException e) {
            throw new UiException("Failed to read JSON from " + file, e);
        }
    }

    private static JSONObject toJSONObject(Map<?, ?> map) {
        JSONObject json = new JSONObject();
        if (map != null) {
            json.putAll(map);
        }
        return json;
    }
}
