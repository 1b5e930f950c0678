// Stand-in for com.google.firebase.storage.UploadTask (Cloud Storage stand-in, see FirebaseStorage): the copy is
// made when the upload starts; the listeners hear its outcome through play-services-tasks.
package com.google.firebase.storage;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * Only success and failure listeners here, unlike Cloud Storage's UploadTask, a full Task with
 * progress, pause and cancel.
 */
public class UploadTask {

    /** The outcome of a finished upload. */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }

    private final Task<TaskSnapshot> task;

    UploadTask(Task<TaskSnapshot> task) {
        this.task = task;
    }

    @NonNull
    public UploadTask addOnSuccessListener(@NonNull OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    @NonNull
    public UploadTask addOnFailureListener(@NonNull OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }
}
