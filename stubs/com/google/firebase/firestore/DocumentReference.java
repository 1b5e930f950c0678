// Stand-in for com.google.firebase.firestore.DocumentReference (Cloud Firestore stand-in, see FirebaseFirestore).
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.StandInSupport;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {

    final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    @NonNull
    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @NonNull
    public String getPath() {
        return path;
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        FirebaseFirestore.checkPath(path + "/" + collectionPath, true);
        return new CollectionReference(firestore, path + "/" + FirebaseFirestore.trim(collectionPath));
    }

    @NonNull
    public Task<DocumentSnapshot> get() {
        Map<String, Object> data = firestore.read(path);
        FirebaseFirestoreException denied = firestore.denied(path, data);
        // The task is already complete on return, where Firebase's get completes later, after
        // reading the server or cache.
        return denied != null ? Tasks.<DocumentSnapshot>forException(denied) : Tasks.forResult(new DocumentSnapshot(this, data));
    }

    @NonNull
    public Task<Void> set(@NonNull Object data) {
        // The write is stored and every listener refreshed before this returns, with the task
        // already complete, where Firebase completes it once the server confirms.
        return firestore.apply(Collections.singletonList(WriteBatch.Write.set(this, data)));
    }

    @NonNull
    public Task<Void> update(@NonNull Map<String, Object> data) {
        return firestore.apply(Collections.singletonList(WriteBatch.Write.update(this, data)));
    }

    @NonNull
    public Task<Void> update(@NonNull String field, @Nullable Object value, Object... moreFieldsAndValues) {
        return update(WriteBatch.pairs(field, value, moreFieldsAndValues));
    }

    @NonNull
    public Task<Void> delete() {
        return firestore.apply(Collections.singletonList(WriteBatch.Write.delete(this)));
    }

    @NonNull
    public ListenerRegistration addSnapshotListener(@NonNull final EventListener<DocumentSnapshot> listener) {
        final DocWatch watch = new DocWatch(listener);
        firestore.watches.add(watch);
        watch.refresh();
        return new ListenerRegistration() {
            @Override
            public void remove() {
                watch.active = false;
                firestore.watches.remove(watch);
            }
        };
    }

    private final class DocWatch implements FirebaseFirestore.Watch {
        final EventListener<DocumentSnapshot> listener;
        volatile boolean active = true;
        private boolean first = true;
        private Map<String, Object> last;

        DocWatch(EventListener<DocumentSnapshot> listener) {
            this.listener = listener;
        }

        @Override
        public synchronized void refresh() {
            Map<String, Object> now = firestore.read(path);
            final FirebaseFirestoreException denied = firestore.denied(path, now);
            if (denied != null) {
                // as the service does, a denied listener hears the error once and stops
                firestore.watches.remove(this);
                StandInSupport.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (active) {
                            listener.onEvent(null, denied);
                        }
                    }
                });
                return;
            }
            if (!first && (now == null ? last == null : now.equals(last))) {
                return;
            }
            first = false;
            last = now;
            final DocumentSnapshot snapshot = new DocumentSnapshot(DocumentReference.this,
                    now == null ? null : new LinkedHashMap<>(now));
            StandInSupport.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        listener.onEvent(snapshot, null);
                    }
                }
            });
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && ((DocumentReference) o).path.equals(path)
                && ((DocumentReference) o).firestore == firestore;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
