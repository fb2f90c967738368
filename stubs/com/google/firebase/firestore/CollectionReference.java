/** Stand-in for Cloud Firestore's CollectionReference: adds documents to an in-memory collection (not the real library). */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

public class CollectionReference extends Query {

    private static final String ID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(FirebaseFirestore firestore, String path, CollectionStore store) {
        super(firestore, path, store);
    }

    public DocumentReference document(String documentPath) {
        if (documentPath == null || documentPath.isEmpty()) {
            throw new IllegalArgumentException("Provided document path must not be null or empty.");
        }
        // The path becomes the document id as given, with no segment check, unlike Firestore,
        // where a slash-separated path names a document in a subcollection.
        return new DocumentReference(documentPath, store);
    }

    /** Stores the object's bean properties (or a Map's entries) under a new random id. */
    public Task<DocumentReference> add(Object data) {
        if (data == null) {
            throw new NullPointerException("Provided data must not be null.");
        }
        Map<String, Object> fields;
        try {
            fields = toMap(data);
        } catch (Exception e) {
            return Tasks.forException(new FirebaseFirestoreException(
                    "Could not serialize object: " + e, e));
        }
        String id;
        do {
            id = newId();
        } while (store.contains(id));
        store.put(id, fields);
        // The task is already complete when returned, unlike Firestore, where it completes only
        // after the write is applied.
        return Tasks.forResult(new DocumentReference(id, store));
    }

    private static Map<String, Object> toMap(Object data) throws Exception {
        Map<String, Object> fields = new LinkedHashMap<>();
        if (data instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                fields.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            return fields;
        }
        for (Method method : data.getClass().getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
                    || method.getReturnType() == void.class
                    || method.getDeclaringClass() == Object.class) {
                continue;
            }
            String name = method.getName();
            String property;
            if (name.startsWith("get") && name.length() > 3) {
                property = name.substring(3);
            } else if (name.startsWith("is") && name.length() > 2
                    && (method.getReturnType() == boolean.class
                    || method.getReturnType() == Boolean.class)) {
                property = name.substring(2);
            } else {
                continue;
            }
            property = Character.toLowerCase(property.charAt(0)) + property.substring(1);
            fields.put(property, method.invoke(data));
        }
        return fields;
    }

    private static String newId() {
        StringBuilder sb = new StringBuilder(20);
        for (int i = 0; i < 20; i++) {
            sb.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return sb.toString();
    }
}
