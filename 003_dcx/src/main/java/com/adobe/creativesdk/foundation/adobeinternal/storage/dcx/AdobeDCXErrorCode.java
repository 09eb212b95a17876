/*
 * Failure kinds an AdobeDCXException carries: invalid or incomplete push journals, and manifest
 * reads or writes that failed.
 */
package com.adobe.creativesdk.foundation.adobeinternal.storage.dcx;

public enum AdobeDCXErrorCode {
    AdobeDCXErrorInvalidJournal,
    AdobeDCXErrorIncompleteJournal,
    AdobeDCXErrorManifestReadFailure,
    AdobeDCXErrorManifestWriteFailure
}
