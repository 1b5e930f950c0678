// Stand-in for com.google.firebase.firestore.WriteBatch (Cloud Firestore stand-in, see FirebaseFirestore):
// the writes are applied together on commit; an update of a missing document fails the whole batch.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WriteBatch {

    enum Kind { SET, UPDATE, DELETE }

    static final class Write {
        final Kind kind;
        final String path;
        final Map<String, Object> data;

        private Write(Kind kind, String path, Map<String, Object> data) {
            this.kind = kind;
            this.path = path;
            this.data = data;
        }

        @SuppressWarnings("unchecked")
        static Write set(DocumentReference ref, Object data) {
            Object encoded = Values.encode(data);
            if (!(encoded instanceof Map)) {
                throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object");
            }
            return new Write(Kind.SET, ref.path, (Map<String, Object>) encoded);
        }

        static Write update(DocumentReference ref, Map<String, Object> fields) {
            Map<String, Object> data = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                data.put(e.getKey(), Values.encode(e.getValue()));
            }
            return new Write(Kind.UPDATE, ref.path, data);
        }

        static Write delete(DocumentReference ref) {
            return new Write(Kind.DELETE, ref.path, null);
        }
    }

    static Map<String, Object> pairs(String field, Object value, Object[] more) {
        if (more.length % 2 != 0) {
            throw new IllegalArgumentException("Missing value in call to update(). There must be an even number of arguments that alternate between field names and values");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        for (int i = 0; i < more.length; i += 2) {
            // Extra field names are cast to String, so a FieldPath among them throws
            // ClassCastException in this stub, unlike Firestore, which takes either.
            data.put((String) more[i], more[i + 1]);
        }
        return data;
    }

    private final FirebaseFirestore firestore;
    private final List<Write> writes = new ArrayList<>();
    private boolean committed;

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    private void checkOpen() {
        if (committed) {
            throw new IllegalStateException("A write batch can no longer be used after commit() has been called.");
        }
    }

    @NonNull
    public WriteBatch set(@NonNull DocumentReference ref, @NonNull Object data) {
        checkOpen();
        writes.add(Write.set(ref, data));
        return this;
    }

    @NonNull
    public WriteBatch update(@NonNull DocumentReference ref, @NonNull String field, @Nullable Object value, Object... moreFieldsAndValues) {
        checkOpen();
        writes.add(Write.update(ref, pairs(field, value, moreFieldsAndValues)));
        return this;
    }

    @NonNull
    public Task<Void> commit() {
        checkOpen();
        committed = true;
        return firestore.apply(writes);
    }
}
