// Stand-in for com.huawei.hmf.tasks.Task of Huawei's HMF tasks library (HMS Core SDK, not on Maven Central):
// the result of an asynchronous HMS/AGConnect call. Tasks are made by TaskCompletionSource.
package com.huawei.hmf.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener);

    /**
     * No addOnCompleteListener here, unlike the real HMF Task.
     */
    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
