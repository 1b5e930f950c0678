// Stand-in for com.huawei.hmf.tasks.OnFailureListener of Huawei's HMF tasks library (HMS Core SDK).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
