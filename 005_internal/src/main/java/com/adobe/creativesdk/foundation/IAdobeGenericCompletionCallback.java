/*
 * Single-method callback that receives an operation's result once it finishes successfully.
 */
package com.adobe.creativesdk.foundation;

public interface IAdobeGenericCompletionCallback<T> {
    void onCompletion(T result);
}
