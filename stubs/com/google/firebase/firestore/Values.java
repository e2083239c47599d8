/* Stand-in for the Firebase Firestore client (not served here): converts models to the in-memory
   store's value form and back, and orders values for queries. Written for this app from its calls. */
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stored form: null, String, Boolean, Long, Double, Timestamp (also for Date), DocumentReference,
 * GeoPoint, and ArrayList / HashMap of these. Stored maps are never changed in place.
 */
final class Values {
    static final Object MISSING = new Object();

    private Values() {
    }

    // ---- model -> stored form ----

    @SuppressWarnings("unchecked")
    static Map<String, Object> encodeDocument(Object data) {
        if (data == null) throw new NullPointerException("Provided data must not be null.");
        Object encoded = encode(data, 0);
        if (!(encoded instanceof Map)) {
            throw new IllegalArgumentException("Document data must be a Map or an object, not " + data.getClass().getName());
        }
        return (Map<String, Object>) encoded;
    }

    /** Also serves as the deep copy of stored values. */
    static Object encode(Object v, int depth) {
        if (depth > 500) throw new IllegalArgumentException("Exceeded maximum depth of 500 (object cycle?)");
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Timestamp
                || v instanceof DocumentReference || v instanceof GeoPoint) return v;
        // The sentinel becomes the local clock's time when the value is encoded, so in a batch it
        // is fixed when set() is called. Firestore instead writes the server's time when the write
        // reaches the backend.
        if (v == FieldValue.serverTimestamp()) return Timestamp.now();
        if (v instanceof Double || v instanceof Float) return ((Number) v).doubleValue();
        // Short and Byte are stored as longs here. Firestore's object mapper accepts only Integer,
        // Long, Float and Double among numbers and throws for any other Number.
        if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Date) return new Timestamp((Date) v);
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof Map) {
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!(e.getKey() instanceof String)) throw new IllegalArgumentException("Map keys must be Strings: " + e.getKey());
                out.put((String) e.getKey(), encode(e.getValue(), depth + 1));
            }
            return out;
        }
        if (v instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object item : (Collection<?>) v) out.add(encode(item, depth + 1));
            return out;
        }
        if (v instanceof Number || v instanceof Character || v.getClass().isArray()) {
            throw new IllegalArgumentException("Unsupported value type: " + v.getClass().getName());
        }
        return encodeBean(v, depth);
    }

    /** Public getters (getX, isX for booleans) and public fields, minus @Exclude, static and transient. */
    private static Map<String, Object> encodeBean(Object bean, int depth) {
        Class<?> type = bean.getClass();
        Set<String> excluded = excludedNames(type);
        Map<String, Object> out = new HashMap<>();
        for (Method m : type.getMethods()) {
            String name = property(m, true);
            if (name == null || excluded.contains(name)) continue;
            Object value;
            try {
                if (!Modifier.isPublic(m.getDeclaringClass().getModifiers())) m.setAccessible(true);
                value = m.invoke(bean);
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Could not serialize " + type.getName() + "." + m.getName() + "()", e.getCause());
            } catch (IllegalAccessException | RuntimeException e) {
                // Here a getter that reflection cannot call, or whose reflective call fails, is
                // left out of the document. Firestore's mapper throws for an inaccessible getter
                // instead.
                continue; // a getter of a platform class that reflection may not reach
            }
            out.put(name, encode(value, depth + 1));
        }
        for (Field f : type.getFields()) {
            if (!usable(f) || excluded.contains(f.getName()) || out.containsKey(f.getName())) continue;
            try {
                out.put(f.getName(), encode(f.get(bean), depth + 1));
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Could not serialize field " + f, e);
            }
        }
        return out;
    }

    // ---- stored form -> model ----

    /** A new instance from the no-arg constructor, filled by setters or public fields; unknown keys are skipped. */
    static <T> T toBean(Map<String, Object> data, Class<T> type) {
        T bean;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Class " + type.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not create an instance of " + type.getName(), e);
        }
        Set<String> excluded = excludedNames(type);
        Map<String, Method> setters = new HashMap<>();
        for (Method m : type.getMethods()) {
            String name = property(m, false);
            if (name != null && !excluded.contains(name) && !setters.containsKey(name)) setters.put(name, m);
        }
        for (Map.Entry<String, Object> e : data.entrySet()) {
            String name = e.getKey();
            Method setter = setters.get(name);
            Field field = setter != null || excluded.contains(name) ? null : publicField(type, name);
            try {
                if (setter != null) {
                    Object value = convert(e.getValue(), setter.getGenericParameterTypes()[0]);
                    setter.setAccessible(true);
                    if (value != null || !setter.getParameterTypes()[0].isPrimitive()) setter.invoke(bean, value);
                } else if (field != null) {
                    Object value = convert(e.getValue(), field.getGenericType());
                    if (value != null || !field.getType().isPrimitive()) field.set(bean, value);
                }
            } catch (InvocationTargetException ex) {
                throw new RuntimeException("Could not set " + type.getName() + "." + name, ex.getCause());
            } catch (IllegalAccessException ex) {
                throw new RuntimeException("Could not set " + type.getName() + "." + name, ex);
            }
        }
        return bean;
    }

    /** A stored value as the given (possibly generic) target type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object v, Type type) {
        if (v == null) return null;
        if (type instanceof WildcardType) return convert(v, ((WildcardType) type).getUpperBounds()[0]);
        if (type instanceof TypeVariable) return convert(v, ((TypeVariable<?>) type).getBounds()[0]);
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            Class<?> raw = (Class<?>) ((ParameterizedType) type).getRawType();
            if (v instanceof List && raw.isAssignableFrom(ArrayList.class)) {
                List<Object> out = new ArrayList<>();
                for (Object item : (List<?>) v) out.add(convert(item, args[0]));
                return out;
            }
            if (v instanceof Map && raw.isAssignableFrom(HashMap.class)) {
                Map<String, Object> out = new HashMap<>();
                for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) out.put(e.getKey(), convert(e.getValue(), args[1]));
                return out;
            }
            type = raw;
        }
        if (!(type instanceof Class)) throw new RuntimeException("Unsupported target type " + type);
        Class<?> c = (Class<?>) type;
        // a primitive target becomes its wrapper: the boxed default value of a 1-element array has that class
        c = c.isPrimitive() ? Array.get(Array.newInstance(c, 1), 0).getClass() : c;
        if (v instanceof Map || v instanceof List) {
            if (c.isAssignableFrom(v instanceof Map ? HashMap.class : ArrayList.class)) return encode(v, 0);
            if (v instanceof Map && !c.isInterface() && !c.isEnum() && !Modifier.isAbstract(c.getModifiers())) {
                return toBean((Map<String, Object>) v, c);
            }
        } else if (c.isInstance(v)) {
            return v;
        } else if (v instanceof Number && Number.class.isAssignableFrom(c)) {
            Number n = (Number) v;
            // intValue wraps a stored long that is outside the int range, so 2147483648 becomes
            // -2147483648; a Long target from a huge double is likewise not checked. Firestore's
            // mapper throws when the value is outside the range of the target type.
            if (c == Integer.class) return n.intValue();
            if (c == Long.class) return n.longValue();
            if (c == Double.class) return n.doubleValue();
            if (c == Float.class) return n.floatValue();
        } else if (v instanceof Timestamp && c == Date.class) {
            return ((Timestamp) v).toDate();
        } else if (v instanceof String && c.isEnum()) {
            return Enum.valueOf((Class) c, (String) v);
        }
        throw new RuntimeException("Could not convert a value of type " + v.getClass().getName() + " to " + c.getName());
    }

    // ---- bean properties ----

    /** The property a getter (getX / isX) or setter (setX) stands for, or null if it is neither. */
    private static String property(Method m, boolean getter) {
        if (Modifier.isStatic(m.getModifiers()) || m.isBridge() || m.isSynthetic() || m.getDeclaringClass() == Object.class) {
            return null;
        }
        String n = m.getName();
        int params = m.getParameterTypes().length;
        Class<?> r = m.getReturnType();
        String rest = "";
        if (!getter) {
            if (params == 1 && n.startsWith("set")) rest = n.substring(3);
        } else if (params == 0 && r != void.class) {
            if (n.startsWith("get")) rest = n.substring(3);
            else if (n.startsWith("is") && (r == boolean.class || r == Boolean.class)) rest = n.substring(2);
        }
        return rest.isEmpty() ? null : Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    /** Properties marked @Exclude on a getter or setter, or on a field of that name (any visibility). */
    private static Set<String> excludedNames(Class<?> type) {
        Set<String> out = new HashSet<>();
        for (Method m : type.getMethods()) {
            String name = m.isAnnotationPresent(Exclude.class) ? property(m, m.getParameterTypes().length == 0) : null;
            if (name != null) out.add(name);
        }
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Exclude.class)) out.add(f.getName());
            }
        }
        return out;
    }

    private static boolean usable(Field f) {
        return !Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers());
    }

    private static Field publicField(Class<?> type, String name) {
        try {
            Field f = type.getField(name);
            return usable(f) ? f : null;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    // ---- field paths: "a.b" reaches into nested maps ----

    static Object field(Map<String, Object> data, String path) {
        Object current = data;
        for (String part : path.split("\\.", -1)) {
            if (!(current instanceof Map) || !((Map<?, ?>) current).containsKey(part)) return MISSING;
            current = ((Map<?, ?>) current).get(part);
        }
        return current;
    }

    /** A copy of data with the value at path replaced, creating maps on the way as needed. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> withField(Map<String, Object> data, String path, Object value) {
        Map<String, Object> out = new HashMap<>(data);
        int dot = path.indexOf('.');
        if (dot < 0) {
            out.put(path, value);
        } else {
            Object child = data.get(path.substring(0, dot));
            Map<String, Object> childMap = child instanceof Map ? (Map<String, Object>) child : new HashMap<String, Object>();
            out.put(path.substring(0, dot), withField(childMap, path.substring(dot + 1), value));
        }
        return out;
    }

    /** Deep merge for set(..., SetOptions.merge()): nested maps merge, any other value replaces. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> merge(Map<String, Object> base, Map<String, Object> changes) {
        Map<String, Object> out = new HashMap<>(base);
        for (Map.Entry<String, Object> e : changes.entrySet()) {
            Object old = base.get(e.getKey());
            out.put(e.getKey(), e.getValue() instanceof Map && old instanceof Map
                    ? merge((Map<String, Object>) old, (Map<String, Object>) e.getValue()) : e.getValue());
        }
        return out;
    }

    // ---- order across types: null, Boolean, number, Timestamp, String, reference, GeoPoint, list, map ----

    static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof Timestamp ? 3
                : v instanceof String ? 4 : v instanceof DocumentReference ? 5 : v instanceof GeoPoint ? 6
                : v instanceof List ? 7 : 8;
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        int r = rank(a);
        if (r != rank(b)) return Integer.compare(r, rank(b));
        if (r == 0) return 0;
        // Double.compare places NaN above positive infinity. Firestore orders NaN before every
        // other number, so a range filter or a sort can place NaN differently here.
        if (r == 2) {
            return a instanceof Long && b instanceof Long ? Long.compare((Long) a, (Long) b)
                    : Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        // References compare as whole path strings here, while Firestore compares them segment by
        // segment. "col-x/a" sorts before "col/a" here because '-' precedes '/'. In Firestore it
        // sorts after, because segment "col" precedes "col-x".
        if (r == 5) return ((DocumentReference) a).getPath().compareTo(((DocumentReference) b).getPath());
        if (r == 8) return compare(flatten((Map<String, Object>) a), flatten((Map<String, Object>) b));
        if (r == 7) {
            List<?> x = (List<?>) a;
            List<?> y = (List<?>) b;
            for (int i = 0; i < Math.min(x.size(), y.size()); i++) {
                int c = compare(x.get(i), y.get(i));
                if (c != 0) return c;
            }
            return Integer.compare(x.size(), y.size());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    /** A map as the list key1, value1, key2, ... in key order, for comparing maps. */
    private static List<Object> flatten(Map<String, Object> map) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Object> e : new TreeMap<>(map).entrySet()) {
            out.add(e.getKey());
            out.add(e.getValue());
        }
        return out;
    }
}
