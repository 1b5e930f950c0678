// Stand-in for com.huawei.hmf.tasks.TaskCompletionSource of Huawei's HMF tasks library (HMS Core SDK):
// completes its task once, with a result or an exception; listeners added before completion are called
// when it completes, listeners added after it at once, on the calling thread.
package com.huawei.hmf.tasks;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<TResult> {

    private final SourceTask task = new SourceTask();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    public void setException(Exception e) {
        task.complete(null, e);
    }

    private final class SourceTask extends Task<TResult> {
        private boolean complete;
        private TResult result;
        private Exception exception;
        private final List<OnSuccessListener<TResult>> successListeners = new ArrayList<>();
        private final List<OnFailureListener> failureListeners = new ArrayList<>();

        void complete(TResult result, Exception e) {
            List<OnSuccessListener<TResult>> onSuccess;
            List<OnFailureListener> onFailure;
            synchronized (this) {
                if (complete) {
                    throw new IllegalStateException("Task is already complete");
                }
                complete = true;
                this.result = result;
                this.exception = e;
                onSuccess = new ArrayList<>(successListeners);
                onFailure = new ArrayList<>(failureListeners);
                successListeners.clear();
                failureListeners.clear();
            }
            if (e == null) {
                // Listeners run here on the completing thread; the real HMF task calls them on the
                // main thread.
                for (OnSuccessListener<TResult> l : onSuccess) {
                    l.onSuccess(result);
                }
            } else {
                for (OnFailureListener l : onFailure) {
                    l.onFailure(e);
                }
            }
        }

        @Override
        public synchronized boolean isSuccessful() {
            return complete && exception == null;
        }

        @Override
        public synchronized TResult getResult() {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                throw new RuntimeException(exception);
            }
            return result;
        }

        @Override
        public synchronized Exception getException() {
            return exception;
        }

        @Override
        public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
            synchronized (this) {
                if (!complete) {
                    successListeners.add(listener);
                    return this;
                }
            }
            // Runs at once on the caller's thread, where HMF would call it on the main thread.
            if (exception == null) {
                listener.onSuccess(result);
            }
            return this;
        }

        @Override
        public Task<TResult> addOnFailureListener(OnFailureListener listener) {
            synchronized (this) {
                if (!complete) {
                    failureListeners.add(listener);
                    return this;
                }
            }
            if (exception != null) {
                listener.onFailure(exception);
            }
            return this;
        }
    }
}
