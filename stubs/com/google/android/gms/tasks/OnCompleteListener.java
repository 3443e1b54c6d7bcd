// Google Sign-In 的替身：任务完成的监听器。
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
