// Stand-in for com.huawei.hmf.tasks.OnSuccessListener of Huawei's HMF tasks library (HMS Core SDK).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
