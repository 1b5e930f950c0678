// Stand-in for com.huawei.hmf.tasks.OnCompleteListener of Huawei's HMF tasks library (HMS Core SDK).
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
