/*
 * Single-method callback that receives the error when an operation fails.
 */
package com.adobe.creativesdk.foundation;

public interface IAdobeGenericErrorCallback<T> {
    void onError(T error);
}
