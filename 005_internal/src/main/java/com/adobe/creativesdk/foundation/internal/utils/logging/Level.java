/*
 * The two log levels; AdobeLogger treats ERROR apart from all others.
 */
package com.adobe.creativesdk.foundation.internal.utils.logging;

public enum Level {
    DEBUG,
    ERROR
}
