/** Stand-in for Cloud Firestore's DocumentSnapshot: a document's id and a copy of its fields (not the real library). */
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public Object get(String field) {
        return data.get(field);
    }

    /**
     * Creates the object with its no-arg constructor, then for each stored field calls a public
     * compatible setter, else sets a public field of the same name, else skips the field.
     */
    public <T> T toObject(Class<T> valueType) {
        T object;
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Could not create " + valueType.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Class " + valueType.getName()
                    + " does not define a no-argument constructor", e);
        }
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            String name = entry.getKey();
            Object value = entry.getValue();
            if (name.isEmpty()) {
                continue;
            }
            try {
                Method setter = findSetter(valueType, name, value);
                if (setter != null) {
                    setter.invoke(object, value);
                    continue;
                }
                // A stored field with no matching setter or public field is skipped silently,
                // unlike Firestore, which logs a warning for it.
                Field field = findField(valueType, name, value);
                if (field != null) {
                    field.set(object, value);
                }
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Could not set " + name, e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Could not set " + name, e);
            }
        }
        return object;
    }

    private static Method findSetter(Class<?> type, String name, Object value) {
        String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(setterName) && method.getParameterCount() == 1
                    && !Modifier.isStatic(method.getModifiers())
                    && compatible(method.getParameterTypes()[0], value)) {
                return method;
            }
        }
        return null;
    }

    private static Field findField(Class<?> type, String name, Object value) {
        try {
            Field field = type.getField(name);
            int mods = field.getModifiers();
            if (!Modifier.isStatic(mods) && !Modifier.isFinal(mods)
                    && compatible(field.getType(), value)) {
                return field;
            }
        } catch (NoSuchFieldException e) {
            // no such public field: the value is skipped
        }
        return null;
    }

    /**
     * A value must already be an instance of the target's boxed type, so a Long does not fill an
     * int or double property and is skipped, unlike Firestore, which converts between numeric
     * types and throws on values it cannot convert.
     */
    private static boolean compatible(Class<?> type, Object value) {
        if (value == null) {
            return !type.isPrimitive();
        }
        return box(type).isInstance(value);
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == char.class) {
            return Character.class;
        }
        return Void.class;
    }
}
