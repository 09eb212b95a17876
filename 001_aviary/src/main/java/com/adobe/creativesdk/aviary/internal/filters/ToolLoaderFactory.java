/*
 * Declares the editor's Tools enum inside ToolLoaderFactory; it has no constants.
 */
package com.adobe.creativesdk.aviary.internal.filters;

public class ToolLoaderFactory {

    /** The editor's tools; no file of this part names one. */
    public enum Tools {
    }
}
