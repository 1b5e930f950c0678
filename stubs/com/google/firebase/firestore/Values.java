// Part of the Cloud Firestore stand-in (stand-in for com.google.firebase.firestore): turns app objects into
// stored document values and back (bean properties by reflection), and orders values as Firestore does.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Values {

    private Values() {
    }

    /** Converts a value given by the app to its stored form (null, Boolean, Long, Double, String, Timestamp, List, Map). */
    static Object encode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Timestamp) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        // A Character becomes a one-letter string here, while Firestore's mapper throws, saying
        // characters are not supported.
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Date) {
            return new Timestamp((Date) value);
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        // A reference is stored as its path string here, so it sorts and matches as a string,
        // while Firestore keeps a distinct reference type.
        if (value instanceof DocumentReference) {
            return ((DocumentReference) value).getPath();
        }
        // Keys are turned into strings with String.valueOf, while Firestore's mapper throws for
        // maps whose keys are not strings.
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.put(String.valueOf(e.getKey()), encode(e.getValue()));
            }
            return out;
        }
        if (value instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object o : (Collection<?>) value) {
                out.add(encode(o));
            }
            return out;
        }
        // Arrays become lists here, while Firestore's mapper refuses to serialize arrays and asks
        // for lists instead.
        if (value.getClass().isArray()) {
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                out.add(encode(Array.get(value, i)));
            }
            return out;
        }
        return encodeBean(value);
    }

    /** A plain object's properties: public getters (getX/isX) and public fields, static and transient ones left out. */
    static Map<String, Object> encodeBean(Object bean) {
        Map<String, Object> out = new LinkedHashMap<>();
        Class<?> c = bean.getClass();
        for (Method m : c.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                    || m.getDeclaringClass() == Object.class || m.getReturnType() == void.class) {
                continue;
            }
            String name = m.getName();
            String prop = null;
            if (name.startsWith("get") && name.length() > 3) {
                prop = name.substring(3);
            } else if (name.startsWith("is") && name.length() > 2
                    && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                prop = name.substring(2);
            }
            if (prop == null) {
                continue;
            }
            try {
                out.put(decapitalize(prop), encode(m.invoke(bean)));
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new IllegalArgumentException("Could not serialize object: property " + prop + " of " + c.getName(), e);
            }
        }
        for (Field f : c.getFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || out.containsKey(f.getName())) {
                continue;
            }
            try {
                out.put(f.getName(), encode(f.get(bean)));
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return out;
    }

    /** "FooBar" -> "fooBar", "URL" -> "url": the leading capitals are lowered. */
    static String decapitalize(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    /** Builds an object of the given class from a stored map (setters, else fields of that name). */
    @SuppressWarnings("unchecked")
    static <T> T decodeBean(Map<String, Object> data, Class<T> cls) {
        if (cls == Map.class || cls == Object.class) {
            return (T) data;
        }
        T obj;
        try {
            Constructor<T> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            obj = ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object. Class " + cls.getName()
                    + " does not define a no-argument constructor.", e);
        }
        for (Map.Entry<String, Object> e : data.entrySet()) {
            String key = e.getKey();
            Method setter = findSetter(cls, key);
            try {
                if (setter != null) {
                    setter.setAccessible(true);
                    setter.invoke(obj, decode(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field f = findField(cls, key);
                if (f != null && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(obj, decode(e.getValue(), f.getGenericType()));
                }
                // Unknown properties are skipped (the DTOs ignore extra properties).
            } catch (ReflectiveOperationException ex) {
                throw new RuntimeException("Could not deserialize field " + key + " of " + cls.getName(), ex);
            }
        }
        return obj;
    }

    private static Method findSetter(Class<?> cls, String prop) {
        String name = "set" + prop;
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equalsIgnoreCase(name) && m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())) {
                    return m;
                }
            }
        }
        return null;
    }

    private static Field findField(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object decode(Object value, Type type) {
        Class<?> raw = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : Object.class;
        if (value == null) {
            if (raw.isPrimitive()) {
                return raw == boolean.class ? Boolean.FALSE : raw == char.class ? Character.valueOf('\0')
                        : decode(0L, raw);
            }
            return null;
        }
        if (raw == Object.class) {
            return value;
        }
        if (raw == String.class) {
            if (value instanceof String) {
                return value;
            }
            throw new RuntimeException("Failed to convert value of type " + value.getClass().getName() + " to String");
        }
        if (raw == boolean.class || raw == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            throw new RuntimeException("Failed to convert value of type " + value.getClass().getName() + " to boolean");
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            // A narrowing conversion silently cuts values that do not fit, while Firestore throws
            // when a number is out of int range.
            if (raw == int.class || raw == Integer.class) return n.intValue();
            if (raw == long.class || raw == Long.class) return n.longValue();
            if (raw == double.class || raw == Double.class) return n.doubleValue();
            if (raw == float.class || raw == Float.class) return n.floatValue();
            if (raw == short.class || raw == Short.class) return n.shortValue();
            if (raw == byte.class || raw == Byte.class) return n.byteValue();
            if (raw == Number.class) return n;
        }
        if (value instanceof Timestamp) {
            if (raw == Timestamp.class) return value;
            if (raw == Date.class) return ((Timestamp) value).toDate();
        }
        if (raw.isEnum() && value instanceof String) {
            return Enum.valueOf((Class<Enum>) raw, (String) value);
        }
        if (List.class.isAssignableFrom(raw) || Collection.class.isAssignableFrom(raw)) {
            Type item = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) value) {
                out.add(decode(o, item));
            }
            return out;
        }
        if (Map.class.isAssignableFrom(raw) && value instanceof Map) {
            Type item = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                out.put(e.getKey(), decode(e.getValue(), item));
            }
            return out;
        }
        if (value instanceof Map) {
            return decodeBean((Map<String, Object>) value, raw);
        }
        throw new RuntimeException("Failed to convert value of type " + value.getClass().getName() + " to " + raw.getName());
    }

    /** Firestore's order across types: null, booleans, numbers, timestamps, strings, arrays, maps. */
    static int typeRank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Timestamp) return 3;
        if (v instanceof String) return 4;
        if (v instanceof List) return 5;
        return 6;
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        int ra = typeRank(a), rb = typeRank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        switch (ra) {
            case 0:
                return 0;
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                // Numbers compare as doubles, so two longs beyond 2^53 that differ may compare
                // equal, while Firestore compares integers and doubles exactly.
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((Timestamp) a).compareTo((Timestamp) b);
            case 4:
                return ((String) a).compareTo((String) b);
            case 5: {
                List<Object> la = (List<Object>) a, lb = (List<Object>) b;
                for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                    int c = compare(la.get(i), lb.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(la.size(), lb.size());
            }
            default:
                // Maps compare by their toString text here, while Firestore compares them key by
                // key in key order, then by their values.
                return String.valueOf(a).compareTo(String.valueOf(b));
        }
    }

    static boolean same(Object a, Object b) {
        return typeRank(a) == typeRank(b) && compare(a, b) == 0
                && (typeRank(a) != 6 || String.valueOf(a).equals(String.valueOf(b)));
    }

    /** Reads a field by a dotted path ("a.b") from a stored map. */
    @SuppressWarnings("unchecked")
    static Object getPath(Map<String, Object> data, String path) {
        Object cur = data;
        for (String part : path.split("\\.")) {
            if (!(cur instanceof Map) || !((Map<String, Object>) cur).containsKey(part)) {
                return Missing.INSTANCE;
            }
            cur = ((Map<String, Object>) cur).get(part);
        }
        return cur;
    }

    /** Writes a field by a dotted path, making the maps on the way. */
    @SuppressWarnings("unchecked")
    static void putPath(Map<String, Object> data, String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> cur = data;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = cur.get(parts[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                cur.put(parts[i], next);
            }
            cur = (Map<String, Object>) next;
        }
        cur.put(parts[parts.length - 1], value);
    }

    /** A deep copy, so snapshots never change when the store does. */
    @SuppressWarnings("unchecked")
    static Object copy(Object v) {
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                out.put(e.getKey(), copy(e.getValue()));
            }
            return out;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<Object>) v) {
                out.add(copy(o));
            }
            return out;
        }
        return v;
    }

    /** Marks a field that a document lacks (not the same as a stored null). */
    enum Missing { INSTANCE }
}
