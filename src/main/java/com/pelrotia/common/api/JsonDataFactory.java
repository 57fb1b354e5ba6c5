/*
 * Maps org.json objects onto AbsApiData beans by reflection. getData creates the bean, stores the
 * source JSON on it, then fills each public field from the key of the same name, passing every
 * value through convert. getDataArray does the same for each element of an array, and convert
 * calls back into getData for bean-typed fields, so nested objects become nested beans.
 */
package com.pelrotia.common.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** Builds beans from JSON: each public field takes the value under its own name. */
public class JsonDataFactory {

    public static <T extends AbsApiData> T getData(Class<T> clazz, JSONObject json) throws InstantiationException, IllegalAccessException {
        T data;
        try {
            // The bean type needs an accessible no-argument constructor; a missing one, or one
            // that throws, is rethrown as InstantiationException.
            data = clazz.getDeclaredConstructor().newInstance();
        } catch (java.lang.reflect.InvocationTargetException | NoSuchMethodException e) {
            throw new InstantiationException(e.toString());
        }
        data.setJson(json);
        for (Field field : clazz.getFields()) {
            // Static and final fields are skipped, as are keys absent from the JSON or holding
            // JSON null, so those fields keep their initial values.
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()) || !json.has(field.getName()) || json.isNull(field.getName())) {
                continue;
            }
            Object value = convert(field.getType(), json.opt(field.getName()));
            // When convert cannot produce the field's type it returns null and the field is left
            // as it was, so one bad value does not fail the whole bean; for example, "abc" for an
            // int field.
            if (value != null) field.set(data, value);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getDataArray(Class<T> clazz, JSONArray array) throws JSONException {
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            Object item = array.get(i);
            // Object elements become beans only when clazz is an AbsApiData type; other elements,
            // such as strings or numbers, go through convert, and an element it cannot convert is
            // added as null.
            if (item instanceof JSONObject && AbsApiData.class.isAssignableFrom(clazz)) {
                try {
                    list.add((T) getData((Class<? extends AbsApiData>) clazz, (JSONObject) item));
                } catch (ReflectiveOperationException e) {
                    throw new JSONException(e.toString());
                }
            } else {
                list.add((T) convert(clazz, item));
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Class<?> type, Object value) {
        try {
            if (type == String.class) return String.valueOf(value);
            // Numbers are narrowed by Number's own methods, so 3.7 gives 3 for an int; strings are
            // trimmed and then parsed, so " 42 " gives 42.
            if (type == int.class || type == Integer.class) return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
            if (type == long.class || type == Long.class) return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
            if (type == float.class || type == Float.class) return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString().trim());
            if (type == double.class || type == Double.class) return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
            // A value that is not a Boolean is read as text, so only "true" in any letter case
            // gives true, and "1" gives false.
            if (type == boolean.class || type == Boolean.class) return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString().trim());
            if (AbsApiData.class.isAssignableFrom(type) && value instanceof JSONObject) return getData((Class<? extends AbsApiData>) type, (JSONObject) value);
            if (type.isInstance(value)) return value;
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
